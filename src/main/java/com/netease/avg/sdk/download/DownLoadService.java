package com.netease.avg.sdk.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.netease.avg.sdk.bean.RestartServiceEvent;

/**
 * Holds one GameDownloadManager in a static field so callers can reach it without binding; it
 * exists only from onStart until onDestroy.
 */
public class DownLoadService extends Service {
    private static GameDownloadManager downloadManager;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Can return null before onStart or after onDestroy; callers must check.
     */
    public static GameDownloadManager getDownloadManager() {
        if (downloadManager == null) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new RestartServiceEvent());
        }
        return downloadManager;
    }

    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (downloadManager != null) {
            // Called before the field is cleared, so the manager still exists during the call. The
            // active game goes back to waiting (7) and its downloads stop.
            downloadManager.resumeActiveGame();
        }
        downloadManager = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Repeated starts reuse the existing manager.
        if (downloadManager == null) {
            downloadManager = new GameDownloadManager(this);
        }
        Log.e("start download service", "success");
    }
}
