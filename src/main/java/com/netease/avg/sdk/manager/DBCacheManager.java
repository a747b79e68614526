/*
 * Every method locks the singleton, so all threads work on one list. updateOneBean edits that list
 * in memory and, when asked, rewrites the whole list as one JSON string. getGameConfigBean hands
 * out the cached object itself, unlike the list getter's copy.
 */
package com.netease.avg.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.avg.sdk.NTAvg;
import com.netease.avg.sdk.db.entity.GameConfigBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton cache of the games' pre-download state (GameConfigBean, one per game id), kept in
 * memory and written as JSON to the "avg_game_config" preferences of NTAvg's activity, so it
 * outlives the process. It is created on first use, which must come after NTAvg.init.
 */
public class DBCacheManager {
    private static final String KEY_LIST = "game_config_list";
    private static DBCacheManager sInstance;

    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();
    private final List<GameConfigBean> mList;

    public static synchronized DBCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new DBCacheManager(NTAvg.mActivity);
        }
        return sInstance;
    }

    private DBCacheManager(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("avg_game_config", Context.MODE_PRIVATE);
        // Starts from "[]" when nothing is stored; text that is not a JSON array throws here and
        // leaves sInstance null for the next try.
        mList = mGson.fromJson(mPreferences.getString(KEY_LIST, "[]"),
                new TypeToken<ArrayList<GameConfigBean>>() {
                }.getType());
    }

    /**
     * A copy of the list, so callers can walk it while downloads update the cache.
     */
    public synchronized List<GameConfigBean> getGameConfigBeanList() {
        return new ArrayList<>(mList);
    }

    /**
     * The cached bean of that game, or null; changes to it are kept by the next updateOneBean.
     */
    public synchronized GameConfigBean getGameConfigBean(long gameId) {
        for (GameConfigBean bean : mList) {
            if (bean.gameId == gameId) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Stores a game's state. type says what changed: 0 the download totals (size and totalNum, copied
     * onto the cached bean), any other value the whole bean (it replaces the cached one). save
     * writes the cache through to the preferences; false keeps the change in memory only.
     */
    public synchronized void updateOneBean(GameConfigBean bean, int type, boolean save) {
        // Matches on gameId only, and only an unknown id adds a bean, so updates never create a
        // second bean for a cached game.
        GameConfigBean cached = getGameConfigBean(bean.gameId);
        if (cached == null) {
            mList.add(bean);
        } else if (type == 0) {
            // Only these two values move across; the incoming bean is not stored, so later changes
            // to it are not seen.
            cached.setSize(bean.getSize());
            cached.setTotalNum(bean.getTotalNum());
        } else {
            mList.set(mList.indexOf(cached), bean);
        }
        if (save) {
            // commit writes before returning and runs under the lock, so two saves cannot reach
            // the preferences out of order.
            mPreferences.edit().putString(KEY_LIST, mGson.toJson(mList)).commit();
        }
    }
}
