/*
 * Not the callback package's LoginCallback2, which OnShowLoginListener takes instead.
 */
package com.netease.avg.sdk.listener;

/**
 * Tells the host whether NTAvg.loginIn / updateToken signed in to the portal.
 */
public interface LoginCallback2 {
    void onResult(boolean isSuccess);
}
