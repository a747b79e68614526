/*
 * Holds one static Application reference; each init call replaces the previous one.
 */
package com.netease.avg.sdk.manager;

import android.app.Application;

/**
 * Keeps the application for the SDK's image loading; NTAvg.init sets it.
 */
public class NTImageLoadManager {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }
}
