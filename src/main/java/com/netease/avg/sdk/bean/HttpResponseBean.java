/*
 * Gives each of its four fields a getter and a setter, so one instance can be filled in steps and
 * then read back.
 */
package com.netease.avg.sdk.bean;

/**
 * An answer kept whole: its text, HTTP code, message and url.
 */
public class HttpResponseBean {
    private String originalData;
    /**
     * code is an int and reads 0 until setCode is called; 0 is not an HTTP status, so it shows
     * that no code was set.
     */
    private int code;
    private String message;
    private String url;

    public String getOriginalData() {
        return originalData;
    }

    public void setOriginalData(String originalData) {
        this.originalData = originalData;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
