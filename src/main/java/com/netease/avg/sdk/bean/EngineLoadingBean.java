/*
 * Exposes a loading report through getters only.
 */
package com.netease.avg.sdk.bean;

/**
 * The engine's loading report.
 */
public class EngineLoadingBean {
    private String location;
    private String info;
    /**
     * Both times are longs that default to 0, so endTime minus startTime means something only when
     * both were filled.
     */
    private long startTime;
    private long endTime;

    public String getLocation() {
        return location;
    }

    public String getInfo() {
        return info;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
