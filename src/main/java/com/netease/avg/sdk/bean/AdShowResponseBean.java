/*
 * Adds to the BaseBean state a data part with two ints; a missing data part makes getData() return
 * null, and a missing count reads 0.
 */
package com.netease.avg.sdk.bean;

/**
 * The server's answer to an ad log: the reward chances and credit.
 */
public class AdShowResponseBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int chance;
        private int credit;

        public int getChance() {
            return chance;
        }

        public int getCredit() {
            return credit;
        }
    }
}
