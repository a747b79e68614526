/*
 * Builds the body of the page and game view logs through setters alone, with nested static types
 * for client info, game ids, communities and pages. Each list setter takes a whole List and stores
 * the reference it is given, so entries are built first and then passed in. DynamicPageClickParam
 * extends this class without adding anything, so it carries the same fields.
 */
package com.netease.avg.sdk.bean;

import java.util.List;

/**
 * Body of the page and game view logs.
 */
public class PageShowParam {
    private String pageParam;
    /**
     * The from-page name, url and type pair with pageName, pageUrl and pageType; all six are
     * Strings that stay null when not set.
     */
    private String fromPageName;
    private String fromPageUrl;
    private String fromPageType;
    private String pageName;
    private String pageUrl;
    private String pageType;
    /**
     * gameList holds IdBean entries, each made of an int id and an int engineType.
     */
    private List<IdBean> gameList;
    private String procedureId;
    private String procedureName;
    /**
     * moduleList holds ModuleBean entries, which have no fields.
     */
    private List<ModuleBean> moduleList;
    /**
     * duration is an int and reads 0 when not set.
     */
    private int duration;
    private List<PageBean> pageList;
    private List<CommunityListBean> communityList;
    /**
     * This ClientInfoBean has the seven device fields also found in
     * GamePlayLogParam.ClientInfoBean, but none of its memory values and none of LoginParam's
     * channel values.
     */
    private ClientInfoBean clientInfo;

    public void setPageParam(String pageParam) {
        this.pageParam = pageParam;
    }

    public void setFromPageName(String fromPageName) {
        this.fromPageName = fromPageName;
    }

    public void setFromPageUrl(String fromPageUrl) {
        this.fromPageUrl = fromPageUrl;
    }

    public void setFromPageType(String fromPageType) {
        this.fromPageType = fromPageType;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setGameList(List<IdBean> gameList) {
        this.gameList = gameList;
    }

    public void setProcedureId(String procedureId) {
        this.procedureId = procedureId;
    }

    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    public void setModuleList(List<ModuleBean> moduleList) {
        this.moduleList = moduleList;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPageList(List<PageBean> pageList) {
        this.pageList = pageList;
    }

    public void setCommunityList(List<CommunityListBean> communityList) {
        this.communityList = communityList;
    }

    public void setClientInfo(ClientInfoBean clientInfo) {
        this.clientInfo = clientInfo;
    }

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

    /**
     * Pairs an id with an engineType; both are ints and read 0 when not set.
     */
    public static class IdBean {
        private int id;
        private int engineType;

        public void setId(int id) {
            this.id = id;
        }

        public void setEngineType(int engineType) {
            this.engineType = engineType;
        }
    }

    /**
     * topicId is an int while topicThemeIds is one String, not a list.
     */
    public static class CommunityListBean {
        private String name;
        private String topicThemeIds;
        private int topicId;
        private String url;
        private String detailType;
        private String type;

        public void setName(String name) {
            this.name = name;
        }

        public void setTopicThemeIds(String topicThemeIds) {
            this.topicThemeIds = topicThemeIds;
        }

        public void setTopicId(int topicId) {
            this.topicId = topicId;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setDetailType(String detailType) {
            this.detailType = detailType;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Each entry names a page with name, url and type Strings, the same three values as the page
     * fields of the outer class.
     */
    public static class PageBean {
        private String name;
        private String url;
        private String type;

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Has no fields or methods, so an entry in moduleList carries no values of its own.
     */
    public static class ModuleBean {
    }
}
