package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's AuthInfo: the app's Weibo key. The latest one made is the one
 * that the stand-in's logins use.
 */
public class AuthInfo {

    private static String sAppKey = "";

    /**
     * context, redirectUrl and scope are ignored, unlike the real SDK.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        sAppKey = appKey;
    }

    public static String getAppKey() {
        return sAppKey;
    }
}
