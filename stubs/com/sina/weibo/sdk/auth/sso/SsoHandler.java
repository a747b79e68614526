package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

/**
 * Stand-in for the Weibo SDK's SsoHandler: Weibo login without a Weibo client. authorize answers the
 * listener on the main thread with the uid "wb_uid_<app key>" and the token "wb_token_<app key>",
 * the app key being that of the latest AuthInfo.
 */
public class SsoHandler {

    /**
     * Request code of a login's activity result, and the result intent's extras.
     */
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    public static final String KEY_UID = "uid";
    public static final String KEY_TOKEN = "access_token";

    private WbAuthListener mListener;

    public SsoHandler(Activity activity) {
    }

    /**
     * Nothing is opened and the login always succeeds, never calling cancel or onFailure; the real
     * SsoHandler asks the user in the Weibo client or a web page.
     */
    public void authorize(final WbAuthListener listener) {
        mListener = listener;
        final Oauth2AccessToken token = new Oauth2AccessToken("wb_uid_" + AuthInfo.getAppKey(),
                "wb_token_" + AuthInfo.getAppKey());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(token);
            }
        });
    }

    /**
     * Passes a login's activity result to the listener of the last authorize: the uid and token the
     * intent carries, or else a cancel. Results of other requests are left alone.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            mListener.cancel();
            return;
        }
        mListener.onSuccess(new Oauth2AccessToken(data.getStringExtra(KEY_UID), data.getStringExtra(KEY_TOKEN)));
    }
}
