/*
 * Downloads every resource file of one game at a time and tracks its progress in the game config
 * records held by DBCacheManager. startGameDownload marks a game active and loads its total config
 * from a cached copy or from the portal API. enqueueGameResources turns that config into image,
 * other-resource and config URL lists, and downloadGameFiles builds DownloadInfo items from them
 * on two threads into the shared pendingItems queue, skipping files already on disk. Up to
 * maxTaskCount DownloadTasks start first; after that, each task that succeeds, or fails while a
 * network is present, pulls the next pending item. onItemFinished counts finished or
 * already-present files into the bean's num and marks the game done near its total, while
 * resetGameStatus and the resume and start-pending methods stop current work and pick which stored
 * game downloads next.
 */
package com.netease.avg.sdk.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.netease.avg.sdk.NTAvg;
import com.netease.avg.sdk.bean.CommonBean;
import com.netease.avg.sdk.bean.GameTotalConfigBean;
import com.netease.avg.sdk.db.entity.GameConfigBean;
import com.netease.avg.sdk.download.config.DownloadPaths;
import com.netease.avg.sdk.download.storage.model.DownloadInfo;
import com.netease.avg.sdk.http.HttpManager;
import com.netease.avg.sdk.http.JsonCallback;
import com.netease.avg.sdk.manager.DBCacheManager;
import com.netease.avg.sdk.util.ActivityUtils;
import com.netease.avg.sdk.util.FileUtils;
import com.netease.avg.sdk.util.NetWorkUtils;
import com.netease.avg.sdk.util.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * pendingItems, taskList and the progress counters are shared by all games, so only one game's
 * items are handled at a time; downloadGameFiles clears the queue and task list before building
 * new items.
 */
public class GameDownloadManager {
    private Context context;
    /**
     * These two flags are set by the two item-builder threads in downloadGameFiles and are read
     * and written under this manager's lock, so exactly one builder sees both set.
     */
    private boolean listTwoDone;
    private boolean listOneDone;

    /**
     * init reads SharedPreferences through context, so context must be non-null here; handler is
     * assigned only after init has run.
     */
    public GameDownloadManager(Context context) {
        this.context = context;
        init();
        handler = new Handler();
    }

    /**
     * Returns the id of the first stored game whose status is 1, or 0 when the list is null or no
     * game has that status; callers treat any value above 0 as a game that is currently
     * downloading.
     */
    public int getActiveGameId() {
        List<GameConfigBean> gameConfigBeanList = DBCacheManager.getInstance().getGameConfigBeanList();
        if (gameConfigBeanList != null) {
            for (GameConfigBean bean : gameConfigBeanList) {
                if (bean != null && bean.getStatus() == 1) {
                    return (int) bean.gameId;
                }
            }
        }
        return 0;
    }

    /**
     * Returns at once and does the database, file and network work on a new thread; listener is
     * called once item building ends or when the config cannot be loaded, not when the downloads
     * finish.
     */
    public void startGameDownload(final int gameId, final int gameVersion, final String gameName,
                                  final String gameCover,
                                  final int clearCache, final FinishListener listener) {
        // The group must be set before any item is built, because addFileItem and buildItemList
        // copy downloadGroup into every DownloadInfo and DownloadPaths uses it too.
        setDownloadGroup("game");
        int activeGameId = getActiveGameId();
        // A game already at status 1 is moved to status 7 first; resetGameStatus stops its tasks
        // and clears pendingItems, so two games never fill the queue together.
        if (activeGameId > 0) {
            Log.e("SSSS2S1", new Gson().toJson(DBCacheManager.getInstance().getGameConfigBeanList()));
            resetGameStatus(activeGameId, 7, null, 0);
        }
        // A fresh pool of 5 threads with a 200000-slot queue; it replaces the one resetGameStatus
        // may have just created, and DownloadTasks built later in startTask are handed this
        // field's current value.
        executor = new ThreadPoolExecutor(
                5,
                5,
                30,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(200000));

        new Thread(new Runnable() {
            @Override
            public void run() {
                GameConfigBean bean = DBCacheManager.getInstance().getGameConfigBean(gameId);
                if (bean == null) {
                    bean = new GameConfigBean();
                }
                // Zero or empty arguments leave the stored field unchanged, so a caller can
                // restart a saved game without knowing all its details.
                if (gameId > 0) {
                    bean.setGameId(gameId);
                }
                if (!TextUtils.isEmpty(gameName)) {
                    bean.setGameName(gameName);
                }
                if (gameVersion > 0) {
                    bean.setGameVersion(gameVersion);
                }
                if (!TextUtils.isEmpty(gameCover)) {
                    bean.setGameCover(gameCover);
                }
                // finishedCount restarts for each game, so onItemFinished only raises num once
                // this run has counted past the value already stored.
                finishedCount = 0;
                bean.setStatus(1);
                // queueIdCounter belongs to this instance and starts at 0, so queue ids grow in
                // the order games are started in this process.
                queueIdCounter++;
                bean.setQueueId(queueIdCounter);
                DBCacheManager.getInstance().updateOneBean(bean, 2, true);
                Log.e("SSSS2S", new Gson().toJson(DBCacheManager.getInstance().getGameConfigBeanList()));

                Gson gson = new Gson();
                // With clearCache 1, the <gameId>_resource file under the storage root's other
                // folder is deleted before the cached config is read.
                if (clearCache == 1) {

                    File srfile = new File(FileUtils.getStorageRoot() + "/other/" + bean.getGameId() + "_resource");

                    if (srfile.exists()) {
                        srfile.delete();
                    }
                }

                Log.e("start game1:", bean.gameName + " :0: " + System.currentTimeMillis());
                // A non-empty cached config skips the network; if it fails to parse,
                // listener.finish is called and nothing is queued.
                String s = FileUtils.readFile(bean.gameId + "_resource");
                if (!TextUtils.isEmpty(s)) {
                    try {
                        GameTotalConfigBean totalConfig = gson.fromJson(s, GameTotalConfigBean.class);
                        enqueueGameResources(bean, totalConfig, listener);
                    } catch (Exception ee) {
                        if (listener != null) {
                            listener.finish();
                        }
                    }
                } else {
                    final GameConfigBean finalBean = bean;
                    // A network failure, an empty response body and a parse error all end in
                    // listener.finish without queuing any item.
                    HttpManager.getInstance().get2("https://portal.example/avg-portal-api/game/" + gameId + "/config/total",
                            null, new JsonCallback<CommonBean>() {
                                @Override
                                public void onFailure(String error) {
                                    if (listener != null) {
                                        listener.finish();
                                    }
                                }

                                @Override
                                public void onResponse(CommonBean t) {
                                    handleConfig(t);
                                }

                                public void handleConfig(final CommonBean commonBean) {
                                    if (commonBean == null || commonBean.getData() == null) {
                                        Log.e("start game1:", "53::" + System.currentTimeMillis());
                                        if (listener != null) {
                                            listener.finish();
                                        }

                                        return;
                                    }
                                    try {
                                        Log.e("start game1:", " :2: " + System.currentTimeMillis());
                                        // The raw data is saved only once it parses, so a response
                                        // that fails to parse is asked for again on the next start.
                                        GameTotalConfigBean totalConfig = gson.fromJson(commonBean.getData()
                                                , GameTotalConfigBean.class);
                                        FileUtils.writeFile(commonBean.getData(), gameId + "_resource");
                                        enqueueGameResources(finalBean, totalConfig, listener);
                                    } catch (Exception error) {
                                        if (listener != null) {
                                            listener.finish();
                                        }
                                    }
                                }
                            });
                }
            }
        }).start();
    }

    /**
     * Returns without calling listener when bean or totalConfig is null. Otherwise it sizes the
     * job in the bean, saves it and hands the three URL lists to downloadGameFiles.
     */
    private void enqueueGameResources(GameConfigBean bean, GameTotalConfigBean totalConfig
            , FinishListener listener) {

        if (bean == null || totalConfig == null) {
            return;
        }

        // Video, setting, audio, cv and font entries go to otherList, which downloadGameFiles
        // treats as resource URLs; image and role entries go to imageList, treated as preview URLs
        // with their query cut off.
        List<String> imageList = new ArrayList<>();
        List<String> otherList = new ArrayList<>();
        if (totalConfig.getResource() != null) {
            if (totalConfig.getResource().getVideo() != null) {
                otherList.addAll(totalConfig.getResource().getVideo());
            }
            if (totalConfig.getResource().getSetting() != null) {
                otherList.addAll(totalConfig.getResource().getSetting());
            }
            if (totalConfig.getResource().getAudio() != null) {
                otherList.addAll(totalConfig.getResource().getAudio());
            }
            if (totalConfig.getResource().getCv() != null) {
                otherList.addAll(totalConfig.getResource().getCv());
            }
            if (totalConfig.getResource().getFontFamilies() != null) {
                otherList.addAll(totalConfig.getResource().getFontFamilies());
            }

            if (totalConfig.getResource().getImage() != null) {
                imageList.addAll(totalConfig.getResource().getImage());
            }
            if (totalConfig.getResource().getRoles() != null) {
                imageList.addAll(totalConfig.getResource().getRoles());
            }
            // Each list is de-duplicated by UrlUtils.distinctUrls, so a URL listed in two
            // categories is downloaded and counted in totalNum only once.
            List<String> otherList2 = UrlUtils.distinctUrls(otherList);
            otherList.clear();
            otherList.addAll(otherList2);
            List<String> imageList2 = UrlUtils.distinctUrls(imageList);
            imageList.clear();
            imageList.addAll(imageList2);
        }

        // The game's base config URL comes first, then one scene config URL per positive scene id;
        // for example scenes [3, 0, 5] give 3 entries in all.
        List<String> configList = new ArrayList<>();
        configList.add(UrlUtils.normalizeUrl("https://portal.example/avg-portal-api/game/" + bean.gameId + "/config"));
        if (totalConfig.getScene() != null) {
            for (int sceneId : totalConfig.getScene()) {
                if (sceneId > 0) {
                    configList.add(UrlUtils.normalizeUrl("https://portal.example/avg-portal-api/game/" + bean.gameId
                            + "/config/scene/" + sceneId));
                }
            }
        }
        Log.e("start game1:", " :3imageList: " + imageList.size());
        Log.e("start game1:", " :3otherList: " + otherList.size());
        Log.e("start game1:", " :3configList: " + configList.size());

        Log.e("start game1:", " :3configList: " + configList.size() + otherList.size() + imageList.size());
        if (totalConfig.getResource() != null) {
            bean.setSize(totalConfig.getResource().getSize());
        }
        // Here totalNum is at least 1 because configList always holds the base config. For example
        // 4 configs, 50 other files and 146 images give a total of 200.
        bean.setTotalNum(configList.size() + otherList.size() + imageList.size());
        DBCacheManager.getInstance().updateOneBean(bean, 0, true);

        // Seeds progressPercent from the stored num so onItemFinished writes only when the whole
        // percent changes; num 30 of 200 gives 15.
        progressPercent = (int) (bean.getNum() * 1f / bean.getTotalNum() * 100);

        Log.e("start game1:", " :3: " + System.currentTimeMillis());

        // download is true, so files already on disk are counted as finished while the item lists
        // are built.
        downloadGameFiles(String.valueOf(bean.gameId),
                imageList, otherList, configList,
                bean.gameVersion, true, false, false, bean, listener);

        Log.e("start game1:", " 6: " + System.currentTimeMillis());
    }

    /**
     * Called once from the constructor; startTask needs executor and item building copies
     * downloadGroup, so both must be set before any download starts.
     */
    private synchronized void init() {
        executor = new ThreadPoolExecutor(
                5,
                5,
                30,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(200000));

        // Removes the first running task whose file name matches the finished one; an exception
        // from the list is swallowed.
        taskCallback = new DownloadTask.TaskListener() {
            @Override
            public void onTaskSuccess(String fileName) {
                try {
                    int len = taskList.size();
                    for (int i = 0; i < len; i++) {
                        DownloadTask task = taskList.get(i);
                        if (task != null && task.getFileName() != null && task.getFileName().equals(fileName)) {
                            taskList.remove(task);
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String fileName) {

            }
        };
        // downloadGroup starts as the stored UserID, or avg_app when none is saved;
        // setDownloadGroup replaces it later.
        prefs = context.getSharedPreferences("UserInfo",
                Context.MODE_PRIVATE);
        downloadGroup = prefs.getString("UserID", "avg_app");
    }

    private ThreadPoolExecutor executor;
    /**
     * Number of tasks started at once when the pending queue is first filled; afterwards one task
     * starts per finished task, which keeps the running count at or under this value.
     */
    private final int maxTaskCount = 5;
    private List<DownloadTask> taskList = Collections.synchronizedList(new ArrayList<DownloadTask>()); // 正在执行的下载任务
    /**
     * FIFO queue of items still to start: builder threads append to it and pollPendingItem takes
     * from the front.
     */
    private List<DownloadInfo> pendingItems = Collections.synchronizedList(new ArrayList<DownloadInfo>());

    private DownloadTask.TaskListener taskCallback = null;

    private SharedPreferences prefs;
    private boolean resumeDownloads = false;
    private String downloadGroup = "game";

    private List<GameConfigBean> gameConfigList = Collections.synchronizedList(new ArrayList<GameConfigBean>());

    private int queueIdCounter = 0;

    /**
     * Changes both the group copied into new DownloadInfo items and the DownloadPaths group, so it
     * has to be called before items are built.
     */
    public void setDownloadGroup(String group) {
        this.downloadGroup = group;
        DownloadPaths.setGroup(group);
    }

    public interface FinishListener {
        void finish();
    }

    /**
     * Last whole percent seen by onItemFinished; writes to the database are skipped while the
     * percent stays the same.
     */
    private int progressPercent = 0;
    private int finishedCount = 0;
    private long lastProgressTime = 0L;

    /**
     * Synchronized on the manager, the same lock the builder threads use for their flags, so
     * counts from builders and task callbacks are applied one at a time. Returns at once for an
     * empty id or while NTAvg.IS_PLAYING is set.
     */
    public synchronized void onItemFinished(int isUrl, final String fileName, String gameId) {
        if (TextUtils.isEmpty(gameId)) {
            return;
        }
        if (NTAvg.IS_PLAYING) {
            return;
        }
        // Long.parseLong throws on a non-numeric id; the callers here pass the game id taken from
        // the bean or from a DownloadInfo.
        final GameConfigBean gameConfigBean = DBCacheManager.getInstance().getGameConfigBean(Long.parseLong(gameId));
        if (gameConfigBean != null) {
            finishedCount++;
            // num rises only after finishedCount passes it. With num stored as 40, the first 40
            // finishes of a new run only move finishedCount, and the 41st raises num to 41.
            if (finishedCount > gameConfigBean.getNum()) {
                gameConfigBean.setNum(gameConfigBean.getNum() + 1);
                Log.e("cache", "finish" + gameConfigBean.getNum() + "::" + gameConfigBean.getTotalNum());
                // Both tests must hold, using integer division. With totalNum 2000, 99% is 1980
                // but fewer than 10 left needs 1991, so num must reach 1991; with totalNum 200 it
                // must reach 198.
                if (gameConfigBean.getNum() >= gameConfigBean.getTotalNum() * 99 / 100 && gameConfigBean.getTotalNum() - gameConfigBean.getNum() < 10) {
                    gameConfigBean.setStatus(2);
                    gameConfigBean.hasNew = 1;
                    DBCacheManager.getInstance().updateOneBean(gameConfigBean, 2, true);
                } else {
                    // num 37 of 200 gives 18. A change inside the one-second window updates
                    // progressPercent but is not saved, so the stored num can lag until a later
                    // percent change is written.
                    int percent = (int) (gameConfigBean.getNum() * 1f / gameConfigBean.getTotalNum() * 100);
                    if (percent != progressPercent) {
                        progressPercent = percent;
                        // 限制进度写库频率，最多每秒一次
                        if (Math.abs(lastProgressTime - System.currentTimeMillis()) > 1000) {
                            lastProgressTime = System.currentTimeMillis();
                            DBCacheManager.getInstance().updateOneBean(gameConfigBean, 2, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the oldest pending item, or returns null when none remain.
     */
    private DownloadInfo pollPendingItem() {
        if (pendingItems != null && pendingItems.size() > 0) {
            return pendingItems.remove(0);
        } else {
            return null;
        }
    }

    private void removeTask(DownloadTask task) {
        try {
            if (taskList != null && taskList.contains(task)) {
                taskList.remove(task);
            }
        } catch (Exception e) {
        }
    }

    private Handler handler;

    private Runnable offlineNotifier = new Runnable() {
        @Override
        public void run() {
            ActivityUtils.getInstance().showNotice("似乎已断开与互联网的连接");
        }
    };


    /**
     * Creates and starts one DownloadTask for the item; its callbacks keep the queue moving by
     * starting the next pending item after this one ends.
     */
    public void startTask(final DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            final String gameId = downloadInfo.getGameId();
            final DownloadTask task = new DownloadTask(context, downloadInfo, executor, gameId,
                    resumeDownloads, true);
            // The task is added to taskList before it starts, so resetGameStatus can stop it and
            // the empty-list checks in the callbacks count it.
            taskList.add(task);
            task.setTaskListener(new DownloadTask.TaskListener() {
                @Override
                public void onTaskSuccess(String fileName) {
                    removeTask(task);
                    onItemFinished(1, fileName, gameId);
                    // The next item starts after 50 ms through a new Handler, which needs a Looper
                    // on the thread running this callback.
                    DownloadInfo downloadInfo = pollPendingItem();
                    if (downloadInfo != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startTask(downloadInfo);
                            }
                        }, 50);
                    } else {
                        // With nothing left to start and no task running, a game still at status 1
                        // whose getBaiFen() exceeds 95 is marked 2 with hasNew 1, even when
                        // onItemFinished's own threshold was not reached.
                        if (taskList != null && taskList.size() == 0) {
                            if (NTAvg.IS_PLAYING) {
                                return;
                            }
                            if (pendingItems != null && pendingItems.size() == 0) {
                                GameConfigBean gameConfigBean = DBCacheManager.getInstance().getGameConfigBean(Long.valueOf(gameId));
                                if (gameConfigBean != null && gameConfigBean.status == 1 && gameConfigBean.getBaiFen() > 95) {
                                    Log.e("game1", "11finish11" + gameConfigBean.gameName);
                                    gameConfigBean.status = 2;
                                    gameConfigBean.hasNew = 1;
                                    DBCacheManager.getInstance().updateOneBean(gameConfigBean, 2, true);
                                }
                            }
                        }
                    }

                }

                @Override
                public void onError(final String fileName) {
                    // 无网络时不处理，等待恢复
                    if (context != null && !NetWorkUtils.getNetWorkType(context).equals(NetWorkUtils.NetWorkType.NONE)) {
                        // With a network, a failed item is counted like a finished one and the
                        // queue moves on, so num can reach the done threshold with some files
                        // missing; without one, the task stays in taskList and no next item
                        // starts.
                        removeTask(task);
                        onItemFinished(1, fileName, gameId);
                        Log.e("error", "ss" + fileName);
                        DownloadInfo downloadInfo = pollPendingItem();
                        if (downloadInfo != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startTask(downloadInfo);
                                }
                            }, 50);
                        }
                        else {
                            if (taskList != null && taskList.size() == 0) {
                                if (NTAvg.IS_PLAYING) {
                                    return;
                                }
                                if (pendingItems != null && pendingItems.size() == 0) {
                                    GameConfigBean gameConfigBean = DBCacheManager.getInstance().getGameConfigBean(Long.valueOf(gameId));
                                    if (gameConfigBean != null && gameConfigBean.status == 1 && gameConfigBean.getBaiFen() > 95) {
                                        Log.e("game2", "11finish11" + gameConfigBean.gameName);
                                        gameConfigBean.status = 2;
                                        gameConfigBean.hasNew = 1;
                                        DBCacheManager.getInstance().updateOneBean(gameConfigBean, 2, true);
                                    }
                                }
                            }
                        }

                    }
                }
            });

            if (resumeDownloads) {
                task.setResumable(true);
            } else {
                task.setResumable(false);
            }
            // An exception from start is swallowed and the task stays in taskList.
            try {
                task.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only fileName is used. It returns -1 if the file exists in the base download dir under the
     * name DownloadTask gives it, otherwise 1. Any existing file counts as present, whatever its size.
     */
    private int checkFileState(String fileName, String tempName, String targetFolder) {
        File localFile = DownloadTask.getTargetFile(fileName);
        if (localFile.exists()) {
            // 本地文件已存在
            return -1;
        } else {
            return 1;
        }
    }


    /**
     * Used for preview URLs whose query the caller has already cut off; the file name is the last
     * path segment of url.
     */
    private void addFileItem(String url, boolean downLoad, String gameId, boolean scaleHeight,
                             List<DownloadInfo> pendingItems, List<String> originUrl) {
        if (!TextUtils.isEmpty(url) && pendingItems != null && originUrl != null) {
            int pos = url.lastIndexOf("/");
            String fileName = url;
            // A URL ending in a slash, or with no slash at all, keeps the whole URL as its file
            // name.
            if (pos != -1 && pos + 1 < url.length()) {
                fileName = url.substring(pos + 1);
            }
            int state = checkFileState(fileName, fileName, null);
            if (state != 1) {
                // An existing file counts as finished only when downLoad is true; otherwise it is
                // skipped without being counted.
                if (downLoad) {
                    onItemFinished(0, fileName, gameId);
                }
            } else {
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setGameId(gameId);
                downloadInfo.setGroup(downloadGroup);
                downloadInfo.setTotalSize(0);
                downloadInfo.setDownloadedSize(0);
                downloadInfo.setFileName(fileName);
                downloadInfo.setTempName(fileName);
                // scaleHeight adds a fixed image query to the download URL only; the file name
                // stays the plain last segment.
                if (scaleHeight) {
                    downloadInfo.setUrl(url + "?fop=imageView/2/w/9999/q/50");
                } else {
                    downloadInfo.setUrl(url);
                }
                // folder is null here, so every file path is placed directly under
                // DownloadPaths.getBaseDir().
                String folder = null;
                if (folder != null) {
                    downloadInfo.setFilePath(folder + File.separator + fileName);
                } else {
                    downloadInfo.setFilePath(DownloadPaths.getBaseDir() + File.separator + fileName);
                }
                pendingItems.add(downloadInfo);
            }

        }
    }

    /**
     * Returns with listener.finish when the id, any list or bean is missing. Otherwise it clears
     * the queue, builds items on two threads and calls listener once both builders are done,
     * before the downloads themselves finish.
     */
    public void downloadGameFiles(String gameId, List<String> previewUrl, List<String> resourceUrls, List<String> configUrls,
                                  int version, boolean download, boolean isMissionMedia, boolean hasNetwork,
                                  GameConfigBean bean, final FinishListener listener) {
        if (TextUtils.isEmpty(gameId) || previewUrl == null || resourceUrls == null || configUrls == null
                || bean == null) {
            if (listener != null) {
                listener.finish();
            }
            return;
        }
        final List<String> originUrl = new ArrayList<>();
        Log.e("start game1:", " :5: " + System.currentTimeMillis());
        final List<String> imageList1 = new ArrayList<>();
        final List<String> imageList2 = new ArrayList<>();
        final List<String> resourceUrl1 = new ArrayList<>();
        final List<String> resourceUrl2 = new ArrayList<>();
        // configUrl2 stays empty, so every config URL is built by the first thread.
        final List<String> configUrl2 = new ArrayList<>();
        // 资源较多时拆成两半，分两个线程生成下载项
        if (previewUrl.size() > 100) {
            // For example 201 preview URLs split into 100 for the first thread and 101 for the
            // second.
            int num = previewUrl.size() / 2;
            imageList1.addAll(previewUrl.subList(0, num));
            imageList2.addAll(previewUrl.subList(num, previewUrl.size()));

        } else {
            imageList1.addAll(previewUrl);
        }
        if (configUrls.size() > 100) {
            int num = resourceUrls.size() / 2;
            resourceUrl1.addAll(resourceUrls.subList(0, num));
            resourceUrl2.addAll(resourceUrls.subList(num, resourceUrls.size()));

        } else {
            resourceUrl1.addAll(resourceUrls);
        }
        // Clearing drops queued items and task references from any earlier game; the running tasks
        // themselves are stopped only by resetGameStatus.
        pendingItems.clear();
        taskList.clear();
        // Both flags are reset before either builder starts, so a new run cannot see the previous
        // run's flags as done.
        listOneDone = false;
        listTwoDone = false;
        Log.e("start game1:", " :5: " + (imageList1.size() + imageList2.size() +
                +resourceUrl1.size() + resourceUrl2.size()
                + configUrl2.size() + configUrls.size()));
        Log.e("start game1:", " :5: " + System.currentTimeMillis());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<DownloadInfo> newList = buildItemList(gameId, imageList1, resourceUrl1, configUrls,
                        version, download, isMissionMedia, originUrl, bean);
                // addAll on the synchronized list takes its lock once, so the two builders'
                // batches are appended whole, in whichever order the threads finish.
                pendingItems.addAll(newList);
                // Each builder marks itself done and checks the other's flag under one lock, so
                // only the second to finish sees both done. It starts up to maxTaskCount tasks;
                // after that, tasks are started one at a time from task callbacks.
                boolean otherDone;
                synchronized (GameDownloadManager.this) {
                    listOneDone = true;
                    otherDone = listTwoDone;
                }
                Log.e("start game1:", " :6: " + System.currentTimeMillis());
                if (otherDone && pendingItems != null && pendingItems.size() > 0) {
                    Log.e("start game1:", " :6: " + System.currentTimeMillis());
                    Log.e("start game1:", " :6: " + pendingItems.size());
                    for (int i = 0; i < maxTaskCount; i++) {
                        DownloadInfo downloadInfo = pollPendingItem();
                        if (downloadInfo != null) {
                            startTask(downloadInfo);
                        }
                    }
                }
                // Whichever builder finishes second calls listener, once per downloadGameFiles
                // call, even when every file was already on disk.
                if (otherDone) {
                    if (listener != null) {
                        listener.finish();
                    }
                }
            }
        }).start();
        // Works like the first builder, but with the second halves of the image and resource lists
        // and no config URLs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<DownloadInfo> newList1 = buildItemList(gameId, imageList2, resourceUrl2, configUrl2,
                        version, download, isMissionMedia, originUrl, bean);
                pendingItems.addAll(newList1);
                boolean otherDone;
                synchronized (GameDownloadManager.this) {
                    listTwoDone = true;
                    otherDone = listOneDone;
                }
                Log.e("start game1:", " :7: " + System.currentTimeMillis());
                if (otherDone && pendingItems != null && pendingItems.size() > 0) {
                    Log.e("start game1:", " :6: " + System.currentTimeMillis());
                    Log.e("start game1:", " :6: " + pendingItems.size());
                    for (int i = 0; i < maxTaskCount; i++) {
                        DownloadInfo downloadInfo = pollPendingItem();
                        if (downloadInfo != null) {
                            startTask(downloadInfo);
                        }
                    }
                }
                if (otherDone) {
                    if (listener != null) {
                        listener.finish();
                    }
                }
            }
        }).start();

    }

    /**
     * activeGameId is read before any status changes, so a game already at status 1 that stays
     * first in the list is not restarted.
     */
    public void resumeAllGames(final FinishListener listener) {
        List<GameConfigBean> gameList = null;
        if (NTAvg.mOnDataOperateListener != null) {
            gameList = NTAvg.mOnDataOperateListener.getGameConfigList();
        }
        int activeGameId = getActiveGameId();
        if (gameList != null && gameList.size() > 0) {
            GameConfigBean activeGame = null;
            for (int i = 0; i < gameList.size(); i++) {
                GameConfigBean bean = gameList.get(i);
                // Games at status 2 are left alone; among the rest, the first in list order
                // becomes 1 and every later one becomes 7, and each is saved.
                if (bean != null && bean.status != 2) {
                    if (activeGame == null) {
                        bean.setStatus(1);
                        activeGame = bean;
                    } else {
                        bean.setStatus(7);
                    }

                    DBCacheManager.getInstance().updateOneBean(bean, 2, true);
                }
            }

            if (activeGame != null) {
                // Only a different game is restarted; startGameDownload then moves the currently
                // active one to status 7 and stops its tasks.
                if (activeGame.gameId != activeGameId) {
                    startGameDownload((int) activeGame.gameId,
                            activeGame.getGameVersion(), activeGame.gameName,
                            activeGame.getGameCover(), 0, listener);
                } else {
                    if (listener != null) {
                        listener.finish();
                    }
                }
            } else {
                if (listener != null) {
                    listener.finish();
                }
            }
        } else {
            if (listener != null) {
                listener.finish();
            }
        }

    }


    /**
     * Starts the first status-7 game in the listener's list order and passes listener on; with no
     * such game, or no list, listener is called at once.
     */
    public void startFirstPendingGame(final FinishListener listener) {
        List<GameConfigBean> gameList = null;
        if (NTAvg.mOnDataOperateListener != null) {
            gameList = NTAvg.mOnDataOperateListener.getGameConfigList();
        }
        if (gameList != null) {
            boolean hasGame = false;
            for (GameConfigBean bean : gameList) {
                if (bean != null && bean.getStatus() == 7) {
                    startGameDownload((int) bean.gameId,
                            bean.getGameVersion(), bean.gameName, bean.getGameCover(),
                            0, listener);
                    hasGame = true;
                    break;
                }
            }
            if (!hasGame && listener != null) {
                listener.finish();
            }
        } else {
            if (listener != null) {
                listener.finish();
            }
        }
    }

    /**
     * Stops all current download work whatever gameId is: the pool is replaced, the pending queue
     * cleared and every running task stopped with its file deleted; after that only gameId's
     * status is saved.
     */
    public void resetGameStatus(int gameId, int status, final FinishListener listener, int startGame) {

        // shutdownNow returns the queued tasks and stops the pool for good, so a new one replaces
        // it for the tasks started later.
        List<Runnable> notExecTask = executor.shutdownNow();
        if (notExecTask.size() > 0) {
            for (Runnable runnable : notExecTask) {
                executor.remove(runnable);
            }
        }
        executor = new ThreadPoolExecutor(5, 5, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(200000));

        pendingItems.clear();
        // Iterating a synchronized list needs its lock held by hand; this loop stops tasks but
        // does not remove them from taskList.
        synchronized (taskList) {
            for (DownloadTask task : taskList) {
                task.stop();
                task.deleteFile();
            }
        }

        GameConfigBean configBean = DBCacheManager.getInstance().getGameConfigBean(gameId);
        if (configBean != null) {
            configBean.setStatus(status);
            if (status == 4) {
                configBean.setQueueId(0);
            }
            DBCacheManager.getInstance().updateOneBean(configBean, 2, true);
        }
        Log.e("SSSS1S", new Gson().toJson(DBCacheManager.getInstance().getGameConfigBeanList()));

        // Status 4 also hands the queue on: the first status-7 game in getGameConfigBeanList order
        // starts and receives listener; any other status just calls listener.
        if (status == 4) {
            boolean hasGame = false;
            List<GameConfigBean> gameList = DBCacheManager.getInstance().getGameConfigBeanList();
            if (gameList != null) {
                for (GameConfigBean bean : gameList) {
                    if (bean != null && bean.getStatus() == 7) {
                        startGameDownload((int) bean.gameId, bean.getGameVersion(),
                                bean.gameName, bean.getGameCover(), 0, listener);
                        hasGame = true;
                        break;
                    }
                }
                if (!hasGame && listener != null) {
                    listener.finish();
                }
            } else {
                if (listener != null) {
                    listener.finish();
                }
            }
        } else {
            if (listener != null) {
                listener.finish();
            }
        }
    }

    /**
     * Moves the active game, if there is one, back to status 7 through resetGameStatus, which also
     * stops its running tasks.
     */
    public void resumeActiveGame() {
        int gameId = DownLoadService.getDownloadManager().getActiveGameId();
        if (gameId > 0) {
            resetGameStatus(gameId, 7, null, 0);
        }
    }

    /**
     * Turns the URL lists into DownloadInfo items for files not yet on disk, in the order
     * resources, configs, previews. Files already present are counted through onItemFinished when
     * downLoad is true, and the local pendingItems list, not the field, is returned.
     */
    private List<DownloadInfo> buildItemList(String gameId,
                                             List<String> previewUrl,
                                             List<String> resourceUrls,
                                             List<String> configUrls,
                                             int version,
                                             boolean downLoad,
                                             boolean isMissionMedia,
                                             List<String> originUrl, GameConfigBean bean) {
        List<DownloadInfo> pendingItems = new ArrayList<>();
        // The callers here pass a new list, so the null result is reached only by other callers.
        if (originUrl == null) {
            return null;
        }
        for (int i = 0; i < resourceUrls.size(); i++) {
            String url = resourceUrls.get(i);
            // URLs with an imageView/4 query are cropped images whose file name is built from the
            // x and y values.
            if (!TextUtils.isEmpty(url) && url.contains("?fop=imageView/4/")) {
                // 裁剪图片：文件名由原文件名加 x、y 参数组成
                String fileName = "error";
                String url1 = resourceUrls.get(i);
                try {
                    // For example ".../a.png?fop=imageView/4/x/10/y/20/w/300" gives the file name
                    // a.png_10_20.
                    int pos = url1.lastIndexOf("?");
                    String tmp = url1.substring(pos);
                    url1 = url1.substring(0, pos);
                    pos = url1.lastIndexOf("/");
                    if (pos > 1) {
                        fileName = url1.substring(pos + 1) + "_" + tmp.substring(tmp.indexOf("x/") + 2,
                                tmp.indexOf("/y")) + "_" + tmp.substring(tmp.indexOf("y/") + 2,
                                tmp.indexOf("/w"));
                    }
                } catch (Exception e) {

                }
                // When parsing throws or finds no slash past index 1, the name stays "error", and
                // every such item is checked and stored under that one name.
                int state = checkFileState(fileName, fileName, null);
                if (state != 1) {
                    if (downLoad) {
                        onItemFinished(0, fileName, gameId);
                    }
                } else {
                    DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.setGameId(gameId);
                    downloadInfo.setGroup(downloadGroup);
                    downloadInfo.setTotalSize(0);
                    downloadInfo.setDownloadedSize(0);
                    downloadInfo.setFileName(fileName);
                    downloadInfo.setTempName(fileName);
                    // The download keeps the full URL with its crop query; only the file name is
                    // derived.
                    downloadInfo.setUrl(resourceUrls.get(i));
                    String folder = null;
                    if (folder != null) {
                        downloadInfo.setFilePath(folder + File.separator + fileName);
                    } else {
                        downloadInfo.setFilePath(DownloadPaths.getBaseDir() + File.separator + fileName);
                    }
                    pendingItems.add(downloadInfo);
                }
            } else {
                // An empty resource URL ends the loop, so entries after it in this list are
                // skipped.
                if (TextUtils.isEmpty(url)) {
                    break;
                }
                try {
                    // The query is cut only to take the file name; the item below still downloads
                    // the full original URL.
                    int pos = url.lastIndexOf("?");
                    if (pos > 2) {
                        url = url.substring(0, pos);
                    }
                } catch (Exception e) {

                }
                String fileName = url;
                int pos = url.lastIndexOf("/");
                if (pos != -1 && pos + 1 < url.length()) {
                    fileName = url.substring(pos + 1);
                }
                int state = checkFileState(fileName, fileName, null);
                if (state != 1) {
                    if (downLoad) {
                        onItemFinished(0, fileName, gameId);
                    }
                } else {
                    DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.setGameId(gameId);
                    downloadInfo.setGroup(downloadGroup);
                    downloadInfo.setTotalSize(0);
                    downloadInfo.setDownloadedSize(0);
                    downloadInfo.setFileName(fileName);
                    downloadInfo.setTempName(fileName);
                    downloadInfo.setUrl(resourceUrls.get(i));
                    String folder = null;
                    if (folder != null) {
                        downloadInfo.setFilePath(folder + File.separator + fileName);
                    } else {
                        downloadInfo.setFilePath(DownloadPaths.getBaseDir() + File.separator + fileName);
                    }
                    pendingItems.add(downloadInfo);
                }
            }
        }
        for (int i = 0; i < configUrls.size(); i++) {
            String url = configUrls.get(i);
            if (TextUtils.isEmpty(url)) {
                break;
            }
            String fileName = "error";
            String tmp1 = configUrls.get(i);
            // For example gameId 12, version 3 and a URL ending in /scene/5 give scene_12_5_3, so
            // each version of a scene is stored under its own name.
            if (url.contains("scene")) {
                try {
                    int pos = url.lastIndexOf("?");
                    if (pos > 1) {
                        url = url.substring(0, pos);
                    }
                    pos = url.lastIndexOf("/");
                    if (pos != -1 && pos + 1 < tmp1.length()) {
                        try {
                            tmp1 = url.substring(pos + 1);
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {

                }
                fileName = "scene_" + gameId + "_" + tmp1 + "_" + version;
            } else {
                // Every non-scene config URL maps to config_<gameId>_<version>, for example
                // config_12_3, so a new version gets a new name and is fetched again.
                fileName = "config_" + gameId + "_" + version;
            }
            int state = checkFileState(fileName, fileName, null);
            if (state != 1) {
                if (downLoad) {
                    onItemFinished(0, fileName, gameId);
                }
            } else {
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setGameId(gameId);
                downloadInfo.setGroup(downloadGroup);
                downloadInfo.setTotalSize(0);
                downloadInfo.setDownloadedSize(0);
                downloadInfo.setFileName(fileName);
                downloadInfo.setTempName(fileName);
                // For scene URLs this is the URL with its query removed; other config URLs
                // download unchanged.
                downloadInfo.setUrl(url);
                String folder = null;
                if (folder != null) {
                    downloadInfo.setFilePath(folder + File.separator + fileName);
                } else {
                    downloadInfo.setFilePath(DownloadPaths.getBaseDir() + File.separator + fileName);
                }
                pendingItems.add(downloadInfo);
            }
        }
        for (int i = 0; i < previewUrl.size(); i++) {
            String url = previewUrl.get(i);
            if (TextUtils.isEmpty(url)) {
                break;
            }
            // The query, if any, is cut before addFileItem, and a query containing jpg sets
            // scaleHeight; a URL with no query past index 1 is passed through whole.
            int pos = previewUrl.get(i).lastIndexOf("?");
            if (pos > 1) {
                String url1 = previewUrl.get(i).substring(0, pos);
                String tmp = previewUrl.get(i).substring(pos);
                boolean scaleHeight = false;
                if (!TextUtils.isEmpty(tmp) && tmp.contains("jpg")) {
                    scaleHeight = true;
                }
                addFileItem(url1, downLoad, gameId, scaleHeight, pendingItems, originUrl);
            } else {
                addFileItem(url, downLoad, gameId, false, pendingItems, originUrl);
            }
        }
        // The caller appends this list to the shared pendingItems queue and starts tasks from it.
        return pendingItems;
    }
}
