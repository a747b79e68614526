/*
 * Gson model of a login request: profile fields, session and token strings, numeric ids and flags,
 * and a nested clientInfo object describing the device and app. Each field is written under its
 * @SerializedName key, and ClientInfoBean becomes a nested JSON object under "clientInfo". Int
 * fields always appear, as 0 when never set. A Gson built without serializeNulls leaves unset
 * Strings and an unset clientInfo out of the output.
 */
package com.netease.a14.bean;

import com.google.gson.annotations.SerializedName;

public class LoginParam {

    @SerializedName("userName")
    private String userName;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("gender")
    private int gender;
    @SerializedName("clientInfo")
    private ClientInfoBean clientInfo;
    @SerializedName("sdkSessionId")
    private String sdkSessionId;
    @SerializedName("dunToken")
    private String dunToken;
    @SerializedName("sdkUid")
    private int sdkUid;
    /**
     * An int rather than a boolean, so it is sent as a number, and it is 0 unless set.
     */
    @SerializedName("isA13sdkChannel")
    private int isA13sdkChannel;

    public int getIsA13sdkChannel() {
        return isA13sdkChannel;
    }

    public void setIsA13sdkChannel(int isA13sdkChannel) {
        this.isA13sdkChannel = isA13sdkChannel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public ClientInfoBean getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(ClientInfoBean clientInfo) {
        this.clientInfo = clientInfo;
    }

    public String getSdkSessionId() {
        return sdkSessionId;
    }

    public void setSdkSessionId(String sdkSessionId) {
        this.sdkSessionId = sdkSessionId;
    }

    public String getDunToken() {
        return dunToken;
    }

    public void setDunToken(String dunToken) {
        this.dunToken = dunToken;
    }

    public int getSdkUid() {
        return sdkUid;
    }

    public void setSdkUid(int sdkUid) {
        this.sdkUid = sdkUid;
    }

    /**
     * Device and app description sent under "clientInfo". It holds no reference back to
     * LoginParam, so it can be built on its own and then passed to setClientInfo.
     */
    public static class ClientInfoBean {

        @SerializedName("deviceId")
        private String deviceId;
        @SerializedName("osVersion")
        private String osVersion;
        @SerializedName("browser")
        private String browser;
        @SerializedName("loginChannel")
        private String loginChannel;
        @SerializedName("payChannel")
        private String payChannel;
        @SerializedName("osName")
        private String osName;
        /**
         * Width and height are ints that default to 0 when unset; this class fixes no unit for
         * them.
         */
        @SerializedName("deviceWidth")
        private int deviceWidth;
        @SerializedName("deviceHeight")
        private int deviceHeight;
        @SerializedName("appChannel")
        private String appChannel;
        @SerializedName("appVersion")
        private String appVersion;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public String getBrowser() {
            return browser;
        }

        public void setBrowser(String browser) {
            this.browser = browser;
        }

        public String getLoginChannel() {
            return loginChannel;
        }

        public void setLoginChannel(String loginChannel) {
            this.loginChannel = loginChannel;
        }

        public String getPayChannel() {
            return payChannel;
        }

        public void setPayChannel(String payChannel) {
            this.payChannel = payChannel;
        }

        public String getOsName() {
            return osName;
        }

        public void setOsName(String osName) {
            this.osName = osName;
        }

        public int getDeviceWidth() {
            return deviceWidth;
        }

        public void setDeviceWidth(int deviceWidth) {
            this.deviceWidth = deviceWidth;
        }

        public int getDeviceHeight() {
            return deviceHeight;
        }

        public void setDeviceHeight(int deviceHeight) {
            this.deviceHeight = deviceHeight;
        }

        public String getAppChannel() {
            return appChannel;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }
}
