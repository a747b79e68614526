package com.netease.androidcrashhandler.request;

/**
 * Stand-in for the crash handler SDK's request callback: hears a request's result.
 */
public interface RequestCallback {
    void onResult(int code, String info);
}
