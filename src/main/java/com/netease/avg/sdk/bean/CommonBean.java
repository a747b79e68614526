/*
 * Holds the data of an answer as one String, read by getData and never set in this class.
 */
package com.netease.avg.sdk.bean;

/**
 * An answer whose data is kept as its JSON text.
 */
public class CommonBean {
    private String data;

    public String getData() {
        return data;
    }
}
