/*
 * Builds the body of the play and frame logs through setters alone, with a nested ClientInfoBean
 * of device and memory values. PlayParam is the read side: it has getters for sceneId, sceneName,
 * currentLine, engineInfo, profileMode and sessionId, the same six fields the outer class has
 * setters for, so a PlayParam's values can be copied across field by field. The nested types are
 * static, so each can be made without an outer instance.
 */
package com.netease.avg.sdk.bean;

/**
 * Body of the play and frame logs.
 */
public class GamePlayLogParam {
    /**
     * procedureId is a String here but an int in GameProcedureBean, so a value passed between the
     * two must be converted.
     */
    private String procedureId;
    private String procedureName;
    private int engineType;
    /**
     * clientInfo stays null until setClientInfo is called. This is
     * GamePlayLogParam.ClientInfoBean, a type distinct from the ClientInfoBean types in LoginParam
     * and PageShowParam.
     */
    private ClientInfoBean clientInfo;
    private int sceneId;
    private String sceneName;
    private int currentLine;
    private String engineInfo;
    /**
     * profileMode and engineType are ints that read 0 when not set.
     */
    private int profileMode;
    private String sessionId;

    public void setProcedureId(String procedureId) {
        this.procedureId = procedureId;
    }

    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    public void setEngineType(int engineType) {
        this.engineType = engineType;
    }

    public void setClientInfo(ClientInfoBean clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setCurrentLine(int currentLine) {
        this.currentLine = currentLine;
    }

    public void setEngineInfo(String engineInfo) {
        this.engineInfo = engineInfo;
    }

    public void setProfileMode(int profileMode) {
        this.profileMode = profileMode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Carries four memory values on top of the seven device fields that
     * PageShowParam.ClientInfoBean also has; the memory values are longs, so sizes above
     * 2147483647 fit.
     */
    public static class ClientInfoBean {
        private String appChannel;
        private String deviceId;
        private int deviceHeight;
        private int deviceWidth;
        private String osName;
        private String osVersion;
        private String appVersion;
        /**
         * All four memory values read 0 when their setters are not called.
         */
        private long activeMemory;
        private long appUsedMemory;
        private long totalMemorySize;
        private long availableMemory;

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

        public void setActiveMemory(long activeMemory) {
            this.activeMemory = activeMemory;
        }

        public void setAppUsedMemory(long appUsedMemory) {
            this.appUsedMemory = appUsedMemory;
        }

        public void setTotalMemorySize(long totalMemorySize) {
            this.totalMemorySize = totalMemorySize;
        }

        public void setAvailableMemory(long availableMemory) {
            this.availableMemory = availableMemory;
        }
    }

    /**
     * Has only getters, with no setters or constructor, so its fields keep their default 0 or null
     * unless filled from outside the class, for example by reflection.
     */
    public static class PlayParam {
        private int sceneId;
        private String sceneName;
        private int currentLine;
        private String engineInfo;
        private int profileMode;
        private String sessionId;

        public int getSceneId() {
            return sceneId;
        }

        public String getSceneName() {
            return sceneName;
        }

        public int getCurrentLine() {
            return currentLine;
        }

        public String getEngineInfo() {
            return engineInfo;
        }

        public int getProfileMode() {
            return profileMode;
        }

        public String getSessionId() {
            return sessionId;
        }
    }
}
