/*
 * One call; false says the sign-out did not succeed.
 */
package com.netease.avg.sdk.listener;

/**
 * Told when NTAvg.loginOut has signed out of the portal.
 */
public interface OnLogoutResultListener {
    void onResult(boolean isSuccess);
}
