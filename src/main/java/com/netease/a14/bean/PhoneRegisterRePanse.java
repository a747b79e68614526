/*
 * Parsed answer to the phone calls; data is null when the answer has none.
 */
package com.netease.a14.bean;

/**
 * The answer to a phone register, password reset or mobile change: the account's id and session.
 */
public class PhoneRegisterRePanse extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The account the phone belongs to.
     */
    public static class DataBean {
        /**
         * Its fields have only getters, so they are filled by parsing; id is 0 when absent.
         */
        private int id;
        private String sessionId;

        public int getId() {
            return id;
        }

        public String getSessionId() {
            return sessionId;
        }
    }
}
