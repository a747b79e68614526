package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QQ SDK's (Tencent Open) Tencent: QQ login and share without a QQ client. A login
 * answers the listener on the main thread with the openid "qq_openid_<app id>" and the token
 * "qq_token_<app id>". A share is kept in sLastShare and answered as done.
 */
public class Tencent {

    /**
     * Request code of a login's activity result, and the result intent's extra holding its JSON.
     */
    public static final int REQUEST_LOGIN = 11101;
    public static final String KEY_RESPONSE = "key_response";

    /**
     * The params of the latest share, for a run to read.
     */
    public static Bundle sLastShare;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The fragment and scope are ignored and no QQ client is opened, so the login always
     * completes; the real Tencent login asks the user in QQ and can answer onCancel or onError.
     */
    public void login(Fragment fragment, String scope, final IUiListener listener) {
        Map<String, String> answer = new HashMap<>();
        answer.put("openid", "qq_openid_" + mAppId);
        answer.put("access_token", "qq_token_" + mAppId);
        final JSONObject response = new JSONObject(answer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    /**
     * Passes a login's activity result to the listener: the JSON the intent carries, or else a cancel.
     * Returns false for results of other requests.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        String response = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(KEY_RESPONSE) : null;
        if (response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), response));
        }
        return true;
    }

    /**
     * Shares to a QQ friend, or to QZone when QQShare.SHARE_TO_QQ_EXT_INT holds
     * QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Nothing reaches QQ: the activity is ignored and the listener hears onComplete at once,
        // on the calling thread.
        sLastShare = params;
        if (listener != null) {
            listener.onComplete(new JSONObject());
        }
    }
}
