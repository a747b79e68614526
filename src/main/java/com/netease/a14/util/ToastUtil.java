/*
 * Shows short toasts by posting them to a Handler, using a context stored by init. toast does
 * nothing until init runs. destroy drops pending toasts and clears both fields, so later calls are
 * ignored.
 */
package com.netease.a14.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    private static Context sContext;
    private static Handler mHandler;

    public static void init(Context context) {
        sContext = context;
        // A no-argument Handler binds to the calling thread's Looper, so init must run on a thread
        // that has one.
        mHandler = new Handler();
    }

    public static void destroy() {
        // The catch absorbs the failure raised when destroy runs before init or a second time,
        // because mHandler is then null.
        try {
            sContext = null;
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        } catch (Exception e) {}
    }

    private static class SingletonHolder {
        private static ToastUtil sInstance = new ToastUtil();
    }

    public static ToastUtil getInstance() {
        return SingletonHolder.sInstance;
    }

    private ToastUtil() {

    }

    public void toast(final String message) {
        // Null, empty and one fixed message are dropped.
        if (!TextUtils.isEmpty(message) && !message.equals("参数缺失")) {
            if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {}

                        }
                    });
            }
        }
    }
}
