package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the ad SDK's (Pangle/CSJ) entry point: init keeps the app's ad config, and
 * getAdManager gives the manager that makes TTAdNative loaders.
 */
public class TTAdSdk {

    private static TTAdConfig sConfig;
    private static final TTAdManager sAdManager = new TTAdManager();

    /**
     * Only keeps the config, unlike the real init, which starts the SDK.
     */
    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
