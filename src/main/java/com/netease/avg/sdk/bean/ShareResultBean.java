package com.netease.avg.sdk.bean;

/**
 * A share's or ad's result, sent to the engine.
 */
public class ShareResultBean {
    private int result;
    private String id;

    public void setResult(int result) {
        this.result = result;
    }

    public void setId(String id) {
        this.id = id;
    }
}
