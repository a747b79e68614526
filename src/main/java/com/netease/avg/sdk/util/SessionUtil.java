package com.netease.avg.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors over the SDK's "avg_session" preferences file. init must run first; until then
 * getters return their default and setters do nothing.
 */
public class SessionUtil {

    private static SharedPreferences sPreferences;

    public static final String GAME_ID = "game_id";
    public static final String CRASH_REPORT = "crash_report";
    public static final String LAST_CRASH_TIME = "last_crash_time";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String USED_MEMORY = "used_memory";
    public static final String CRASH_PREFIX = "crash_prefix";

    public static void init(Context context) {
        sPreferences = context.getApplicationContext().getSharedPreferences("avg_session", Context.MODE_PRIVATE);
    }

    public static int getGameId() {
        return sPreferences == null ? 0 : sPreferences.getInt(GAME_ID, 0);
    }

    public static boolean isCrashReportEnabled() {
        return sPreferences == null || sPreferences.getBoolean(CRASH_REPORT, true);
    }

    public static long getLastCrashTime() {
        return sPreferences == null ? 0 : sPreferences.getLong(LAST_CRASH_TIME, 0);
    }

    public static void setLastCrashTime(long time) {
        if (sPreferences != null) {
            sPreferences.edit().putLong(LAST_CRASH_TIME, time).commit();
        }
    }

    public static int getEngineType() {
        return sPreferences == null ? 0 : sPreferences.getInt(ENGINE_TYPE, 0);
    }

    public static long getUsedMemory() {
        return sPreferences == null ? 0 : sPreferences.getLong(USED_MEMORY, 0);
    }

    public static String getCrashPrefix() {
        return sPreferences == null ? "" : sPreferences.getString(CRASH_PREFIX, "");
    }
}
