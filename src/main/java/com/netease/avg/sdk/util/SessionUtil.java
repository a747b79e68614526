/*
 * Keeps the SDK's login, order, crash and server settings in one private preferences file that
 * survives restarts, and every public method is a thin typed wrapper over it. All methods share
 * the single static sPreferences, which init sets. Before init, reads fall back to the defaults of
 * a signed-out fresh install, except crash reporting, which reads as enabled. Writes use commit,
 * so each setter blocks until the value is on disk, and a getter called right after sees it.
 */
package com.netease.avg.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.avg.sdk.db.LocalStorageFileUtils;
import com.netease.avg.sdk.db.entity.LocalStorageBean;

/**
 * Static accessors over the SDK's "avg_session" preferences file. init must run first; until then
 * getters return their default and setters do nothing. Each stored value has one key, however many
 * names read it (the uid, the session cookie, the login flag).
 */
public class SessionUtil {

    /**
     * Null before init; every accessor checks it first instead of throwing.
     */
    private static SharedPreferences sPreferences;

    public static final String GAME_ID = "game_id";
    public static final String CRASH_REPORT = "crash_report";
    public static final String LAST_CRASH_TIME = "last_crash_time";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String USED_MEMORY = "used_memory";
    public static final String CRASH_PREFIX = "crash_prefix";
    public static final String SERVER_TYPE = "server_type";
    public static final String DEVICE_ID = "device_id";
    public static final String UID = "uid";
    public static final String TOKEN = "token";
    public static final String TOKEN_TAG = "token_tag";
    public static final String HOST_ID = "host_id";
    public static final String LOGGED_IN = "logged_in";
    public static final String MATRIX_AID = "matrix_aid";
    public static final String ACCOUNT_ID = "account_id";
    public static final String SESSION_COOKIE = "session_cookie";
    public static final String ORDER_ID = "order_id";
    public static final String LOCAL_STORAGE_COPIED = "local_storage_copied";
    /**
     * The engine's own localStorage key for its version info.
     */
    public static final String ENGINE_INFO_KEY = "avg_engine_info";

    public static void init(Context context) {
        // Uses the application context, so calling init from an activity does not tie the
        // preferences to that activity; calling init again just replaces the handle to the same
        // file.
        sPreferences = context.getApplicationContext().getSharedPreferences("avg_session", Context.MODE_PRIVATE);
    }

    private static String getString(String key, String defValue) {
        // A missing init and a missing key both yield defValue, so callers cannot tell the two
        // apart.
        return sPreferences == null ? defValue : sPreferences.getString(key, defValue);
    }

    private static void putString(String key, String value) {
        if (sPreferences != null) {
            // commit writes synchronously and blocks the calling thread until it is done, unlike
            // apply.
            sPreferences.edit().putString(key, value).commit();
        }
    }

    public static int getGameId() {
        return sPreferences == null ? 0 : sPreferences.getInt(GAME_ID, 0);
    }

    /**
     * The game on screen, which crash reports name.
     */
    public static void setGameId(int gameId) {
        if (sPreferences != null) {
            sPreferences.edit().putInt(GAME_ID, gameId).commit();
        }
    }

    public static boolean isCrashReportEnabled() {
        // Returns true both for an absent key and before init, so crash reports stay on unless
        // they are turned off explicitly.
        return sPreferences == null || sPreferences.getBoolean(CRASH_REPORT, true);
    }

    public static long getLastCrashTime() {
        // Returns 0, the epoch, when no crash was recorded, so any real timestamp is later.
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
        return getString(CRASH_PREFIX, "");
    }

    /**
     * 0 is production, any other value a test server (NTAvg.init and setNet).
     */
    public static void setServerType(int serverType) {
        if (sPreferences != null) {
            sPreferences.edit().putInt(SERVER_TYPE, serverType).commit();
        }
    }

    public static void setDeviceId(String deviceId) {
        putString(DEVICE_ID, deviceId);
    }

    /**
     * The host's user id that NTAvg.loginIn signs in with; "" clears it.
     */
    public static void setUid(String uid) {
        putString(UID, uid);
    }

    /**
     * The uid as sent in orders, "" when signed out.
     */
    public static String getSdkUid() {
        // Reads the same UID key that setUid writes and getUserId parses, so all three see the
        // same stored text.
        return getString(UID, "");
    }

    /**
     * The uid as a number, 0 when it is empty or not a number.
     */
    public static int getUserId() {
        try {
            // parseInt also rejects values outside the int range, so an 11-digit uid reads as 0
            // here while getSdkUid still returns its text.
            return Integer.parseInt(getSdkUid());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * getUserId as text, so "0" stands for no user.
     */
    public static String getUserIdString() {
        return String.valueOf(getUserId());
    }

    public static void setToken(String token) {
        putString(TOKEN, token);
    }

    public static String getToken() {
        return getString(TOKEN, "");
    }

    /**
     * The cookie pair that carries the host's token, e.g. "A13_SDK_TOKEN=" + token.
     */
    public static void setTokenTag(String tokenTag) {
        putString(TOKEN_TAG, tokenTag);
    }

    /**
     * The token tag, sent first in every request's cookie header.
     */
    public static String getUserCookie() {
        // Reads TOKEN_TAG, not TOKEN, so this cookie comes from setTokenTag alone.
        return getString(TOKEN_TAG, "");
    }

    public static void setHostId(String hostId) {
        putString(HOST_ID, hostId);
    }

    public static String getHostId() {
        return getString(HOST_ID, "");
    }

    public static void setLoggedIn(boolean loggedIn) {
        if (sPreferences != null) {
            sPreferences.edit().putBoolean(LOGGED_IN, loggedIn).commit();
        }
    }

    public static boolean isLoggedIn() {
        // Returns false before init, unlike isCrashReportEnabled, so nothing counts as signed in
        // until init has run.
        return sPreferences != null && sPreferences.getBoolean(LOGGED_IN, false);
    }

    public static boolean isLogin() {
        // Alias of isLoggedIn over the same LOGGED_IN key.
        return isLoggedIn();
    }

    /**
     * The matrix account id of the portal session; orders send it as aid.
     */
    public static void setMatrixAid(String matrixAid) {
        putString(MATRIX_AID, matrixAid);
    }

    public static String getAid() {
        // Defaults to the text "0", not "", so orders carry a zero aid when none is stored.
        return getString(MATRIX_AID, "0");
    }

    /**
     * The portal account id of the session; orders send it as role id.
     */
    public static void setAccountId(String accountId) {
        putString(ACCOUNT_ID, accountId);
    }

    public static String getRoleId() {
        // Has the same "0" default as getAid, for orders sent before a portal sign-in.
        return getString(ACCOUNT_ID, "0");
    }

    /**
     * The Set-Cookie value of the portal sign-in, e.g. "sid=abc; Path=/".
     */
    public static void saveSessionCookie(String cookie) {
        putString(SESSION_COOKIE, cookie);
    }

    public static String getSessionCookie() {
        return getString(SESSION_COOKIE, "");
    }

    public static String getCookie() {
        // Alias of getSessionCookie; both read SESSION_COOKIE.
        return getSessionCookie();
    }

    /**
     * The value of the session cookie's first pair: "sid=abc; Path=/" gives "abc".
     */
    public static String getCsrfToken() {
        String cookie = getSessionCookie();
        if (TextUtils.isEmpty(cookie)) {
            return "";
        }
        // The -1 limit keeps empty pieces, and split always returns at least one element, so [0]
        // exists even without a semicolon: "sid=abc" gives "sid=abc".
        String pair = cookie.split(";", -1)[0];
        // indexOf gives -1 when there is no "=", so substring starts at 0 and the whole pair comes
        // back, e.g. "abc" stays "abc".
        return pair.substring(pair.indexOf("=") + 1);
    }

    /**
     * The host's order being paid, which checkOrderStatus polls.
     */
    public static void setOrderId(String orderId) {
        putString(ORDER_ID, orderId);
    }

    public static String getOrderId() {
        return getString(ORDER_ID, "");
    }

    public static void clearOrderId() {
        // Writes "" instead of removing the key, so getOrderId returns "" either way.
        putString(ORDER_ID, "");
    }

    /**
     * Whether the web views' localStorage has been copied into LocalStorageFileUtils.
     */
    public static boolean isLocalStorageCopied() {
        // Returns false before init, so the storage reads as not yet copied.
        return sPreferences != null && sPreferences.getBoolean(LOCAL_STORAGE_COPIED, false);
    }

    public static void setLocalStorageCopied(boolean copied) {
        if (sPreferences != null) {
            sPreferences.edit().putBoolean(LOCAL_STORAGE_COPIED, copied).commit();
        }
    }

    /**
     * The engine info the engine keeps in its localStorage, "" when there is none.
     */
    public static String getEngineInfo() {
        LocalStorageBean bean = LocalStorageFileUtils.queryOne(ENGINE_INFO_KEY);
        // Does not touch sPreferences, so SessionUtil.init has no effect on it; a missing row and
        // a null value both give "".
        return bean == null || bean.getValue() == null ? "" : bean.getValue();
    }
}
