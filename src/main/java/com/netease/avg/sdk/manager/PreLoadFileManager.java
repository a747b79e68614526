/*
 * Holds no state, so stopPreloadGame may be called any number of times, each call adding one log
 * line.
 */
package com.netease.avg.sdk.manager;

import com.netease.avg.sdk.util.LogUtils;

/**
 * The play screen's file preloading beside AvgSdkUtils' own. The code starts no preload of its own
 * here, so stopping one when play ends has nothing to cancel beyond saying so in the SDK log.
 */
public class PreLoadFileManager {

    public static void stopPreloadGame() {
        LogUtils.log("stop preload game");
    }
}
