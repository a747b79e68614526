/*
 * One static switch for all SDK logging: callers go through log, so flipping sEnabled turns every
 * message on or off at once.
 */
package com.netease.avg.sdk.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * The SDK's debug log: non-empty messages go to logcat while sEnabled is on (NTAvg.setLogPrint).
 */
public class LogUtils {

    public static boolean sEnabled = false;

    public static void log(String message) {
        if (sEnabled && !TextUtils.isEmpty(message)) {
            Log.i("avg_sdk", message);
        }
    }
}
