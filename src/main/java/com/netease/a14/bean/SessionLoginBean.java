/*
 * Parsed portal answer to session signin; data is null when the answer has none.
 */
package com.netease.a14.bean;

/**
 * The portal's answer to session/signin: the account's matrix aid, host id and role id.
 */
public class SessionLoginBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The portal account.
     */
    public static class DataBean {
        /**
         * All three are ints that are filled only by parsing, so a missing one reads as 0.
         */
        private int matrixAid;
        private int hostId;
        private int id;

        public int getMatrixAid() {
            return matrixAid;
        }

        public int getHostId() {
            return hostId;
        }

        public int getId() {
            return id;
        }
    }
}
