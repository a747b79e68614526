package com.netease.ntunisdk.base;

/**
 * Stand-in for the UniSDK's init listener: hears a channel's init result (0 done, else failed).
 */
public interface OnFinishInitListener {
    void finishInit(int code);
}
