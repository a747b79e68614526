package com.netease.avg.sdk.util;

import android.os.Environment;

import java.io.File;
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

    /**
     * Crash reports, one JSON file each, waiting for their upload.
     */
    public static String getCrashLogDir() {
        return sRootPath + "log" + File.separator + "crash";
    }

    public static void saveCrashInfo(String json, String name) {
        writeFile(json, new File(getCrashLogDir(), name));
    }

    private static void writeFile(String data, File file) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
