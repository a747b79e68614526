package com.netease.avg.sdk.bean;

/**
 * Whether the server is paused.
 */
public class ServiceAavailableBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int isStop;

        public int getIsStop() {
            return isStop;
        }
    }
}
