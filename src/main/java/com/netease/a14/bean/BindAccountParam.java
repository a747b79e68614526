/*
 * Request body for binding or unbinding a login method on the signed-in account. It has only
 * setters, so nothing in this class reads the fields back.
 */
package com.netease.a14.bean;

/**
 * Body of account/bind and account/unbind: the account (id, sessionId) and the login method
 * (MOBILE, NETEASE, WECHAT, QQ or WEIBO) with that method's proof.
 */
public class BindAccountParam {
    /**
     * This is an int, so an id that is never set stays 0.
     */
    private int id;
    private String sessionId;
    /**
     * This picks which of the proof fields below apply. MOBILE uses mobile with password or
     * smsCode and requestId, NETEASE uses ursUsername and ursPassword, WECHAT uses code, QQ uses
     * accessToken with qqOpenid, and WEIBO uses accessToken with weiboUid.
     */
    private String loginMethod;
    private String mobile;
    private String password;
    private String smsCode;
    /**
     * This is the id from SmsResponBean, sent with the smsCode that the SMS carried.
     */
    private String requestId;
    /**
     * For WeChat, this is the code that WXEntryActivity leaves in AVG.mLoginCode.
     */
    private String code;
    private String appChannel;
    private String accessToken;
    private String qqOpenid;
    private String weiboUid;
    private String ursUsername;
    private String ursPassword;
    private String osName;
    /**
     * Any String field that is never set stays null, like the fields for other login methods.
     */
    private String dunToken;
    private String validate;

    public void setId(int id) {
        this.id = id;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setQqOpenid(String qqOpenid) {
        this.qqOpenid = qqOpenid;
    }

    public void setWeiboUid(String weiboUid) {
        this.weiboUid = weiboUid;
    }

    public void setUrsUsername(String ursUsername) {
        this.ursUsername = ursUsername;
    }

    public void setUrsPassword(String ursPassword) {
        this.ursPassword = ursPassword;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setDunToken(String dunToken) {
        this.dunToken = dunToken;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }
}
