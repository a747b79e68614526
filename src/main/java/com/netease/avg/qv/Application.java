/*
 * Installs a process-wide uncaught-exception handler when the application starts, and enables
 * multidex while the base context is attached, which comes before onCreate. On a crash, the
 * handler builds a text report from the throwable's stack frames and fills a
 * ReportCrashBean.CrashInfosBean with game id, engine type, network and memory details. It then
 * serializes the bean with Gson and passes it to FileUtils.saveCrashInfo. Finally it forwards the
 * crash to the handler that was installed before it, if any. SessionUtil supplies the shared crash
 * settings: whether reporting is on, the time of the last report, the engine type and the crash
 * prefix.
 */
package com.netease.avg.qv;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.netease.avg.sdk.bean.ReportCrashBean;
import com.netease.avg.sdk.manager.ClientInfoManager;
import com.netease.avg.sdk.util.FileUtils;
import com.netease.avg.sdk.util.SessionUtil;
import com.netease.avg.sdk.util.UrlUtils;
import com.netease.ntunisdk.application.NtSdkApplication;
import com.tencent.smtt.sdk.WebView;

import java.util.TimerTask;

public class Application extends NtSdkApplication {

    /**
     * Handler that was installed before this one, captured in onCreate so crashes can be passed on
     * to it; null if none was set.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Game id read from SessionUtil while a crash is handled; when it is 0, no report file is
     * written.
     */
    public static int sGameId = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read before replacing it: reading afterwards would return crashHandler itself, and
        // forwarding would loop back into this handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    // Saves a crash report, then passes the crash on to the previous default handler
    private Thread.UncaughtExceptionHandler crashHandler = new Thread
            .UncaughtExceptionHandler() {
        // Synchronized on this handler instance, so crashes on two threads are handled one after
        // the other and the 10-second check cannot interleave with setLastCrashTime.
        @Override
        public synchronized void uncaughtException(final Thread thread, final Throwable
                throwable) {
            try {
                // The TimerTask is never scheduled; run() is called directly, so the report is
                // built on the crashing thread before the crash is forwarded.
                new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            StringBuilder appBuilder = new StringBuilder("error info");
                            // SessionUtil is initialised with this Application before any of its
                            // getters are read below.
                            SessionUtil.init(Application.this);
                            sGameId = SessionUtil.getGameId();
                            if (SessionUtil.isCrashReportEnabled()) {
                                // no new report within 10 seconds of the previous one
                                if (Math.abs(System.currentTimeMillis() - SessionUtil
                                        .getLastCrashTime()) < 10 * 1000) {
                                    // Returning still runs the finally block, so a throttled crash
                                    // is still forwarded; only the report is skipped. Because of
                                    // Math.abs, a stored time in the future also counts as recent.
                                    return;
                                } else {
                                    // Stored before the report is built, so a failure later in
                                    // this block still suppresses reports for the next 10 seconds.
                                    SessionUtil.setLastCrashTime(System.currentTimeMillis());
                                    // When a cause exists, the header is the outer throwable's
                                    // toString but the frames are the cause's. Otherwise the outer
                                    // throwable's own frames are used. A null throwable leaves
                                    // only "error info".
                                    if (throwable != null && throwable
                                            .getCause() != null && throwable.getCause()
                                            .getStackTrace() != null) {
                                        appBuilder.append(throwable.toString()).append("\n");
                                        for (int i = 0, j = throwable.getCause()
                                                .getStackTrace().length; i < j; i++) {
                                            appBuilder.append(throwable.getCause()
                                                    .getStackTrace()[i]).append("\n");
                                        }
                                    } else if (throwable != null && throwable.getStackTrace()
                                            != null) {
                                        appBuilder.append(throwable.toString()).append("\n");
                                        for (int i = 0, j = throwable.getStackTrace().length;
                                             i < j; i++) {
                                            appBuilder.append(throwable.getStackTrace()[i]).append
                                                    ("\n");
                                        }
                                    }
                                    ReportCrashBean.CrashInfosBean bean = new ReportCrashBean
                                            .CrashInfosBean();
                                    bean.setGameId(sGameId);
                                    bean.setEngineType(SessionUtil.getEngineType());
                                    bean.setIsp(ClientInfoManager.getIsp());
                                    bean.setIp(ClientInfoManager.getIPAddress(Application.this));
                                    bean.setNetwork(ClientInfoManager.getNetWork());
                                    // A positive figure from SessionUtil is preferred; zero or
                                    // negative falls back to UrlUtils. The same value fills both
                                    // used and active memory.
                                    if (SessionUtil.getUsedMemory() > 0) {
                                        bean.setAppUsedMemory(SessionUtil.getUsedMemory());
                                        bean.setActiveMemory(SessionUtil.getUsedMemory());
                                    } else {
                                        bean.setAppUsedMemory(UrlUtils.getAppUsedMemory());
                                        bean.setActiveMemory(UrlUtils.getAppUsedMemory());
                                    }
                                    // Engine type 1 stores the trace as is, only capped; any other
                                    // type wraps it with the crash prefix and a WebView extra
                                    // message.
                                    if (SessionUtil.getEngineType() == 1) {
                                        String append = appBuilder.toString();
                                        // A string of up to 15003 characters is kept whole; one of
                                        // 15004 or more is cut to its first 15000.
                                        if (append.length() > 15003) {
                                            append = append.substring(0, 15000);
                                        }
                                        bean.setAppErrorInfo(append);
                                    } else {
                                        // Resulting layout: prefix, trace (cut to 5000 when over
                                        // 5002), "_", then the extra message if present, then "no
                                        // info_app crash". For example, prefix "P", trace "T" and
                                        // no extra give "PT_no info_app crash".
                                        StringBuilder builder = new StringBuilder(SessionUtil
                                                .getCrashPrefix());
                                        String append = appBuilder.toString();
                                        if (append.length() > 5002) {
                                            append = append.substring(0, 5000);
                                        }
                                        builder.append(append);
                                        String crashExtra = WebView.getCrashExtraMessage
                                                (Application.this);
                                        if (!TextUtils.isEmpty(crashExtra)) {
                                            if (crashExtra.length() > 5002) {
                                                crashExtra = crashExtra.substring(0, 5000);
                                            }
                                            builder.append("_").append(crashExtra).append
                                                    ("no info_app crash");
                                        } else {
                                            builder.append("_").append("no info_app crash");
                                        }
                                        String data = builder.toString();
                                        // The combined string is capped again at 15000, because
                                        // the prefix length is not limited here.
                                        if (data.length() > 15003) {
                                            data = data.substring(0, 15000);
                                        }
                                        bean.setAppErrorInfo(data);
                                    }
                                    bean.setCrashTime(String.valueOf(System.currentTimeMillis()));
                                    bean.setTotalMemorySize(UrlUtils.getTotalMemorySize());
                                    bean.setAvailableMemory(UrlUtils.getAvailableMemory(Application.this));
                                    Gson gson = new Gson();
                                    // With game id 0, the bean only gets an engine-info tag and
                                    // nothing is written. A non-zero id saves the JSON under a
                                    // name made from the current time in milliseconds.
                                    if (sGameId == 0) {
                                        bean.setEngineInfo("no info");
                                    } else {
                                        FileUtils.saveCrashInfo(gson.toJson(bean),
                                                String.valueOf(System.currentTimeMillis()));
                                    }
                                }
                            }
                        } catch (Exception e) {

                        } finally {
                            try {
                                if (defaultHandler != null) {
                                    // Runs after the report is written, so the file exists before
                                    // the previous handler takes over.
                                    defaultHandler.uncaughtException(thread, throwable);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }.run();

            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called in attachBaseContext so that classes in secondary dex files can be loaded before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

}
