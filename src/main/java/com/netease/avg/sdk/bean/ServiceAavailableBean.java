package com.netease.avg.sdk.bean;

/**
 * Whether the server is paused, and its notice to the players.
 */
public class ServiceAavailableBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int isStop;
        private String notice;

        public int getIsStop() {
            return isStop;
        }

        public String getNotice() {
            return notice;
        }
    }
}
