/*
 * Request body for signing in with a WeChat, QQ or Weibo login; its fields are only set.
 */
package com.netease.a14.bean;

/**
 * Body of the third-party signin (a13-sdk-api/signin): the login method (WECHAT, QQ or WEIBO) with
 * its WeChat code or QQ/Weibo token and openid/uid, the game and the client.
 */
public class LoginA13Par1 {
    /**
     * This chooses which proof is read: code for WECHAT, accessToken with qqOpenid for QQ, or
     * accessToken with weiboUid for WEIBO.
     */
    private String loginMethod;
    /**
     * This is an int, so a game id that is never set is sent as 0.
     */
    private int gameId;
    private String appChannel;
    /**
     * For WeChat, this is the code that WXEntryActivity stores in AVG.mLoginCode.
     */
    private String code;
    private String accessToken;
    private String qqOpenid;
    private String weiboUid;
    /**
     * ursToken, ursId and ursKey also appear in LoginA13ParamNew's NETEASE signin. A third-party
     * login leaves them null unless they are set.
     */
    private String ursToken;
    private String ursId;
    private String ursKey;
    private String osName;
    private String dunToken;
    private String validate;

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setCode(String code) {
        this.code = code;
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

    public void setUrsToken(String ursToken) {
        this.ursToken = ursToken;
    }

    public void setUrsId(String ursId) {
        this.ursId = ursId;
    }

    public void setUrsKey(String ursKey) {
        this.ursKey = ursKey;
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
