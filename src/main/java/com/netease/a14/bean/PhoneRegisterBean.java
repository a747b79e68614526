/*
 * Request body shared by phone register, password reset and mobile change; each call fills only
 * the fields it needs.
 */
package com.netease.a14.bean;

/**
 * Body of the phone register, password reset and mobile change: the mobile with the SMS request id
 * and code, and the new password's md5 or the signed-in account (id, sessionId).
 */
public class PhoneRegisterBean {
    /**
     * id and sessionId are used only for a mobile change on a signed-in account. Since id is an
     * int, it is 0 otherwise.
     */
    private int id;
    private String sessionId;
    private String mobile;
    /**
     * This holds the new password's md5 for register and reset.
     */
    private String password;
    /**
     * requestId comes from SmsResponBean and must go with the smsCode from that same SMS.
     */
    private String requestId;
    private String smsCode;
    /**
     * This int is 0 when no game is set.
     */
    private int gameId;

    public void setId(int id) {
        this.id = id;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }
}
