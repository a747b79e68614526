/*
 * Builds an error log body through setters alone; notify and errorCode are ints that stay 0 until
 * set, and info is a String that stays null until set.
 */
package com.netease.avg.sdk.bean;

/**
 * Body of the error log.
 */
public class OpenLogParam {
    private int notify;
    private int errorCode;
    private String info;

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
