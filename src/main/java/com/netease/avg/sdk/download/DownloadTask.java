/*
 * Downloads one file over HTTP into a temp folder on an executor thread, then moves it into the
 * target folder and records it as finished. start() queues a DownloadThread, which reads the
 * stream, updates the volatile byte counters and posts MSG_* codes to a Handler on the main
 * looper. That Handler fans results out to the DownloadCallback map, the TaskListener and NTAvg's
 * listener, so callbacks run on the main thread. stop() and deleteFile() cancel the thread. A null
 * downloadThread marks the task idle and lets start() run it again.
 */
package com.netease.avg.sdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.netease.avg.sdk.NTAvg;
import com.netease.avg.sdk.event.DownloadErrorEvent;
import com.netease.avg.sdk.download.config.DownloadPaths;
import com.netease.avg.sdk.download.storage.DownloadStorage;
import com.netease.avg.sdk.download.storage.model.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadTask {
    /**
     * These codes are only compared in handleMessage, which maps each one to a single notify
     * method.
     */
    private int MSG_START = 0;
    private int MSG_PAUSE = 1;
    private int MSG_PROGRESS = 2;
    private int MSG_ERROR = 3;
    private int MSG_SUCCESS = 4;
    /**
     * Read once when the task is built; every attempt writes info's file name here before
     * moveToTarget renames it into the target folder.
     */
    private final String downloadDir = DownloadPaths.getTempDir();
    /**
     * Does not resume from an offset: it decides whether a failed attempt is retried up to
     * maxRetries or reported at once, and whether a pause keeps the byte count.
     */
    private boolean resumable = false;
    /**
     * Written by the worker thread and read on the main thread by getDownloadInfo; volatile makes
     * the latest values visible across threads.
     */
    private volatile long totalBytes = 0L;
    private volatile long downloadedBytes = 0;
    private String gameId;
    private TaskListener listener;
    private ThreadPoolExecutor executor;
    /**
     * Counts failed attempts; setting it to maxRetries is how each finishing path leaves the run
     * loop.
     */
    private int retryCount = 0;
    private int maxRetries = 3;

    private boolean downloading = false;
    private DownloadStorage storage;
    private DownloadThread downloadThread;

    // 每个任务的状态回调。
    private HashMap<String, DownloadCallback> callbacks;
    public DownloadInfo info;

    /**
     * The counters start from info's stored sizes; if they already match a positive total, run()
     * skips the network and just reports 100%.
     */
    public DownloadTask(Context context, DownloadInfo info, ThreadPoolExecutor executor, String gameId, boolean isSupportResume, boolean autoBackUp) {
        resumable = isSupportResume;
        this.executor = executor;
        this.gameId = gameId;
        totalBytes = info.getTotalSize();
        downloadedBytes = info.getDownloadedSize();
        storage = new DownloadStorage(context);

        callbacks = new HashMap<String, DownloadCallback>();
        this.info = info;

        if (autoBackUp && !"game".equals(gameId)) {
            saveProgress();
        }
    }

    /**
     * Tasks are equal when their infos have the same file name, so collection lookups find a task
     * by file.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o != null && info != null && o instanceof DownloadTask && ((DownloadTask) o).info != null) {
            return ((DownloadTask) o).info.getFileName().equals(info.getFileName());
        } else {
            return false;
        }
    }

    public String getFileName() {
        return info.getFileName();
    }

    public void start() {
        try {
            // A non-null thread means a download is already queued or running, so repeated calls
            // do not start a second one.
            if (downloadThread == null) {
                retryCount = 0;
                downloading = true;
                // Posted before the worker is queued, and the Handler delivers in posting order,
                // so onStart reaches callbacks ahead of any progress.
                messageHandler.sendEmptyMessage(MSG_START);
                downloadThread = new DownloadThread();
                executor.execute(downloadThread);
            }
        } catch (Exception e) {

        }
    }

    public void stop() {
        try {
            if (downloadThread != null) {
                downloading = false;
                downloadThread.cancel();
                // remove only drops a thread still waiting in the executor's queue; a running one
                // stops through cancel's flag, which the read loop checks after each chunk.
                executor.remove(downloadThread);
            }
        } catch (Exception e) {
            Log.e("wwww", e.toString());
        }
    }

    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Void -- 取消下载
     */
    public void deleteFile() {
        if (downloadThread != null) {
            try {
                downloadThread.cancel();
                downloadThread.interrupt();
                if (downloadThread.inputStream != null) {
                    downloadThread.inputStream.close();
                }
            } catch (Exception e) {
            }
            // Clearing the reference lets a later start() create a fresh thread. Only the temp
            // file is removed next; a file already moved to the target folder stays.
            downloadThread = null;
        }
        File file = new File(downloadDir + File.separator + info.getFileName());
        if (file.exists()) {
            file.delete();
        }
    }

    public DownloadInfo getDownloadInfo() {
        // Copies the live byte count into info on every call, so each callback sees the worker's
        // current progress.
        this.info.setDownloadedSize(downloadedBytes);
        return this.info;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    private void saveProgress() {
    }

    /**
     * 子线程进行下载。
     */
    class DownloadThread extends Thread {

        private URL url;
        private HttpURLConnection connection;
        private RandomAccessFile outputFile;
        private InputStream inputStream;

        private int lastPercent = -1;

        private volatile boolean running = true;

        public DownloadThread() {
        }

        @Override
        public void run() {
            // A target file over 10 bytes counts as already downloaded, and success is reported
            // without any request.
            File file = getTargetFile(info.getFileName());
            if (file.exists() && file.length() > 10) {
                messageHandler.sendEmptyMessage(MSG_SUCCESS);
                return;
            }
            // A non-resumable task gets one attempt; a resumable one gets up to maxRetries (3).
            while (retryCount < maxRetries) {
                try {
                    // Transfers unless the counters already hold a complete positive total; that
                    // case goes to the else branch, which only reports completion.
                    if (downloadedBytes != totalBytes || totalBytes <= 0) {
                        url = new URL(info.getUrl());
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(500000);
                        connection.setReadTimeout(1000000);
                        // "identity" asks the server not to compress the body, so Content-Length
                        // matches the bytes written and the completeness check below can compare
                        // them.
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        // Each attempt restarts from zero: the old temp file is deleted and both
                        // counters reset, so a retry downloads the whole file again.
                        if (new File(downloadDir + File.separator + info.getFileName()).exists()) {
                            new File(downloadDir + File.separator + info.getFileName()).delete();
                        }
                        totalBytes = 0;
                        downloadedBytes = 0;
                        prepareFile();
                        inputStream = connection.getInputStream();

                        byte[] buffer = new byte[4096];
                        int readBytes = 0;
                        // running is tested after each read, so cancel() stops the loop within one
                        // 4096-byte chunk.
                        while ((readBytes = inputStream.read(buffer)) != -1 && running) {
                            outputFile.write(buffer, 0, readBytes);

                            downloadedBytes += readBytes;
                            int p;
                            // E.g. total 200000 after 4096 bytes gives p = 409600 / 200000 = 2. A
                            // message goes out only when p rises, so an attempt posts at most
                            // about 101. lastPercent is not reset between attempts, so after a
                            // retry progress resumes only past the earlier peak.
                            p = totalBytes > 0 ? (int) (((100 * downloadedBytes) / totalBytes)) : 0;

                            if (p > lastPercent) {
                                lastPercent = p;
                                messageHandler.sendEmptyMessage(MSG_PROGRESS);
                            }
                        }
                        // Without a length from the server, reading to the end completes the file.
                        if (totalBytes <= 0 && running) {
                            totalBytes = downloadedBytes;
                            info.setTotalSize(totalBytes);
                        }
                        if (downloadedBytes == totalBytes) {
                            // While a game plays (NTAvg.IS_PLAYING) the finished temp file is
                            // discarded and no callback fires; a later start() fetches it again.
                            if (NTAvg.IS_PLAYING) {
                                new File(downloadDir + File.separator + info.getFileName()).delete();
                                downloadThread = null;
                                downloading = false;
                            } else {
                                // Renaming out of the temp folder is the last step; a failed
                                // rename deletes the temp file and reports an error instead of
                                // success.
                                if (moveToTarget()) {
                                    // Only a file that reached its place is recorded as finished.
                                    storage.addFinishedFile(gameId, info.getFileName());
                                    messageHandler.sendEmptyMessage(MSG_SUCCESS);
                                } else {
                                    new File(downloadDir + File.separator + info.getFileName()).delete();
                                    messageHandler.sendEmptyMessage(MSG_ERROR);
                                }
                                downloadThread = null;
                                downloading = false;
                            }
                        } else if (running) {
                            // The server closed the stream early: a failed attempt.
                            throw new IOException("stream ended at " + downloadedBytes + " of " + totalBytes);
                        }
                    } else {
                        // Nothing is fetched and one progress message signals completion;
                        // handleMessage ignores arg1, and notifyProgress reads the counters
                        // instead.
                        downloading = false;
                        Message p = new Message();
                        p.what = MSG_PROGRESS;
                        p.arg1 = 100;
                        messageHandler.sendMessage(p);
                        retryCount = maxRetries;
                        downloadThread = null;
                    }
                    // Reached after a finished, discarded or skipped transfer; capping retryCount
                    // ends the loop without another attempt.
                    retryCount = maxRetries;
                } catch (Exception e) {
                    try {
                        Log.e("SSSSSSSS",e.toString());
                    } catch (Exception e1) {

                    }
                    // A cancelled thread can land here when deleteFile closes its stream mid-read;
                    // cancel() has already posted MSG_PAUSE, so this case only ends the loop.
                    if (running) {
                        if (resumable) {
                            // With maxRetries 3, the first two failures loop back for a fresh
                            // attempt and the third posts MSG_ERROR.
                            retryCount++;
                            if (retryCount >= maxRetries) {
                                if (totalBytes > 0) {
                                    saveProgress();
                                }
                                executor.remove(downloadThread);
                                downloadThread = null;
                                downloading = false;
                                messageHandler.sendEmptyMessage(MSG_ERROR);
                            }

                        } else {
                            // Without resume the byte count is cleared and the error goes out
                            // after the first failure.
                            downloadedBytes = 0;
                            retryCount = maxRetries;
                            downloading = false;
                            downloadThread = null;

                            messageHandler.sendEmptyMessage(MSG_ERROR);
                        }
                    } else {
                        retryCount = maxRetries;
                    }
                    e.printStackTrace();
                } finally {
                    // Streams are closed after every attempt, so a retry opens new ones.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (outputFile != null) {
                            outputFile.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // A stopped thread lets a later start() begin a new one.
            if (!running && downloadThread == this) {
                downloadThread = null;
            }
        }

        /**
         * 通知线程内容控件可以停止执行了。
         */
        public void cancel() {
            // Capping retryCount keeps the catch block from starting another attempt once the read
            // loop notices the flag.
            running = false;
            retryCount = maxRetries;
            if (totalBytes > 0) {
                saveProgress();
            }
            // Posted at once, before the worker has actually stopped reading.
            messageHandler.sendEmptyMessage(MSG_PAUSE);
        }

        /**
         * 远程服务器获取文件长度，设置成本地文件的大小。
         *
         * @throws Exception
         */
        private void prepareFile() throws Exception {
            try {
                // getContentLength gives -1 when unknown; then the temp file starts empty and
                // totalBytes stays 0 until the read ends.
                long len = connection.getContentLength();
                if (len > 0) {
                    // The folder result is not checked here; a missing folder makes the
                    // RandomAccessFile constructor throw, which counts as a failed attempt.
                    createDownloadDir();

                    // setLength reserves the full size up front; writes still begin at offset 0,
                    // where a new RandomAccessFile's pointer starts.
                    outputFile = new RandomAccessFile(downloadDir + File.separator + info.getFileName(), "rwd");
                    outputFile.setLength(len);
                    info.setTotalSize(len);

                    totalBytes = len;
                    if (running) {
                        saveProgress();
                    }
                } else {
                    createDownloadDir();
                    outputFile = new RandomAccessFile(downloadDir + File.separator + info.getFileName(), "rwd");
                }
            } catch (Exception e) {
                throw e;
            }
        }

    }

    /**
     * True when the folder already exists or was just created.
     */
    private boolean createDownloadDir() {
        try {
            File file = new File(downloadDir);
            if (file.exists()) {
                return true;
            }
            if (file.mkdirs()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 收到就状态的监听器。
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so every notify method and callback runs on the UI thread,
        // whichever thread posted the message.
        @Override
        public void handleMessage(Message message) {

            if (message.what == MSG_START) {
                notifyStart();
            } else if (message.what == MSG_PAUSE) {
                notifyPaused();
            } else if (message.what == MSG_PROGRESS) {
                notifyProgress();
            } else if (message.what == MSG_ERROR) {
                notifyError();
                try {
                    Log.e("SSSSSSSS","ERROR"+getDownloadInfo().getUrl());
                    // The game id is parsed as a long for the event; a null or non-numeric id
                    // throws and is only logged.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadErrorEvent(Long.parseLong(info.getGameId())));
                } catch (Exception e) {
                    Log.e("SSSSSSSS","ERROR1");
                }
            } else if (message.what == MSG_SUCCESS) {
                notifySuccess();
            }
        }
    };

    private void notifyStart() {
        if (!callbacks.isEmpty()) {
            for (DownloadCallback callback : callbacks.values()) {
                callback.onStart(getDownloadInfo());
            }
        }
    }

    private void notifyProgress() {

        if (!callbacks.isEmpty()) {
            for (DownloadCallback callback : callbacks.values()) {
                callback.onProgress(getDownloadInfo(), resumable);
            }
        }

    }

    private void notifyPaused() {
        // getDownloadInfo then copies 0 into info, so callbacks of a non-resumable task see no
        // progress kept.
        if (!resumable) {
            downloadedBytes = 0;
        }
        if (!callbacks.isEmpty()) {
            for (DownloadCallback callback : callbacks.values()) {
                callback.onPause(getDownloadInfo(), resumable);
            }
        }
    }

    private void notifyError() {
        try {
            if (!callbacks.isEmpty()) {
                for (DownloadCallback callback : callbacks.values()) {
                    callback.onError(getDownloadInfo());
                }
            }
            // The task listener hears after the callbacks; any exception a listener throws is
            // swallowed here.
            if (listener != null) {
                listener.onError(info.getFileName());
            }
        } catch (Exception e) {

        }
    }


    private void notifySuccess() {
        if (!callbacks.isEmpty()) {
            for (DownloadCallback callback : callbacks.values()) {
                callback.onSuccess(getDownloadInfo());
            }
        }
        // Success is reported in order: callbacks, then NTAvg's global listener with file name and
        // game id, then the task listener.
        if (NTAvg.mOnDataOperateListener != null && info != null) {
            NTAvg.mOnDataOperateListener.onDownloaded(info.getFileName(), info.getGameId());
        }
        if (listener != null) {
            listener.onTaskSuccess(info.getFileName());
        }
    }

    public boolean moveToTarget() {
        // Reads the header from the worker's connection, so this runs inside run() while
        // downloadThread still points at that thread.
        String contentType = downloadThread.connection.getHeaderField("Content-Type");
        // E.g. "bgm.mp3" served as audio/mpeg becomes "bgm.avgmc1", "bgm" becomes "bgm.avgmc1",
        // and "bgm.ogg" keeps its name. A non-audio "img.png" becomes "img", while "a.png" keeps
        // its name because its dot is at index 1 and the cut needs index > 1.
        String targetName = info.getFileName();
        // 音频文件改用 .avgmc1 后缀，其他文件去掉后缀
        if (!TextUtils.isEmpty(contentType) && (contentType.contains("audio/mpeg") || contentType.contains("audio/mpeg3") || contentType.contains("audio/mp3") || contentType.contains("audio/x-mpeg-3") || contentType.contains("audio/x-mpeg"))) {
            if (!info.getFileName().contains(".")) {
                targetName = info.getFileName() + ".avgmc1";
            } else if (info.getFileName().endsWith(".mp3")) {
                targetName = info.getFileName().replace(".mp3", ".avgmc1");
            }
        } else {
            if (info.getFileName().contains(".")) {
                int index = info.getFileName().lastIndexOf(".");
                if (index > 1) {
                    targetName = info.getFileName().substring(0, index);
                }
            }
        }

        File targetFile = new File(DownloadPaths.getTargetDir() + File.separator + targetName);
        // Any earlier copy under the target name is removed before the rename.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        File originFile = new File(downloadDir + File.separator + info.getFileName());

        // 先找到targetPath，创建这里。
        String targetPath = info.getFilePath();
        // The parent folder is cut at the last "/"; a path without "/" makes substring throw, and
        // run() treats that as a failed attempt.
        String targetPathRoot = targetPath.substring(0, targetPath.lastIndexOf("/"));
        File rootFolder = new File(targetPathRoot);
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }
        // renameTo returns false rather than throwing, e.g. when the two folders sit on different
        // filesystems.
        return originFile.renameTo(targetFile);
    }

    /**
     * The finished file of fileName in the target directory under the name moveToTarget gives it:
     * the name itself, the name without its extension, or that with ".avgmc1" for audio.
     */
    public static File getTargetFile(String fileName) {
        // E.g. "a.mp3" tries "a", then "a.avgmc1", and falls back to "a.mp3", which may not exist,
        // so callers test exists(). The index > 1 rule matches moveToTarget, so both derive the
        // same names.
        int index = fileName.lastIndexOf(".");
        String base = index > 1 ? fileName.substring(0, index) : fileName;
        for (String name : new String[]{base, base + ".avgmc1"}) {
            File file = new File(DownloadPaths.getTargetDir() + File.separator + name);
            if (file.exists()) {
                return file;
            }
        }
        return new File(DownloadPaths.getTargetDir() + File.separator + fileName);
    }

    /**
     * Per-task outcome hook keyed by file name, called on the main thread after the
     * DownloadCallback map.
     */
    public interface TaskListener {
        void onTaskSuccess(String taskName);

        void onError(String taskName);
    }

}
