/*
 * init stores the application context and screen size once. Every getter then reads NTAvg's static
 * fields or the system services afresh, so operator and network answers reflect the moment of the
 * call. Before init the getters give "" or zero sizes instead of failing, while getIPAddress needs
 * no init at all.
 */
package com.netease.avg.sdk.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.netease.avg.sdk.NTAvg;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's facts that the SDK's requests and reports carry: the client-info header, operator,
 * address and network type.
 */
public class ClientInfoManager {

    private static Context sContext;
    private static int sWidth;
    private static int sHeight;

    public static void init(Context context) {
        // Only the application context is kept, so the static field does not hold on to the
        // activity.
        sContext = context.getApplicationContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sWidth = metrics.widthPixels;
        sHeight = metrics.heightPixels;
    }

    /**
     * The client-info header: JSON of the app's channel and version, the device id and screen size
     * (0 before init) and the OS, e.g. {"appChannel":"manhua","appVersion":"1.0",...}.
     */
    public static String getClientInfo() {
        // A LinkedHashMap keeps insertion order, so the JSON keys always come out in this order.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("appChannel", NTAvg.mAppChannel);
        info.put("appVersion", NTAvg.mVersionCode);
        info.put("sdkVersion", NTAvg.SDKVERSION);
        info.put("deviceId", NTAvg.sDeviceId);
        info.put("deviceWidth", sWidth);
        info.put("deviceHeight", sHeight);
        info.put("osName", "android");
        info.put("osVersion", Build.VERSION.RELEASE);
        return new Gson().toJson(info);
    }

    /**
     * The mobile operator's name, or "" before init or without one.
     */
    public static String getIsp() {
        if (sContext == null) {
            return "";
        }
        TelephonyManager manager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getNetworkOperatorName() == null ? "" : manager.getNetworkOperatorName();
    }

    /**
     * The first IPv4 address of the device that is not the loopback one, or "".
     */
    public static String getIPAddress(Context context) {
        try {
            // Interfaces and addresses are walked in the order the system lists them and the first
            // match wins, so with several networks up that order decides the result.
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while listing ends the search and falls through to "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The active network's type name ("WIFI", "MOBILE", ...), "NONE" without one, or "" before init.
     */
    public static String getNetWork() {
        if (sContext == null) {
            return "";
        }
        NetworkInfo info = ((ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A network that exists but is not connected also gives "NONE".
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }
}
