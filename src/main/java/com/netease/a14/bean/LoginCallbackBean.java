/*
 * Parsed signin answer whose data holds the account. MainActivity's login reads getData().getId()
 * and getSessionId() with no null check, so a success answer must carry data.
 */
package com.netease.a14.bean;

/**
 * The account server's signin (and bind) answer, handed to the host's LoginCallback: the account
 * id and session, and the profile a third-party login brings.
 */
public class LoginCallbackBean extends BaseBean {
    /**
     * This is null when the answer has no data field.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The signed-in account.
     */
    public static class DataBean {
        /**
         * MainActivity turns this int into a String for NTAvg.loginIn.
         */
        private int id;
        private String sessionId;
        /**
         * It has a setter but no getter, so nothing in this code reads it.
         */
        private String loginMethod;
        /**
         * userName, avatar and gender have only getters, so they come from parsing the answer.
         * gender is 0 when absent.
         */
        private String userName;
        private String avatar;
        private int gender;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setLoginMethod(String loginMethod) {
            this.loginMethod = loginMethod;
        }

        public String getUserName() {
            return userName;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getGender() {
            return gender;
        }
    }
}
