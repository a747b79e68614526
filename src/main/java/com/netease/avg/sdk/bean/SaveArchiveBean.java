package com.netease.avg.sdk.bean;

/**
 * The answer to the engine's save.
 */
public class SaveArchiveBean {
    private int status;
    private String data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(String data) {
        this.data = data;
    }
}
