/*
 * Both login calls carry a requestId and the callback package's LoginCallback2, through which the
 * host reports the outcome; updateToken answers through its TokenCallback.
 */
package com.netease.avg.sdk.listener;

import com.netease.avg.sdk.callback.LoginCallback2;
import com.netease.avg.sdk.callback.TokenCallback;

/**
 * The host's login: asked when the portal session is gone or the engine wants a login, and to
 * refresh the token.
 */
public interface OnShowLoginListener {
    void onShowLogin(String requestId, LoginCallback2 callback);

    void showLogin(String requestId, LoginCallback2 callback);

    void updateToken(TokenCallback callback);
}
