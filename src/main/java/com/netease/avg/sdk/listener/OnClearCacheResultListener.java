/*
 * One callback; false says the clearing did not complete.
 */
package com.netease.avg.sdk.listener;

/**
 * Told when the SDK's cache has been cleared.
 */
public interface OnClearCacheResultListener {
    void onResult(boolean isSuccess);
}
