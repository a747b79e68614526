package com.netease.avg.sdk.bean;

/**
 * A video the engine asks for.
 */
public class VideoUrlBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
