/*
 * Builds the body of a crash report upload as a list of entries, each holding one crash's game,
 * engine, network and memory state, its error text and its time. Most members are setters; only
 * gameId, crashTime and engineInfo can be read back from an entry once it is filled.
 */
package com.netease.avg.sdk.bean;

import java.util.List;

/**
 * Body of a crash report upload: the stored crash infos, one per crash.
 */
public class ReportCrashBean {

    /**
     * setCrashInfos stores the given list itself, not a copy, so entries added to that list later
     * still end up in the body.
     */
    private List<CrashInfosBean> crashInfos;

    public void setCrashInfos(List<CrashInfosBean> crashInfos) {
        this.crashInfos = crashInfos;
    }

    /**
     * Memory figures are longs and times are Strings, so their units and format rest on whoever
     * fills the entry; unset numbers stay 0 and unset strings stay null.
     */
    public static class CrashInfosBean {
        private int gameId;
        private int engineType;
        private String isp;
        private String ip;
        private String network;
        private long appUsedMemory;
        private long activeMemory;
        private long totalMemorySize;
        private long availableMemory;
        private String appErrorInfo;
        private String crashTime;
        private String engineInfo;

        public int getGameId() {
            return gameId;
        }

        public void setGameId(int gameId) {
            this.gameId = gameId;
        }

        public void setEngineType(int engineType) {
            this.engineType = engineType;
        }

        public void setIsp(String isp) {
            this.isp = isp;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public void setAppUsedMemory(long appUsedMemory) {
            this.appUsedMemory = appUsedMemory;
        }

        public void setActiveMemory(long activeMemory) {
            this.activeMemory = activeMemory;
        }

        public void setTotalMemorySize(long totalMemorySize) {
            this.totalMemorySize = totalMemorySize;
        }

        public void setAvailableMemory(long availableMemory) {
            this.availableMemory = availableMemory;
        }

        public void setAppErrorInfo(String appErrorInfo) {
            this.appErrorInfo = appErrorInfo;
        }

        public String getCrashTime() {
            return crashTime;
        }

        public void setCrashTime(String crashTime) {
            this.crashTime = crashTime;
        }

        public String getEngineInfo() {
            return engineInfo;
        }

        public void setEngineInfo(String engineInfo) {
            this.engineInfo = engineInfo;
        }
    }
}
