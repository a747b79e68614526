/*
 * Holds four login strings (ursId, ursKey, ursToken and loginMethod) with plain getters and
 * setters. No field has @SerializedName, so any Gson conversion would key them by these Java
 * names, and a rename would change the output.
 */
package com.netease.a14.bean;

public class LoginA13Param {

    private String ursId;
    private String ursKey;
    private String ursToken;
    private String loginMethod;

    public String getUrsId() {
        return ursId;
    }

    public void setUrsId(String ursId) {
        this.ursId = ursId;
    }

    public String getUrsKey() {
        return ursKey;
    }

    public void setUrsKey(String ursKey) {
        this.ursKey = ursKey;
    }

    public String getUrsToken() {
        return ursToken;
    }

    public void setUrsToken(String ursToken) {
        this.ursToken = ursToken;
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }
}
