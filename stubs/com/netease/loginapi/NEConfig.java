package com.netease.loginapi;

/**
 * Stand-in for the NetEase URS login SDK's NEConfig: the product id and key that URSdk.createAPI
 * was given.
 */
public class NEConfig {

    static String sId = "";
    static String sKey = "";

    public static String getId() {
        return sId;
    }

    public static String getKey() {
        return sKey;
    }
}
