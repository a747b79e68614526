/*
 * One final flag: true when signed in, false after a failure or a sign-out.
 */
package com.netease.avg.sdk.event;

/**
 * The portal sign-in ended, or the user signed out.
 */
public class LoginResultEvent {
    public final boolean isLogin;

    public LoginResultEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
