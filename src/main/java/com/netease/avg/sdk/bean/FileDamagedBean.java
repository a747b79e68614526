/*
 * Holds one url, read by getUrl and never set in this class.
 */
package com.netease.avg.sdk.bean;

/**
 * The engine names a damaged file.
 */
public class FileDamagedBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
