/*
 * Hands the two folders out as strings. The temp path is the static sTempDir, fixed at class load
 * from sRootDir, while the done path is rebuilt from FileUtils' current root and sGroup on each
 * call.
 */
package com.netease.avg.sdk.download.config;

import com.netease.avg.sdk.util.FileUtils;

/**
 * The folders of the game downloads, under the SDK root: partial files in the temp folder
 * (sTempDir, NTAvg.init moves it for app type 2), finished files in the done folder
 * FileUtils.getRootPath() + "game/filedone". Every name for a folder below gives one of these two.
 */
public class DownloadPaths {
    public static final String APP_FOLDER = "game";
    public static String sRootDir = FileUtils.getRootDir();
    /**
     * Built once when the class loads; a later change of the root does not reach it unless it is
     * assigned again.
     */
    public static String sTempDir = sRootDir + "/" + APP_FOLDER + "/filetemp";
    /**
     * The downloads' folder under the root; GameDownloadManager sets "game" before it downloads.
     */
    private static String sGroup = APP_FOLDER;

    public static void setGroup(String group) {
        sGroup = group;
    }

    public static String getTempPath() {
        return sTempDir;
    }

    public static String getTempDir() {
        return getTempPath();
    }

    public static String getDonePath() {
        return FileUtils.getRootPath() + sGroup + "/filedone";
    }

    public static String getTargetDir() {
        return getDonePath();
    }

    public static String getBaseDir() {
        return getDonePath();
    }
}
