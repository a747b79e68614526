package com.netease.avg.sdk.db.entity;

/**
 * One engine localStorage entry; LocalStorageFileUtils keeps it as JSON in a file named by key.
 */
public class LocalStorageBean {
    private String key;
    private String value;

    public LocalStorageBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
