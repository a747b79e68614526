package com.netease.androidcrashhandler.request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Stand-in for the crash handler SDK's request base: a request carries its headers and the callback
 * that hears its result; RequestDispatcher sends it, letting the request write its body
 * (onInterruptHandle) and read the answer (onResponseHandle).
 */
public abstract class BaseRequest implements Callable<Object> {

    private Map<String, String> mHeaders = new HashMap<String, String>();
    private RequestCallback mCallback;

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void setCallback(RequestCallback callback) {
        mCallback = callback;
    }

    public RequestCallback getCallback() {
        return mCallback;
    }

    /**
     * Writes the request body to the connection's output stream.
     */
    public abstract void onInterruptHandle(String url, Object outputStream);

    /**
     * The server's answer, or null when none came.
     */
    public abstract void onResponseHandle(HttpResponse response);
}
