package com.netease.loginapi.expose;

/**
 * Stand-in for the NetEase URS login SDK's URSAPICallback: the answer to a request of URSdk.attach.
 */
public interface URSAPICallback {

    void onSuccess(URSAPI api, Object result, Object tag);

    /**
     * errorType says where the request failed, errorCode why (see URSdk).
     */
    void onError(URSAPI api, int errorType, int errorCode, Object result, Object tag);
}
