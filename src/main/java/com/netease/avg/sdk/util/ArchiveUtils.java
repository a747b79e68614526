/*
 * Turns engine save calls into ArchiveDataBean rows through the ArchiveDaoUtil passed in, and
 * turns rows back into JSON. Writes report the DAO's success as a status object. Reads shape rows
 * with toRecord and add the save data only when one save is asked for. The class keeps no state
 * but one Gson.
 */
package com.netease.avg.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.avg.sdk.bean.SaveArchiveBean;
import com.netease.avg.sdk.callback.DataCopyCallback;
import com.netease.avg.sdk.db.ArchiveDaoUtil;
import com.netease.avg.sdk.db.entity.ArchiveDataBean;

import java.util.List;

/**
 * Game saves in the local archive table, answered to the engine as JSON. A save is stored for the
 * game and for SessionUtil.getUserId(), and comes back with the keys the engine saved it under
 * (saveId, image, save, saveName, isAuto, isZip, createTime, modifyTime, index).
 */
public class ArchiveUtils {

    /**
     * HTML escaping is off, so characters such as < and = in names or image data stay as written.
     */
    private static final Gson sGson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Stores (or overwrites) the save and answers a SaveArchiveBean: status 200 with the save id,
     * or 500 when the database refused it.
     */
    public static String saveGameToLocalStorage(ArchiveDaoUtil daoUtil, String gameId, String saveId, String image,
                                                String save, String saveName, int isAuto, int isZip,
                                                long createTime, long modifyTime, int index) {
        ArchiveDataBean bean = new ArchiveDataBean();
        bean.setId(saveId);
        bean.setGameid(gameId);
        // The owner is read from the session at call time, not passed in by the engine.
        bean.setUserid(SessionUtil.getUserId());
        bean.setImage(image);
        bean.setSave(save);
        bean.setSavename(saveName);
        bean.setIsauto(isAuto);
        bean.setIszip(isZip);
        bean.setCreatetime(createTime);
        bean.setModifytime(modifyTime);
        bean.setIndex(index);
        SaveArchiveBean archiveBean = new SaveArchiveBean();
        if (daoUtil.insertData(bean)) {
            archiveBean.setStatus(200);
            archiveBean.setData(saveId);
        } else {
            archiveBean.setStatus(500);
            // On failure, data carries this message where a success puts the save id.
            archiveBean.setData("存档失败");
        }
        return sGson.toJson(archiveBean);
    }

    /**
     * The game's saves, newest first, as a JSON array of records without their save data (the
     * engine reads that one save at a time through getGameSave).
     */
    public static String getGameSaveList(ArchiveDaoUtil daoUtil, String gameId) {
        JsonArray array = new JsonArray();
        for (ArchiveDataBean bean : daoUtil.queryAll(gameId)) {
            array.add(toRecord(bean));
        }
        return sGson.toJson(array);
    }

    public static List<ArchiveDataBean> getAllGameSaveList(ArchiveDaoUtil daoUtil) {
        return daoUtil.queryAll();
    }

    /**
     * Gives the listed saves of gameId to userId (a save keeps its id, so it moves to the user),
     * then reports whether every one was stored.
     */
    public static void copyOldArchive(String gameId, String userId, List<ArchiveDataBean> archiveDataBeanList,
                                      DataCopyCallback callback, ArchiveDaoUtil daoUtil) {
        boolean ok = true;
        for (ArchiveDataBean bean : archiveDataBeanList) {
            // Saves of other games in the list are skipped and keep their owner.
            if (gameId.equals(bean.getGameid())) {
                // userId must be a decimal integer; otherwise parseInt throws, ending the copy
                // without a callback, with earlier saves already stored.
                bean.setUserid(Integer.parseInt(userId));
                // insertData runs before the && test, so one failure does not stop later saves;
                // e.g. results true, false, true leave ok false with all three attempted.
                ok = daoUtil.insertData(bean) && ok;
            }
        }
        // An empty list, or one with no save of this game, still reports true.
        if (callback != null) {
            callback.onCopyFinished(gameId, ok);
        }
    }

    /**
     * The whole record of one save, save data included, or "" when there is no such save.
     */
    public static String getGameSave(ArchiveDaoUtil daoUtil, String saveId) {
        ArchiveDataBean bean = daoUtil.queryOne(saveId);
        if (bean == null) {
            return "";
        }
        JsonObject record = toRecord(bean);
        // Added after toRecord, so "save" is the last key.
        record.addProperty("save", bean.getSave());
        return sGson.toJson(record);
    }

    /**
     * Shared by the list and single reads; the game and user ids are left out.
     */
    private static JsonObject toRecord(ArchiveDataBean bean) {
        JsonObject record = new JsonObject();
        record.addProperty("saveId", bean.getId());
        record.addProperty("image", bean.getImage());
        record.addProperty("saveName", bean.getSavename());
        record.addProperty("isAuto", bean.getIsauto());
        record.addProperty("isZip", bean.getIszip());
        record.addProperty("createTime", bean.getCreatetime());
        record.addProperty("modifyTime", bean.getModifytime());
        record.addProperty("index", bean.getIndex());
        return record;
    }
}
