/*
 * Keeps typed string, int and boolean values in one private SharedPreferences file, through static
 * getters and setters keyed by the string constants below. init must run first to open that file.
 * Until then most getters return their hard-coded default and most setters silently drop the
 * write. setToken, setA13Token, setChargeOrderId, setGas3Id, getRoleId, getHostId and getAId use
 * the field without a null check. Every write goes through commit, so it has reached storage when
 * the setter returns. Most getters repeat the same default in both branches, so an unset key and
 * an uninitialised store read alike.
 */
package com.netease.a14.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class TextInfoUtil {

    /**
     * Null until init runs; all accessors share this one handle, and each null check decides
     * whether a call touches the file or falls back.
     */
    private static SharedPreferences sPreferences;

    /**
     * Key names inside the preferences file; changing a value here leaves data already stored
     * under the old name unreadable by these accessors.
     */
    public static final String GAME_ID = "game_id";
    public static final String ROLE_ID = "role_id";
    public static final String ORDER_ID = "order_id";
    public static final String HOST_ID = "host_id";
    public static final String A_ID = "a_id";
    public static final String ID = "id";
    /**
     * The stored key is channel_version; getChannelVersion reads it with a default of 0.0.0.
     */
    public static final String CHANNEL = "channel_version";
    public static final String TOKEN = "token";
    public static final String CHARGE_ORDER_ID = "charge_order_id";
    public static final String CHARGE_ID = "charge_id";
    public static final String CHARGE_METHOD_ID = "charge_method_id";
    public static final String CHARGE_COUNT = "charge_count";
    public static final String GAS3_ID = "gas3_id";
    public static final String SessionId = "sessionId";
    public static final String PHONE_TEXT = "phone_text";
    public static final String LOGIN_METHOD = "login_method";
    public static final String LOGIN_LOGIN = "login_login";
    public static final String QQ_ID = "qq_id";
    public static final String WX_ID = "wx_id";
    public static final String WB_ID = "wb_id";
    public static final String CHANNEL_UID = "channel_u_id";
    public static final String CHANNEL_SESSION_ID = "channel_session_id";
    public static final String A13_TOKEN = "a13_token";
    public static final String UNI_ID = "uni_id";
    public static final String NET_TYPE = "net_type";
    public static final String NET_RELEASE = "net_release";
    public static final String ORDER_INFO = "order_info";
    public static final String IS_A13_SDK = "is_a13_sdk";
    public static final String IS_A13_SDK_1 = "is_a13_sdk_1";
    public static final String IS_1 = "is_1";
    public static final String PAY_CHANNEL = "pay_channel_1";
    public static final String APP_CHANNEL = "app_channel_1";
    /**
     * Used by getLogin_CHANNEL and setLOGIN_CHANNEL; its key is login_channel_1.
     */
    public static final String LOFIN_CHANNEL = "login_channel_1";
    public static final String DESTROY_TYPE = "a13_destroy_type";
    public static final String DESTROY_ACTIVITY = "a13_destroy_activity";

    public static final String USE_NEW_HANDLER = "use_new_handler";
    public static final String SHOW_BOLD = "show_bold";
    public static final String SHOW_WHITE = "show_white";
    public static final String SHOULD_portrait = "should_portrait";

    /**
     * Held as an int rather than a boolean; getUseHttps reads it with a default of 0.
     */
    public static final String USE_HTTPS = "https";
    /**
     * Gives 2 both when the key is absent and before init.
     */
    public static int getDestroyType() {
        if (sPreferences != null) {
            return sPreferences.getInt(DESTROY_TYPE, 2);
        }
        return 2;
    }

    /**
     * Gives 1 both when the key is absent and before init.
     */
    public static int getDestroyActivity() {
        if (sPreferences != null) {
            return sPreferences.getInt(DESTROY_ACTIVITY, 1);
        }
        return 1;
    }

    public static int getUseNewHandler() {
        if (sPreferences != null) {
            return sPreferences.getInt(USE_NEW_HANDLER,1);
        }
        return 1;
    }

    /**
     * An unset key and an uninitialised store both give true.
     */
    public static boolean getSHOW_BLOD() {
        if (sPreferences != null) {
            return sPreferences.getBoolean(SHOW_BOLD,true);
        }
        return true;
    }

    public static boolean getShowWhite() {
        if (sPreferences != null) {
            return sPreferences.getBoolean(SHOW_WHITE,true);
        }
        return true;
    }

    /**
     * Before init the write is skipped, so getShowWhite keeps returning true.
     */
    public static void setShowWhite(boolean white) {
        if (sPreferences != null) {
            sPreferences.edit().putBoolean(SHOW_WHITE,white).commit();
        }
    }

    public static boolean getShouldPortrait() {
        if (sPreferences != null) {
            return sPreferences.getBoolean(SHOULD_portrait,false);
        }
        return false;
    }

    public static String getAPP_CHANNEL() {
        if (sPreferences != null) {
        return sPreferences.getString(APP_CHANNEL, "");
    }
        return "";

    }

    public static String getLogin_CHANNEL() {
        if (sPreferences != null) {
            return sPreferences.getString(LOFIN_CHANNEL, "");
        }
        return "";
    }

    public static String getPay_CHANNEL() {
        if (sPreferences != null) {
            return sPreferences.getString(PAY_CHANNEL, "");
        }
        return "";
    }

    /**
     * Gives false when unset; setLOGIN_LOGIN is this class's only writer of the key.
     */
    public static boolean getLOGIN_LOGIN() {
        if (sPreferences != null) {
            return sPreferences.getBoolean(LOGIN_LOGIN, false);
        }
        return false;
    }

    /**
     * Only ever stores true; this class offers no way to write false back.
     */
    public static void setLOGIN_LOGIN() {
        if (sPreferences != null) {
            sPreferences.edit()
                    .putBoolean(LOGIN_LOGIN, true)
                    .commit();
        }
    }

    /**
     * The default depends on init: after init an unset key reads true, but before init the method
     * returns false.
     */
    public static boolean getIsA13Sdk() {
        if (sPreferences != null) {
            return sPreferences.getBoolean(IS_A13_SDK, true);
        }
        return false;
    }

    /**
     * Unset or before init, the result is false.
     */
    public static boolean getIsA13Sdk_1() {
        if (sPreferences != null) {
            return sPreferences.getBoolean(IS_A13_SDK_1, false);
        }
        return false;
    }

    /**
     * Same pattern as getIsA13Sdk: true for an unset key after init, false before init.
     */
    public static boolean getIs() {
        if (sPreferences != null) {
            return sPreferences.getBoolean(IS_1, true);
        }
        return false;
    }

    /**
     * Stores only false, so the next getIsA13Sdk call after init returns false.
     */
    public static void setIsA13Sdk() {
        if (sPreferences != null) {
            sPreferences.edit()
                    .putBoolean(IS_A13_SDK, false)
                    .commit();
        }
    }

    public static void setAPP_CHANNEL(String channel) {
        if (sPreferences != null) {
            sPreferences.edit().putString(APP_CHANNEL, channel).commit();
        }
    }

    public static void setPAY_CHANNEL(String channel) {
        if (sPreferences != null) {
            sPreferences.edit().putString(PAY_CHANNEL, channel).commit();
        }
    }

    public static void setLOGIN_CHANNEL(String channel) {
        if (sPreferences != null) {
            sPreferences.edit().putString(LOFIN_CHANNEL, channel).commit();
        }
    }

    /**
     * Gives 0 when unset or before init.
     */
    public static int getGAME_ID() {
        if (sPreferences != null) {
            return sPreferences.getInt(GAME_ID, 0);
        }
        return 0;
    }

    public static void setGAME_ID(int gameId) {
        if (sPreferences != null) {
            sPreferences.edit().putInt(GAME_ID, gameId).commit();
        }
    }

    /**
     * Requires init, since the field is read with no null check. The default is the string "0",
     * not an empty string.
     */
    public static String getRoleId() {
        return sPreferences.getString(ROLE_ID, "0");
    }

    /**
     * Requires init; gives 0 when the key is unset.
     */
    public static int getHostId() {
        return sPreferences.getInt(HOST_ID, 0);
    }

    /**
     * Requires init; gives the string "0" when the key is unset.
     */
    public static String getAId() {
        return sPreferences.getString(A_ID, "0");
    }

    public static String getLOGIN_METHOD() {
        if (sPreferences != null) {
            return sPreferences.getString(LOGIN_METHOD, "");
        }
        return "";
    }

    public static void setLOGIN_METHOD(String method) {
        if (sPreferences != null) {
            sPreferences.edit().putString(LOGIN_METHOD, method).commit();
        }
    }

    /**
     * Falls back to a fixed non-empty string rather than an empty one, whether unset or before
     * init.
     */
    public static String getPhoneText() {
        if (sPreferences != null) {
            return sPreferences.getString(PHONE_TEXT, "55501234");
        }
        return "55501234";
    }

    public static String getSessionId() {
        if (sPreferences != null) {
            return sPreferences.getString(SessionId, "");
        }
        return "";
    }

    public static void setSessionId(String sessionId) {
        if (sPreferences != null) {
            sPreferences.edit().putString(SessionId, sessionId).commit();
        }
    }

    /**
     * The default here is the string "0", matching getRoleId and getAId.
     */
    public static String getID() {
        if (sPreferences != null) {
            return sPreferences.getString(ID, "0");
        }
        return "0";
    }

    public static void setID(String id) {
        if (sPreferences != null) {
            sPreferences.edit().putString(ID, id).commit();
        }
    }

    /**
     * Takes the stored token, keeps the text before the first semicolon, then drops everything up
     * to and including the first equals sign. For "name=abc; path=/", the first segment is
     * "name=abc", indexOf gives 4, and the result is "abc". Without an equals sign, indexOf is -1,
     * so substring(0) returns the whole first segment. An empty token is returned unchanged.
     */
    public static String getCsrfToken() {
        String token = getToken();
        // token is reassigned only after substring succeeds, so any exception leaves the raw
        // stored value as the result.
        try {
            if (!TextUtils.isEmpty(token)) {
                String val = token.split(";")[0];
                token = val.substring(val.indexOf("=") + 1);
            }
        } catch (Exception e) {

        }
        return token;
    }

    public static String getQQ_ID() {
        if (sPreferences != null) {
            return sPreferences.getString(QQ_ID, "");
        }
        return "";
    }

    public static String getWX_ID() {
        if (sPreferences != null) {
            return sPreferences.getString(WX_ID, "");
        }
        return "";
    }

    public static String getWB_ID() {
        if (sPreferences != null) {
            return sPreferences.getString(WB_ID, "");
        }
        return "";

    }

    public static void setOrderId(String orderId) {
        if (sPreferences != null) {
            sPreferences.edit().putString(ORDER_ID, orderId).commit();
        }
    }

    public static String getChannelUid() {
        if (sPreferences != null) {
            return sPreferences.getString(CHANNEL_UID, "");
        }
        return "";
    }

    public static String getChannelSessionId() {
        if (sPreferences != null) {
            return sPreferences.getString(CHANNEL_SESSION_ID, "");
        }
        return "";
    }

    public static void setChannelUid(String channelUid) {
        if (sPreferences != null) {
            sPreferences.edit().putString(CHANNEL_UID, channelUid).commit();
        }
    }

    public static void setChannelSessionId(String s) {
        if (sPreferences != null) {
            sPreferences.edit().putString(CHANNEL_SESSION_ID, s).commit();
        }
    }

    /**
     * Gives 0 when unset or before init.
     */
    public static int getNetType() {
        if (sPreferences != null) {
            return sPreferences.getInt(NET_TYPE, 0);
        }
        return 0;
    }

    public static void setNetType(int netType) {
        if (sPreferences != null) {
            sPreferences.edit().putInt(NET_TYPE, netType).commit();
        }
    }

    /**
     * Gives false when unset or before init.
     */
    public static boolean getRelease() {
        if (sPreferences != null) {
            return sPreferences.getBoolean(NET_RELEASE, false);
        }
        return false;
    }

    public static void setOrderInfo(String info) {
        if (sPreferences != null) {
            sPreferences.edit().putString(ORDER_INFO, info).commit();
        }
    }

    public static void setRoleId(String roleId) {
        if (sPreferences != null) {
            sPreferences.edit().putString(ROLE_ID, roleId).commit();
        }
    }

    public static void setUniId(String uniId) {
        if (sPreferences != null) {
            sPreferences.edit().putString(UNI_ID, uniId).commit();
        }
    }

    public static void setAId(String aId) {
        if (sPreferences != null) {
            sPreferences.edit().putString(A_ID, aId).commit();
        }
    }

    public static void setHostId(int hostId) {
        if (sPreferences != null) {
            sPreferences.edit().putInt(HOST_ID, hostId).commit();
        }
    }

    /**
     * Opens the file named avg_info in private mode. A repeat call just replaces the field with a
     * handle to the same file, so values already stored remain readable.
     */
    public static void init(Context context) {
        sPreferences = context.getSharedPreferences("avg_info", Context.MODE_PRIVATE);
    }

    /**
     * Requires init. The raw value stored here is what getToken returns and what getCsrfToken
     * parses.
     */
    public static void setToken(String accessToken) {
        sPreferences.edit()
                .putString(TOKEN, accessToken).commit();
    }

    /**
     * Requires init; getA13Token reads this key back.
     */
    public static void setA13Token(String accessToken) {
        sPreferences.edit()
                .putString(A13_TOKEN, accessToken).commit();
    }

    public static String getToken() {
        if (sPreferences != null) {
            return sPreferences.getString(TOKEN, "");
        }
        return "";
    }

    public static String getA13Token() {
        if (sPreferences != null) {
            return sPreferences.getString(A13_TOKEN, "");
        }
        return "";
    }

    /**
     * Requires init. Stored under CHARGE_ID, which getChargeId reads.
     */
    public static void setChargeOrderId(int chargeId) {
        sPreferences.edit().putInt(CHARGE_ID, chargeId).commit();
    }

    /**
     * Requires init, since the field is used without a null check.
     */
    public static void setGas3Id(String gas3Id) {
        sPreferences.edit().putString(GAS3_ID, gas3Id).commit();
    }

    /**
     * Falls back to 0.0.0 when unset or before init.
     */
    public static String getChannelVersion() {
        if (sPreferences != null) {
            return sPreferences.getString(CHANNEL, "0.0.0");
        }
        return "0.0.0";
    }

    /**
     * Gives 1 when unset or before init.
     */
    public static int getChargeId() {
        if (sPreferences != null) {
            return sPreferences.getInt(CHARGE_ID, 1);
        }
        return 1;
    }

    /**
     * Gives 5 when unset or before init.
     */
    public static int getChargeMethodId() {
        if (sPreferences != null) {
            return sPreferences.getInt(CHARGE_METHOD_ID, 5);
        }
        return 5;
    }

    /**
     * Gives 1 when unset or before init.
     */
    public static int getChargeCount() {
        if (sPreferences != null) {
            return sPreferences.getInt(CHARGE_COUNT, 1);
        }
        return 1;
    }

    public static int getUseHttps() {
        if (sPreferences != null) {
            return sPreferences.getInt(USE_HTTPS, 0);
        }
        return 0;
    }

}
