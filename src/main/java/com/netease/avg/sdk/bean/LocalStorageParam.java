/*
 * Holds one key and its value as Strings, both read-only here; either reads null when absent.
 */
package com.netease.avg.sdk.bean;

/**
 * An engine local storage item.
 */
public class LocalStorageParam {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
