/*
 * Request body for signing in by phone or mail account, one method per request.
 */
package com.netease.a14.bean;

/**
 * Body of the phone and mail signin (a13-sdk-api/signin): MOBILE with mobile and password md5, or
 * NETEASE with the URS token, id and key; plus the game and the client.
 */
public class LoginA13ParamNew {
    /**
     * MOBILE reads mobile and password, and NETEASE reads ursToken, ursId and ursKey. The unused
     * fields stay null.
     */
    private String loginMethod;
    /**
     * This is an int, so it defaults to 0 when not set.
     */
    private int gameId;
    private String mobile;
    /**
     * This holds the password's md5, not the password itself.
     */
    private String password;
    private String ursToken;
    private String ursId;
    private String ursKey;
    /**
     * code and redirectUrl are not part of either method named above; they stay null unless set.
     */
    private String code;
    private String redirectUrl;
    private String osName;
    private String dunToken;
    private String validate;

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUrsToken(String ursToken) {
        this.ursToken = ursToken;
    }

    public void setUrsId(String ursId) {
        this.ursId = ursId;
    }

    public void setUrsKey(String ursKey) {
        this.ursKey = ursKey;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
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
