package com.netease.nis.bugrpt.user;

/**
 * Stand-in for the crash report SDK's hook that hears a native crash, with its extra message.
 */
public interface INdkCrashCallback {
    void uncaughtException(String extraMessage);
}
