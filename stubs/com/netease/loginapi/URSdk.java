package com.netease.loginapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.URSMailAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the NetEase URS login SDK's URSdk: NetEase mail login against a small account list
 * that a run fills with addAccount. Every answer comes on the main thread to the attached callback:
 * requestInitMobApp answers onSuccess with no result; requestURSLogin answers onSuccess with a
 * URSMailAccount whose token is "urs_token_<account>", or onError with the code 420 for an account
 * not in the list and 460 for a wrong password.
 */
public class URSdk {

    private static final int ERROR_TYPE_SERVER = 1;
    private static final int CODE_NO_ACCOUNT = 420;
    private static final int CODE_WRONG_PASSWORD = 460;

    private static final Map<String, String> sAccounts = new HashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final URSAPICallback mCallback;

    private URSdk(URSAPICallback callback) {
        mCallback = callback;
    }

    /**
     * Keeps the product id and key for NEConfig; the client key has no use here.
     */
    public static void createAPI(Activity activity, String productId, String productKey, String clientKey) {
        NEConfig.sId = productId;
        NEConfig.sKey = productKey;
    }

    public static URSdk attach(URSAPICallback callback) {
        return new URSdk(callback);
    }

    /**
     * Adds a mail account ("name@163.com") with its password, or changes the password of one.
     */
    public static synchronized void addAccount(String account, String password) {
        sAccounts.put(account, password);
    }

    public void requestInitMobApp() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onSuccess(URSAPI.INIT_MOB_APP, null, null);
            }
        });
    }

    public void requestURSLogin(final String account, String password) {
        final String stored;
        synchronized (URSdk.class) {
            stored = sAccounts.get(account);
        }
        final int code = stored == null ? CODE_NO_ACCOUNT : stored.equals(password) ? 0 : CODE_WRONG_PASSWORD;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    mCallback.onSuccess(URSAPI.URS_LOGIN, new URSMailAccount("urs_token_" + account), null);
                } else {
                    mCallback.onError(URSAPI.URS_LOGIN, ERROR_TYPE_SERVER, code, null, null);
                }
            }
        });
    }
}
