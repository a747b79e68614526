/*
 * Callback that delivers a LoginCallbackBean on success or an error string on failure.
 */
package com.netease.a14.callback;

import com.netease.a14.bean.LoginCallbackBean;

/**
 * 功能:登录回调
 */
public interface LoginCallback {
    void onSuccess(LoginCallbackBean loginCallbackBean);
    void onError(String error);
}
