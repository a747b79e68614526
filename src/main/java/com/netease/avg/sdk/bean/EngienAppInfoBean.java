/*
 * Gson data holder for a flat set of app and device values, each field read and written under the
 * JSON key named in its SerializedName annotation. Gson works on the fields directly, so the
 * accessors serve only Java callers, and their names have no effect on the JSON. It carries the
 * same keys as InitEngineBean plus deviceWidth, deviceHeight and network. Any int field whose key
 * is absent from parsed JSON stays 0, and any String field stays null.
 */
package com.netease.avg.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class EngienAppInfoBean {
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("serverType")
    private int serverType;
    @SerializedName("channelReview")
    private int channelReview;
    @SerializedName("appVersion")
    private String appVersion;
    @SerializedName("appChannel")
    private String appChannel;
    /**
     * Width and height are plain ints with no unit or range check here, and both stay 0 when their
     * keys are missing.
     */
    @SerializedName("deviceWidth")
    private int deviceWidth;
    @SerializedName("deviceHeight")
    private int deviceHeight;
    @SerializedName("indieGameId")
    private int indieGameId;
    /**
     * Read and written through getPackageX and setPackageX, yet still serialized under the key
     * packageName.
     */
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("playOnline")
    private int playOnline;
    @SerializedName("uniqueCheckId")
    private String uniqueCheckId;

    /**
     * network is stored as an int, and the shown code gives its values no meaning.
     */
    @SerializedName("network")
    private int network;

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

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public int getNetwork() {
        return network;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public int getDeviceHeight() {
        return deviceHeight;
    }

    public void setDeviceHeight(int deviceHeight) {
        this.deviceHeight = deviceHeight;
    }

    public int getDeviceWidth() {
        return deviceWidth;
    }

    public void setDeviceWidth(int deviceWidth) {
        this.deviceWidth = deviceWidth;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getIndieGameId() {
        return indieGameId;
    }

    public void setIndieGameId(int indieGameId) {
        this.indieGameId = indieGameId;
    }

    public String getPackageX() {
        return packageName;
    }

    public void setPackageX(String packageName) {
        this.packageName = packageName;
    }
}
