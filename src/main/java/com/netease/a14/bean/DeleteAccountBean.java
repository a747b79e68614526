/*
 * Request body for deleting the signed-in account, proved by one of several credentials.
 */
package com.netease.a14.bean;

/**
 * Body of the account delete: the account (sdkUid, sdkSessionId) and the proof of its owner (the
 * password's md5, a WeChat code, or a QQ/Weibo token with its openid/uid).
 */
public class DeleteAccountBean {
    /**
     * This is an int id, so it stays 0 when unset.
     */
    private int sdkUid;
    private String sdkSessionId;
    /**
     * This holds the hash, not the plain password, and is used only for a password account.
     */
    private String password;
    private String code;
    private String accessToken;
    /**
     * Only one proof is normally filled: accessToken goes with qqOpenid for QQ or with weiboUid
     * for Weibo.
     */
    private String qqOpenid;
    private String weiboUid;
    private String osName;
    private String dunToken;
    private String validate;

    public void setSdkUid(int sdkUid) {
        this.sdkUid = sdkUid;
    }

    public void setSdkSessionId(String sdkSessionId) {
        this.sdkSessionId = sdkSessionId;
    }

    public void setPassword(String password) {
        this.password = password;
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
