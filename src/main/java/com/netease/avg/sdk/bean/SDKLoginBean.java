/*
 * Holds the login flag, user id and token for the engine, with setters only; an unset user id
 * stays 0 and an unset token stays null.
 */
package com.netease.avg.sdk.bean;

/**
 * The login state sent to the engine.
 */
public class SDKLoginBean {
    private boolean isLogin;
    private int AVGLOGINUSERID;
    private String TOKEN;

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void setAVGLOGINUSERID(int AVGLOGINUSERID) {
        this.AVGLOGINUSERID = AVGLOGINUSERID;
    }

    public void setTOKEN(String TOKEN) {
        this.TOKEN = TOKEN;
    }
}
