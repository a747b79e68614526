/*
 * Every log line arrives as one tag and message pair.
 */
package com.netease.avg.sdk.listener;

/**
 * Receives the SDK's log lines (NtLog).
 */
public interface OnLogListener {
    void onLog(String tag, String message);
}
