/*
 * Exposes a request through getters only; params and headers are each a single String, not a map.
 */
package com.netease.avg.sdk.bean;

/**
 * An HTTP request the engine asks the SDK to make.
 */
public class HttpParamBean {
    private String url;
    private String method;
    /**
     * timeout is a long and reads 0 when absent.
     */
    private long timeout;
    private String params;
    private String headers;
    /**
     * paramtype is an int and reads 0 when absent.
     */
    private int paramtype;

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getParams() {
        return params;
    }

    public String getHeaders() {
        return headers;
    }

    public int getParamtype() {
        return paramtype;
    }
}
