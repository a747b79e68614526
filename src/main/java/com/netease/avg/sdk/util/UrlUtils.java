package com.netease.avg.sdk.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Small helpers of the SDK: the memory figures its reports carry, in MB.
 */
public class UrlUtils {

    private static final long MB = 1024 * 1024;

    /**
     * Heap that the app uses now.
     */
    public static long getAppUsedMemory() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.totalMemory() - runtime.freeMemory()) / MB;
    }

    /**
     * Heap that the app may use at most.
     */
    public static long getTotalMemorySize() {
        return Runtime.getRuntime().maxMemory() / MB;
    }

    /**
     * Memory that the device has free.
     */
    public static long getAvailableMemory(Context context) {
        if (context == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem / MB;
    }
}
