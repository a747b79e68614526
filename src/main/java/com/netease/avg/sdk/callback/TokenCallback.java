package com.netease.avg.sdk.callback;

/**
 * The host tells the SDK how its token refresh ended.
 */
public interface TokenCallback {
    void onTokenResult(boolean isSuccess);
}
