/*
 * Provides one lazily created instance per process that holds the application context, the
 * internal files directory and an HTML path derived from it. Only the first caller's context is
 * used; later calls return the existing instance.
 */
package com.netease.nis.captcha;

import android.content.Context;

import java.io.File;

/**
 * Captcha管理者
 *
 */
public class CaptchaManager2 {

    private static CaptchaManager2 instance;

    private final String filesDirPath;

    // v2 相关字段
    private final String htmlPath;
    /**
     * Name returned by getHtmlFileName; it differs from the "captcha.html" name used in htmlPath.
     */
    private final String htmlFileName = "mobile.v2.11.4.html";

    private Context appContext;

    private CaptchaManager2(Context context) {
        // Keeping the application context means the singleton does not retain the Activity or
        // other context passed in.
        appContext = context.getApplicationContext();
        filesDirPath = appContext.getFilesDir().getAbsolutePath();
        htmlPath = filesDirPath + File.separator + "captcha.html";
    }

    /**
     * Double-checked creation under the class lock; the context argument is ignored once the
     * instance exists.
     */
    public static CaptchaManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (CaptchaManager2.class) {
                if (instance == null) {
                    instance = new CaptchaManager2(context);
                }
            }
        }
        return instance;
    }

    public String getHtmlFileName() {
        return htmlFileName;
    }

}
