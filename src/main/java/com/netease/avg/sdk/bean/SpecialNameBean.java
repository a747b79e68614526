package com.netease.avg.sdk.bean;

/**
 * A cached file the engine wants under a name of its own.
 */
public class SpecialNameBean {
    private String url;
    private String name;

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
