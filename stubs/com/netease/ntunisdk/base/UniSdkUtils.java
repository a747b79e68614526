package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Stand-in for the UniSDK's helpers: logcat, and the device's IMEI as the telephony service gives
 * it (it needs the phone-state permission).
 */
public class UniSdkUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    @SuppressWarnings("deprecation")
    public static String getMobileIMEI(Activity activity) {
        return ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }
}
