package com.netease.avg.sdk.callback;

/**
 * The host tells the SDK how its login ended.
 */
public interface LoginCallback2 {
    void onLoginResult(boolean isLoginSuccess);
}
