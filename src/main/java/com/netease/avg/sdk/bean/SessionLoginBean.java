/*
 * Holds the sign-in answer: the inherited state and message, plus data with matrixAid, hostId and
 * id, read through getters only; with no data, getData returns null.
 */
package com.netease.avg.sdk.bean;

/**
 * The portal's answer to a sign-in: the account's ids.
 */
public class SessionLoginBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int matrixAid;
        private String hostId;
        private int id;

        public int getMatrixAid() {
            return matrixAid;
        }

        public String getHostId() {
            return hostId;
        }

        public int getId() {
            return id;
        }
    }
}
