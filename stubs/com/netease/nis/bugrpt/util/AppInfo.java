package com.netease.nis.bugrpt.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the crash report SDK's app info: the app's version name and id as the package
 * manager knows them.
 */
public class AppInfo {

    public String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * The application id, which on Android is the package name.
     */
    public String getAppId(Context context) {
        return context.getPackageName();
    }
}
