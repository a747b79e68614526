/*
 * Gson data holder for app and device values, each under the key in its SerializedName annotation.
 * It matches EngienAppInfoBean key for key, except that it lacks deviceWidth, deviceHeight and
 * network, and its packageName accessors are named getPackageName and setPackageName.
 */
package com.netease.avg.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class InitEngineBean {
    @SerializedName("deviceId")
    private String deviceId;
    /**
     * A missing int key such as serverType, channelReview, indieGameId or playOnline leaves its
     * field at 0, and callers cannot tell that apart from an explicit 0.
     */
    @SerializedName("serverType")
    private int serverType;
    @SerializedName("channelReview")
    private int channelReview;
    @SerializedName("appVersion")
    private String appVersion;
    @SerializedName("appChannel")
    private String appChannel;
    @SerializedName("indieGameId")
    private int indieGameId;
    /**
     * Gson uses the field, not the accessor, so renaming getPackageName would not change the JSON
     * key.
     */
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("playOnline")
    private int playOnline;
    /**
     * Stays null when the key is absent, like every String field here.
     */
    @SerializedName("uniqueCheckId")
    private String uniqueCheckId;

    public int getChannelReview() {
        return channelReview;
    }

    public void setChannelReview(int channelReview) {
        this.channelReview = channelReview;
    }

    public int getPlayOnline() {
        return playOnline;
    }

    public void setPlayOnline(int playOnline) {
        this.playOnline = playOnline;
    }

    public String getUniqueCheckId() {
        return uniqueCheckId;
    }

    public void setUniqueCheckId(String uniqueCheckId) {
        this.uniqueCheckId = uniqueCheckId;
    }

    public int getIndieGameId() {
        return indieGameId;
    }

    public void setIndieGameId(int indieGameId) {
        this.indieGameId = indieGameId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }
}
