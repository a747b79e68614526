/*
 * Every path is built from sRootPath at call time by plain concatenation, so moving the root moves
 * every folder read afterwards; e.g. root "/sdcard/avg/" gives "/sdcard/avg/log/crash". Writes
 * share one private writeFile that makes parent folders and swallows errors. Reads give "" on
 * failure, and the delete and size helpers walk folders recursively.
 */
package com.netease.avg.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The SDK's folders under one root, and the files written there.
 */
public class FileUtils {

    /**
     * The SDK's root folder, ending in a separator. NTAvg.init moves it for app type 2.
     */
    public static String sRootPath = Environment.getExternalStorageDirectory().getPath() + File.separator
            + "avg" + File.separator;

    public static String getRootPath() {
        return sRootPath;
    }

    /**
     * The root folder without its trailing separator.
     */
    public static String getRootDir() {
        // E.g. "/sdcard/avg/" becomes "/sdcard/avg"; a root assigned without the final separator
        // would lose its last letter.
        return sRootPath.substring(0, sRootPath.length() - 1);
    }

    /**
     * The folder whose "other" subfolder holds files saved by name (readFile/writeFile by name).
     */
    public static String getStorageRoot() {
        return getRootDir();
    }

    /**
     * The game file cache that clearCache empties: downloaded, temporary and specially named files.
     */
    public static String getCacheDir() {
        return sRootPath + "game";
    }

    /**
     * Copies of cached files under the names the engine asks for.
     */
    public static String getSpecialNamePath() {
        return getCacheDir() + File.separator + "special";
    }

    /**
     * Where the share picture is saved; ends with a separator.
     */
    public static String getShareImagePath() {
        return sRootPath + "share" + File.separator;
    }

    /**
     * Crash reports, one JSON file each, waiting for their upload.
     */
    public static String getCrashLogDir() {
        return sRootPath + "log" + File.separator + "crash";
    }

    public static String getCrashLogPath() {
        return getCrashLogDir();
    }

    /**
     * Frame records, one JSON file each, waiting for their upload.
     */
    public static String getFrameLogDir() {
        return sRootPath + "log" + File.separator + "frame";
    }

    public static String getFrameLogPath() {
        return getFrameLogDir();
    }

    /**
     * Loading records, one JSON file each, waiting for their upload.
     */
    public static String getLoadingLogDir() {
        return sRootPath + "log" + File.separator + "loading";
    }

    public static String getLoadingLogPath() {
        return getLoadingLogDir();
    }

    public static void saveLog(String content, String fileName, String dir) {
        // dir is created when missing, because writeFile makes the parent folders.
        writeFile(content, new File(dir, fileName));
    }

    public static void saveCrashInfo(String json, String name) {
        writeFile(json, new File(getCrashLogDir(), name));
    }

    public static void saveCrashLog(String json, String name) {
        saveCrashInfo(json, name);
    }

    public static void clearCrashLogs() {
        // listFiles gives null for a missing folder; the crash folder itself stays.
        File[] files = new File(getCrashLogDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursive(file);
            }
        }
    }

    /**
     * The file's text, or "" when it cannot be read.
     */
    public static String readFile(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from length(). read can return fewer bytes than asked, so the
            // loop keeps filling from the offset until the buffer is full or the stream ends.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int len = in.read(data, read, data.length - read);
                if (len < 0) {
                    break;
                }
                read += len;
            }
            // Only the bytes actually read are decoded; a missing file makes the stream
            // constructor throw, which gives "".
            return new String(data, 0, read, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the file saved by writeFile(data, name).
     */
    public static String readFile(String name) {
        return readFile(getOtherFile(name));
    }

    public static void writeFile(String data, String name) {
        writeFile(data, getOtherFile(name));
    }

    private static File getOtherFile(String name) {
        // A name with slashes lands in a subfolder of other, which writeFile creates.
        return new File(getStorageRoot() + "/other/" + name);
    }

    private static void writeFile(String data, File file) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any earlier content is replaced; on failure the error is only printed and the caller
            // is not told.
            out.write(data.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteRecursive(File file) {
        // listFiles is null for a plain or missing file, so the recursion stops there and only
        // delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // Children go first because File.delete fails on a non-empty folder; its result is
        // ignored.
        file.delete();
    }

    /**
     * The total bytes of the file, or of every file in the folder; 0 when it is missing.
     */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        // A plain file gives its length, a missing one gives 0 from length(), and an empty folder
        // gives 0; e.g. files of 100 and 250 bytes plus a subfolder holding 50 give 400.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }
}
