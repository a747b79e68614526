/*
 * Receives DownloadTask's main-thread state reports for one file, each with its DownloadInfo; the
 * boolean carries the task's resumable flag.
 */
package com.netease.avg.sdk.download;

import com.netease.avg.sdk.download.storage.model.DownloadInfo;

public interface DownloadCallback {
    public void onStart(DownloadInfo info);

    public void onProgress(DownloadInfo info, boolean isSupportResume);

    public void onPause(DownloadInfo info, boolean isSupportResume);

    public void onError(DownloadInfo info);

    public void onSuccess(DownloadInfo info);
}
