/*
 * Holds the fields of a login request, each mapped by @SerializedName to a JSON key equal to its
 * field name. Every field has a setter and none has a getter, so values are read out only through
 * reflection-based serialization such as Gson.
 */
package com.netease.avg.qv.bean;

import com.google.gson.annotations.SerializedName;

public class LoginParams {
    @SerializedName("gameId")
    private int gameId;
    @SerializedName("loginChannel")
    private String loginChannel;
    @SerializedName("sdkUid")
    private String sdkUid;
    @SerializedName("sessionId")
    private String sessionId;
    @SerializedName("sdkVersion")
    private String sdkVersion;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("appChannel")
    private String appChannel;
    @SerializedName("platform")
    private String platform;
    @SerializedName("extraData")
    private String extraData;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("loginMethod")
    private String loginMethod;
    /**
     * An int flag; if never set, it is serialized as 0.
     */
    @SerializedName("skipBinding")
    private int skipBinding;

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSdkUid(String sdkUid) {
        this.sdkUid = sdkUid;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSkipBinding(int skipBinding) {
        this.skipBinding = skipBinding;
    }
}
