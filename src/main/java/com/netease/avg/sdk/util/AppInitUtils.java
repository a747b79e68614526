/*
 * Paths are read at call time, so this must run after the root moves, or the folders land under
 * the old root.
 */
package com.netease.avg.sdk.util;

import android.app.Activity;

import com.netease.avg.sdk.download.config.DownloadPaths;

import java.io.File;

/**
 * Prepares the SDK's storage when NTAvg.init runs: creates the folders that downloads, logs, shares
 * and specially named files go to, under the root that init has chosen.
 */
public class AppInitUtils {

    public static void init(Activity activity) {
        String[] folders = {DownloadPaths.getTempPath(), DownloadPaths.getDonePath(),
                FileUtils.getSpecialNamePath(), FileUtils.getShareImagePath(), FileUtils.getFrameLogDir(),
                FileUtils.getLoadingLogDir(), FileUtils.getCrashLogDir()};
        for (String folder : folders) {
            // mkdirs also makes missing parents; its false result, for existing or failed folders,
            // is ignored.
            new File(folder).mkdirs();
        }
    }
}
