/*
 * Holds an order status answer: the inherited state and message, plus data whose int status
 * getStatus reads.
 */
package com.netease.avg.sdk.bean;

/**
 * An order's pay status.
 */
public class OrderStatusBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
