/*
 * One callback that carries the measured cache size as a long.
 */
package com.netease.avg.sdk.listener;

/**
 * Receives the size of the SDK's cache.
 */
public interface OnCacheSizeResultListener {
    void onResult(long cacheSize);
}
