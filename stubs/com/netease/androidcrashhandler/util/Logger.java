package com.netease.androidcrashhandler.util;

import android.util.Log;

/**
 * Stand-in for the crash handler SDK's logger: writes to logcat.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
