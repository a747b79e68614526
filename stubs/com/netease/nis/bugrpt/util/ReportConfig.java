package com.netease.nis.bugrpt.util;

/**
 * Stand-in for the crash report SDK's settings: how long (ms) a report waits before it is sent.
 */
public class ReportConfig {

    private static final ReportConfig sInstance = new ReportConfig();

    public long delayTime = 0;

    public static ReportConfig getInstance() {
        return sInstance;
    }
}
