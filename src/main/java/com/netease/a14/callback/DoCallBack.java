/*
 * Callback with two outcomes: a success message string or an error string.
 */
package com.netease.a14.callback;

public interface DoCallBack {
    void onSuccess(String cause);
    void onError(String error);
}
