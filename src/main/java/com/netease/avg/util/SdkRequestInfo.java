/*
 * Collects user, game and session fields plus nested client and device details for JSON
 * serialization with Gson; values go in only through setters, and there are no getters. Each
 * SerializedName pins the JSON key to the exact field name, so renaming a Java field does not
 * change the wire format. Fields never set keep Java defaults: 0 for ints, and null for strings
 * and clientInfo, which Gson leaves out unless configured to serialize nulls.
 */
package com.netease.avg.util;

import com.google.gson.annotations.SerializedName;

public class SdkRequestInfo {
    /**
     * Nested object written under "clientInfo"; being a static nested class, it can be built and
     * filled on its own before setClientInfo attaches it.
     */
    public static class ClientInfo {
        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        /**
         * Width and height are plain ints with no unit or range check here.
         */
        public void setDeviceHeight(int deviceHeight) {
            this.deviceHeight = deviceHeight;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceWidth(int deviceWidth) {
            this.deviceWidth = deviceWidth;
        }

        public void setLoginChannel(String loginChannel) {
            this.loginChannel = loginChannel;
        }

        public void setOsName(String osName) {
            this.osName = osName;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setPayChannel(String payChannel) {
            this.payChannel = payChannel;
        }

        @SerializedName("osName")
        private String osName;

        @SerializedName("appVersion")
        private String appVersion;

        @SerializedName("deviceWidth")
        private int deviceWidth;

        @SerializedName("payChannel")
        private String payChannel;

        @SerializedName("loginChannel")
        private String loginChannel;

        @SerializedName("osVersion")
        private String osVersion;

        @SerializedName("deviceHeight")
        private int deviceHeight;

        @SerializedName("appChannel")
        private String appChannel;

        @SerializedName("deviceId")
        private String deviceId;
    }

    public void setSdkUid(int sdkUid) {
        this.sdkUid = sdkUid;
    }

    public void setSdkSessionId(String sdkSessionId) {
        this.sdkSessionId = sdkSessionId;
    }

    /**
     * Sent as an int rather than a boolean, so the JSON carries a number.
     */
    @SerializedName("isA13sdkChannel")
    private int isA13sdkChannel;

    @SerializedName("regid")
    private String regid;

    @SerializedName("gameId")
    private int gameId;

    @SerializedName("userName")
    private String userName;

    @SerializedName("clientInfo")
    private ClientInfo clientInfo;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("gender")
    private int gender;

    @SerializedName("sdkSessionId")
    private String sdkSessionId;

    /**
     * Numeric, unlike the other ids and the session id here, which are strings.
     */
    @SerializedName("sdkUid")
    private int sdkUid;

    public void setRegid(String regid) {
        this.regid = regid;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setIsA13sdkChannel(int isA13sdkChannel) {
        this.isA13sdkChannel = isA13sdkChannel;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Stores the reference, not a copy, so later changes to the ClientInfo object still show when
     * this is serialized.
     */
    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }
}
