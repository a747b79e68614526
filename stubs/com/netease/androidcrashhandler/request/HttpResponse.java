package com.netease.androidcrashhandler.request;

import java.io.InputStream;

/**
 * Stand-in for the crash handler SDK's HTTP answer: the status code and the body's stream.
 */
public class HttpResponse {

    private final int mCode;
    private final InputStream mInputStream;

    public HttpResponse(int code, InputStream inputStream) {
        mCode = code;
        mInputStream = inputStream;
    }

    public int getCode() {
        return mCode;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }
}
