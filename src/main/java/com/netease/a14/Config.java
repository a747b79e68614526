/*
 * Shared, mutable static settings for the platform logins and other keys: any code can overwrite
 * them, and each reader, such as WXEntryActivity building its WeChat API from APP_ID_WX, sees the
 * latest value.
 */
package com.netease.a14;

/**
 * The account SDK's keys and app ids. Their values are kept out of the code, so they stay empty;
 * AVG's setters fill the platform app ids at run time.
 */
public class Config {
    public static String QQ_APP_ID = "";
    public static String APP_ID_WX = "";
    public static String APP_SECRET_WX = "";
    public static String APP_KEY_SINA = "";
    public static String APP_SECRET_SINA = "";
    public static String CaptchaId = "";
    public static String ZuoBiId = "";
    public static String mUn = "";
    public static String mSk = "";
    public static String mck = "";
    public static String ss1 = "";
    public static byte[] iv = new byte[0];
}
