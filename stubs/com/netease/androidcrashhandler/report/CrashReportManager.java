package com.netease.androidcrashhandler.report;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the crash handler SDK's report manager: keeps each crash zip's upload state, which is
 * "uploaded" once the zip has left the device (its file is gone after the server's answer).
 */
public class CrashReportManager {

    private static final CrashReportManager sInstance = new CrashReportManager();

    private final Map<String, Boolean> mUploaded = new HashMap<String, Boolean>();

    public static CrashReportManager getInstance() {
        return sInstance;
    }

    public synchronized void updateZipUploadState(String zipPath) {
        mUploaded.put(zipPath, !new File(zipPath).exists());
    }

    /**
     * True once the zip was uploaded, false when an answer came but the zip stayed, null before any.
     */
    public synchronized Boolean getZipUploadState(String zipPath) {
        return mUploaded.get(zipPath);
    }
}
