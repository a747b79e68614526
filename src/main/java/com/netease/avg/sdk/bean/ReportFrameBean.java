/*
 * Builds the body of a frame log upload as a list of entries, each tying a game, scene and current
 * line to one frame time, with engine details and a nested memory snapshot. Every member is a
 * setter, so nothing in this file reads the values back.
 */
package com.netease.avg.sdk.bean;

import java.util.List;

/**
 * Body of the frame log upload.
 */
public class ReportFrameBean {
    private List<ListBean> list;

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        private int gameId;
        private int sceneId;
        private String sceneName;
        private int currentLine;
        /**
         * frameTime is an int here, while the crash and loading entries keep their times as
         * Strings.
         */
        private int frameTime;
        private String engineInfo;
        private int engineType;
        /**
         * Memory is nested in its own object here, whereas crash and loading entries keep the same
         * four figures as flat fields; left unset, clientInfo stays null.
         */
        private ClientInfoBean clientInfo;

        public void setGameId(int gameId) {
            this.gameId = gameId;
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

        public void setFrameTime(int frameTime) {
            this.frameTime = frameTime;
        }

        public void setEngineInfo(String engineInfo) {
            this.engineInfo = engineInfo;
        }

        public void setEngineType(int engineType) {
            this.engineType = engineType;
        }

        public void setClientInfo(ClientInfoBean clientInfo) {
            this.clientInfo = clientInfo;
        }

        /**
         * Unset memory figures stay 0.
         */
        public static class ClientInfoBean {
            private long activeMemory;
            private long appUsedMemory;
            private long totalMemorySize;
            private long availableMemory;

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
    }
}
