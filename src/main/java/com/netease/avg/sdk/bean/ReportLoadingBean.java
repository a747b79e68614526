/*
 * Builds the body of a loading log upload as a list of entries, each describing one loading by
 * place, duration, begin and end, along with game, engine, network and memory state. Every member
 * is a setter, so nothing in this file reads the values back.
 */
package com.netease.avg.sdk.bean;

import java.util.List;

/**
 * Body of the loading log upload.
 */
public class ReportLoadingBean {
    private List<LoadingInfoBean> loadingInfo;

    public void setLoadingInfo(List<LoadingInfoBean> loadingInfo) {
        this.loadingInfo = loadingInfo;
    }

    /**
     * Network and memory fields match a crash entry's, so both kinds of entry can be filled from
     * the same readings.
     */
    public static class LoadingInfoBean {
        private String engineInfo;
        private String loadingLocation;
        private int gameId;
        private int engineType;
        private String isp;
        private String ip;
        private String network;
        /**
         * All three times are Strings, so their format rests on the caller, and nothing here
         * checks that loadingTime agrees with the begin and end times.
         */
        private String loadingTime;
        private String loadingBeginTime;
        private String loadingEndTime;
        /**
         * Memory figures are flat longs, unlike the nested snapshot of a frame entry; unset ones
         * stay 0.
         */
        private long appUsedMemory;
        private long activeMemory;
        private long totalMemorySize;
        private long availableMemory;

        public void setEngineInfo(String engineInfo) {
            this.engineInfo = engineInfo;
        }

        public void setLoadingLocation(String loadingLocation) {
            this.loadingLocation = loadingLocation;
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

        public void setLoadingTime(String loadingTime) {
            this.loadingTime = loadingTime;
        }

        public void setLoadingBeginTime(String loadingBeginTime) {
            this.loadingBeginTime = loadingBeginTime;
        }

        public void setLoadingEndTime(String loadingEndTime) {
            this.loadingEndTime = loadingEndTime;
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
    }
}
