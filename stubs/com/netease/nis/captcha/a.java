package com.netease.nis.captcha;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the NetEase Yidun captcha SDK's captcha (obfuscated name `a`, as CaptchaManager calls
 * it): a captcha that every user passes. b() answers the configuration's listener on the main thread
 * with onReady, then onValidate("true", "validate_<captcha id>", ...); c() drops the configuration
 * and any answer not yet given.
 */
public class a {

    private static a sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CaptchaConfiguration mConfiguration;

    private a() {
    }

    public static synchronized a a() {
        if (sInstance == null) {
            sInstance = new a();
        }
        return sInstance;
    }

    public a a(CaptchaConfiguration configuration) {
        mConfiguration = configuration;
        return this;
    }

    /**
     * Shows no captcha dialog; the real SDK waits for the user to solve one before onValidate.
     */
    public void b() {
        final CaptchaCallback listener = mConfiguration.listener;
        final String validate = "validate_" + mConfiguration.captchaId;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
                listener.onValidate("true", validate, "验证成功");
            }
        });
    }

    public void c() {
        mHandler.removeCallbacksAndMessages(null);
        mConfiguration = null;
    }
}
