/*
 * Sorts the device's current connection into four kinds. When a caller passes no context, it falls
 * back to the application context that init saved. init and getNetWorkType share only sContext, so
 * init must have run before context-free calls can see anything but NONE.
 */
package com.netease.avg.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on now, from ConnectivityManager.
 */
public class NetWorkUtils {

    public enum NetWorkType {
        NONE, WIFI, MOBILE, OTHER
    }

    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not hold on to a screen; it is null until init runs.
     */
    private static Context sContext;

    /**
     * Keeps the application context for calls that pass no context, such as playFinish after unInit.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * NONE without a connected network, and also when neither context nor init gives a context.
     */
    public static NetWorkType getNetWorkType(Context context) {
        Context ctx = context != null ? context : sContext;
        if (ctx == null) {
            return NetWorkType.NONE;
        }
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetWorkType.NONE;
        }
        // Only the type of the active network is read: WIFI and MOBILE map directly, and any other
        // connected type, such as Ethernet or Bluetooth, becomes OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetWorkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetWorkType.MOBILE;
            default:
                return NetWorkType.OTHER;
        }
    }
}
