/*
 * Builds the sign-in body through setters alone, with a nested ClientInfoBean of device and
 * channel values. Neither class has getters, so their values can be read back only by reflection.
 */
package com.netease.avg.sdk.bean;

/**
 * Body of the portal sign-in.
 */
public class LoginParam {
    /**
     * clientInfo is null until setClientInfo is called. LoginParam.ClientInfoBean is its own type
     * and has payChannel and loginChannel, which PageShowParam's ClientInfoBean lacks.
     */
    private ClientInfoBean clientInfo;
    private String sdkSessionId;
    /**
     * sdkUid is an int while sdkSessionId is a String; an unset uid reads 0.
     */
    private int sdkUid;
    private String userName;
    private String avatar;
    /**
     * gender is an int and reads 0 when not set.
     */
    private int gender;

    public void setClientInfo(ClientInfoBean clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setSdkSessionId(String sdkSessionId) {
        this.sdkSessionId = sdkSessionId;
    }

    public void setSdkUid(int sdkUid) {
        this.sdkUid = sdkUid;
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
     * The class is static, so it is made on its own and then passed in through setClientInfo.
     */
    public static class ClientInfoBean {
        private String appChannel;
        private String deviceId;
        /**
         * Height and width are ints that read 0 when not set.
         */
        private int deviceHeight;
        private int deviceWidth;
        private String appVersion;
        private String payChannel;
        private String osName;
        private String osVersion;
        private String loginChannel;

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceHeight(int deviceHeight) {
            this.deviceHeight = deviceHeight;
        }

        public void setDeviceWidth(int deviceWidth) {
            this.deviceWidth = deviceWidth;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setPayChannel(String payChannel) {
            this.payChannel = payChannel;
        }

        public void setOsName(String osName) {
            this.osName = osName;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setLoginChannel(String loginChannel) {
            this.loginChannel = loginChannel;
        }
    }
}
