/*
 * Builds the share log body: the shared game, topic and page, the channel, the share and login
 * flags, the session, page parameters and type, and a nested client description. Every member is a
 * setter, so nothing in this file reads the values back.
 */
package com.netease.avg.sdk.bean;

/**
 * Body of the share log.
 */
public class ShareLogParam {
    /**
     * gameId and topicId are Strings here, while the report entries hold gameId as an int.
     */
    private String gameId;
    private String topicId;
    private String pageUrl;
    private String pageName;
    private String sharingChannel;
    /**
     * share and shareLogin are ints rather than booleans; unset, they stay 0.
     */
    private int share;
    private int shareLogin;
    private String shareSession;
    private String pageParam;
    private String pageType;
    /**
     * Left unset, clientInfo stays null rather than an empty object.
     */
    private ClientInfoBean clientInfo;

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setSharingChannel(String sharingChannel) {
        this.sharingChannel = sharingChannel;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public void setShareLogin(int shareLogin) {
        this.shareLogin = shareLogin;
    }

    public void setShareSession(String shareSession) {
        this.shareSession = shareSession;
    }

    public void setPageParam(String pageParam) {
        this.pageParam = pageParam;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setClientInfo(ClientInfoBean clientInfo) {
        this.clientInfo = clientInfo;
    }

    /**
     * Device and app details; screen height and width are ints and all other details Strings, with
     * unset values 0 or null.
     */
    public static class ClientInfoBean {
        private String appChannel;
        private String deviceId;
        private int deviceHeight;
        private int deviceWidth;
        private String osName;
        private String osVersion;
        private String appVersion;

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

        public void setOsName(String osName) {
            this.osName = osName;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }
}
