/*
 * Connects a game engine to the Android host app through static methods and shared static state.
 * The engine sends commands to cpp2SDKWithCmdHandler as a name, a request id and JSON params. That
 * method runs a handler and replies through callBackToNative, which passes a JSON envelope of
 * state code and response to AVGHelper.SDK2CppCommendApi. File URLs become DownloadTask jobs that
 * download into a temp folder and are renamed into a done folder; other requests go through
 * HttpManager, and scene and config bodies are cached as files. A TimeoutRunnable on the shared
 * Handler replies with a failure if no answer came first. init creates the Handler, Gson, pools
 * and archive DAO that most other methods use, so it must run first.
 */
package com.netease.avg.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.netease.avg.sdk.bean.A13PayParamBean;
import com.netease.avg.sdk.bean.ADSdkExtraBean;
import com.netease.avg.sdk.bean.AdSdkBean;
import com.netease.avg.sdk.bean.AdShowResponseBean;
import com.netease.avg.sdk.bean.AvgHttpCallBackBean;
import com.netease.avg.sdk.bean.EngienAppInfoBean;
import com.netease.avg.sdk.bean.EngineLoadingBean;
import com.netease.avg.sdk.bean.FileDamagedBean;
import com.netease.avg.sdk.bean.GameFrameBean;
import com.netease.avg.sdk.bean.GetSaveInfoBean;
import com.netease.avg.sdk.bean.HttpParamBean;
import com.netease.avg.sdk.bean.HttpResponseBean;
import com.netease.avg.sdk.bean.LeftSlideBackBean;
import com.netease.avg.sdk.bean.LocalStorageParam;
import com.netease.avg.sdk.bean.NativePreloadBean;
import com.netease.avg.sdk.bean.OrderStatusBean;
import com.netease.avg.sdk.bean.PayMethodBean;
import com.netease.avg.sdk.bean.PlayGameLogBean;
import com.netease.avg.sdk.bean.ReportCrashBean;
import com.netease.avg.sdk.bean.ReportFrameBean;
import com.netease.avg.sdk.bean.ReportLoadingBean;
import com.netease.avg.sdk.bean.SDKLoginBean;
import com.netease.avg.sdk.bean.SaveArchiveBean;
import com.netease.avg.sdk.bean.SavePlayRecordBean;
import com.netease.avg.sdk.bean.ServiceAavailableBean;
import com.netease.avg.sdk.bean.ShareInfoBean;
import com.netease.avg.sdk.bean.ShareParamBean;
import com.netease.avg.sdk.bean.ShareResultBean;
import com.netease.avg.sdk.bean.SpecialNameBean;
import com.netease.avg.sdk.bean.VideoUrlBean;
import com.netease.avg.sdk.callback.DataCopyCallback;
import com.netease.avg.sdk.callback.LoginCallback2;
import com.netease.avg.sdk.callback.TokenCallback;
import com.netease.avg.sdk.db.ArchiveDaoUtil;
import com.netease.avg.sdk.db.LocalStorageFileUtils;
import com.netease.avg.sdk.db.entity.ArchiveDataBean;
import com.netease.avg.sdk.db.entity.LocalStorageBean;
import com.netease.avg.sdk.download.config.DownloadPaths;
import com.netease.avg.sdk.event.AdCreditEvent;
import com.netease.avg.sdk.event.AdShowResultEvent;
import com.netease.avg.sdk.event.AdStartEvent;
import com.netease.avg.sdk.event.CloseCocosEvent;
import com.netease.avg.sdk.event.ExitGameEvent;
import com.netease.avg.sdk.event.GameLoadedEvent;
import com.netease.avg.sdk.event.LoginResultEvent;
import com.netease.avg.sdk.event.OpenAppStoreEvent;
import com.netease.avg.sdk.event.PayFinishEvent;
import com.netease.avg.sdk.event.PlatformMenuEvent;
import com.netease.avg.sdk.event.ServiceStopEvent;
import com.netease.avg.sdk.event.ShareRequestEvent;
import com.netease.avg.sdk.event.ShareResultEvent;
import com.netease.avg.sdk.http.HttpManager;
import com.netease.avg.sdk.http.JsonCallback;
import com.netease.avg.sdk.manager.A13LogManager;
import com.netease.avg.sdk.manager.ClientInfoManager;
import com.netease.avg.sdk.util.ActivityUtils;
import com.netease.avg.sdk.util.AdConfig;
import com.netease.avg.sdk.util.ArchiveUtils;
import com.netease.avg.sdk.util.FileUtils;
import com.netease.avg.sdk.util.H5StorageLoader;
import com.netease.avg.sdk.util.NetWorkUtils;
import com.netease.avg.sdk.util.PriorityTaskPool;
import com.netease.avg.sdk.util.SessionUtil;
import com.netease.avg.sdk.util.UrlUtils;
import com.netease.avg.sdk.util.X5StorageLoader;
import com.netease.avg.sdk.view.GameShareView;
import com.netease.avg.sdk.view.LoadingDialog;
import com.netease.avg.sdk.view.ShareDialog;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.AVGHelper;
import org.greenrobot.eventbus.EventBus;

/**
 * Every member is static, and the nested task classes read the outer static fields directly. So
 * each method sees the same game id, version, folder paths, pools and Handler, and a later call to
 * init or initGameInfo changes them for every caller at once.
 */
public class AvgSdkUtils {

    /**
     * The share dialog is held in a static field so that the click listener built inside
     * shareGameImg can dismiss whichever dialog is showing. shareGameImg replaces it each time the
     * share image is rebuilt.
     */
    public static ShareDialog sDialog;
    /**
     * Created in init from the activity. The archive methods below use it only when no
     * NTAvg.mOnDataOperateListener is set; when the host sets that listener, this DAO is not used
     * for saves or reads.
     */
    private static ArchiveDaoUtil mArchiveDaoUtil;


    /**
     * Set by initGameInfo. It goes into frame, loading and crash records, into cached scene and
     * config file names, and, as a string, into the local archive calls.
     */
    public static int mGameId;
    public static Gson mGson;
    /**
     * Created in init with the no-argument Handler constructor, so it is bound to the looper of
     * the thread that called init. Timeouts, log uploads and the order poll all run on that
     * thread, and any method that posts to it needs init to have run.
     */
    private static Handler mHandler;
    /**
     * Wraps checkOrderStatus as a single object, so the poll can reschedule itself every 500 ms
     * through mHandler while the server still reports the order as pending.
     */
    private static Runnable mCheckRunnable;

    /**
     * The folder a DownloadTask writes into while downloading; RenameFile moves the finished file
     * from here into DONE_FILEPATH.
     */
    private static String TEMP_FILEPATH;
    /**
     * Finished downloads are renamed into this folder. The static block sets both paths at class
     * load, init sets them again for app type 2, and fileRequest sets them again on every call.
     */
    private static String DONE_FILEPATH;
    private static Activity sActivity;
    /**
     * Runs DownloadTasks, and each task is submitted together with its request type. init creates
     * it and initGameInfo replaces it. stopPreloadGame shuts it down and sets it to null, so no
     * file can be downloaded again until initGameInfo builds a new pool.
     */
    private static PriorityTaskPool pool;
    /**
     * Runs the delayed video and preload jobs on 3 core and up to 5 threads, with a queue of 20.
     * When all 5 threads are busy and the queue is full, DiscardOldestPolicy drops the oldest
     * queued job to take the new one. For example, the 26th job submitted while 25 are pending
     * pushes out the first job still waiting in the queue.
     */
    private static ThreadPoolExecutor sPreloadPool;
    /**
     * Holds the pending engine HTTP timeouts in a synchronized list. Entries match by requestId,
     * through TimeoutRunnable.equals. callBackToNative removes the entry when an avgHttpHandler
     * reply goes out, and TimeoutRunnable.run does anything only while its own entry is still in
     * this list.
     */
    private static List<TimeoutRunnable> mTimeoutRunnableList = Collections.synchronizedList(new ArrayList<TimeoutRunnable>());

    static {
        // Runs once at class load, so the paths are set even for callers that never reach init.
        TEMP_FILEPATH = DownloadPaths.getTempPath();
        DONE_FILEPATH = DownloadPaths.getDonePath();
    }

    public static void init(Activity activity) {

        // For app type 2 the paths are read again at init time instead of relying on the values
        // read at class load.
        if (NTAvg.sAppType == 2) {
            TEMP_FILEPATH = DownloadPaths.getTempPath();
            DONE_FILEPATH = DownloadPaths.getDonePath();
        }

        sActivity = activity;
        // A pool of 10 core and 10 max threads with a 10 s keep-alive. initGameInfo replaces it
        // with an identical pool that has a 30 s keep-alive.
        pool = new PriorityTaskPool(
                10,
                10,
                10, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());

        sPreloadPool = new ThreadPoolExecutor(3, 5, 30, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(20), Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        // The DAO and Gson must exist before any archive or JSON command arrives; the dispatcher's
        // catch swallows the NullPointerException a command would hit without them.
        mArchiveDaoUtil = new ArchiveDaoUtil(sActivity);
        mGson = new GsonBuilder().disableHtmlEscaping().create();
        mHandler = new Handler();

        // Holding checkOrderStatus as one Runnable field lets the poll reschedule itself through
        // mHandler.postDelayed.
        mCheckRunnable = new Runnable() {
            @Override
            public void run() {
                checkOrderStatus();
            }
        };

        // Uploads saved loading logs, but only when a network is present. reportLoading posts this
        // same Runnable again whenever it counts 30 reports.
        mReportLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                if (NetWorkUtils.getNetWorkType(sActivity) != NetWorkUtils.NetWorkType.NONE) {
                    A13LogManager.getInstance().doLoadingReport();
                }
            }
        };

        // Same pattern for frame logs; avgGameFrameLog posts it again after every 20 frames.
        mReportFrameRunnable = new Runnable() {
            @Override
            public void run() {
                if (NetWorkUtils.getNetWorkType(sActivity) != NetWorkUtils.NetWorkType.NONE) {
                    A13LogManager.getInstance().doFrameLogReport();
                }
            }
        };

        // The first frame and loading uploads run 5 s after init. Crash processing follows at 6 s.
        mHandler.postDelayed(mReportFrameRunnable, 5000);

        mHandler.postDelayed(mReportLoadingRunnable, 5000);

        // doCrash reads and deletes files and may start a network upload, so the handler only
        // schedules it and a new thread does the work. Any exception from it is dropped.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            doCrash();
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }
        }, 6000);
    }

    /**
     * Part of every cached scene and config file name. ClearSceneTask and ClearConfigTask delete
     * the files named with every lower version number.
     */
    private static int mGameVersion = 0;

    /**
     * Counts reportLoading calls since the last upload trigger; it goes back to 0 only when the
     * threshold is reached with a network present.
     */
    private static int mLoadingNum = 0;

    /**
     * Sets the game id and version that file names, logs and archive calls use. It also replaces
     * both pools with new executors; this is what makes downloads possible again after
     * stopPreloadGame has set the pool to null.
     */
    public static void initGameInfo(int gameId, int version) {
        AvgSdkUtils.mGameId = gameId;
        mGameVersion = version;
        pool = new PriorityTaskPool(
                10,
                10,
                30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());

        sPreloadPool = new ThreadPoolExecutor(3, 5, 30, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(20), Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardOldestPolicy());

    }

    /**
     * Builds root/game/filedone/config_<gameId>_<version>, so game 12 at version 3 reads
     * config_12_3. Content of 200 characters or fewer, and any read error, gives an empty string,
     * which httpRequest treats as a cache miss and answers by fetching the config over HTTP.
     */
    private static String readCachedConfig() {
        try {
            StringBuilder sb = new StringBuilder(FileUtils.getRootPath());
            sb.append("/").append("game").append("/").append("filedone").append("/")
                    .append("config").append("_").append(AvgSdkUtils.mGameId).append("_").append(mGameVersion);
            String content = FileUtils.readFile(new File(sb.toString()));
            if (!TextUtils.isEmpty(content) && content.length() > 200) {
                return content;
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Before reading, it starts a background deletion of older versions of this scene file. It
     * reads scene_<gameId>_<scene>_<version>. The content counts as a hit only when it has at
     * least 200 characters and contains the text 200000; anything else, or an exception, gives an
     * empty string.
     */
    private static String readCachedScene(String sceneName) {
        try {
            deleteScene(sceneName);

            StringBuilder sb = new StringBuilder(FileUtils.getRootPath());
            sb.append("/").append("game").append("/").append("filedone").append("/")
                    .append("scene").append("_").append(AvgSdkUtils.mGameId).append("_").append(sceneName).append("_").append(mGameVersion);
            String content = FileUtils.readFile(new File(sb.toString()));
            if (!TextUtils.isEmpty(content) && content.length() >= 200 && content.contains("200000")) {
                return content;
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Does nothing when the host has not set a login listener. Once the host calls back, it sends
     * the current login state to the engine through loginIn and posts LoginResultEvent with the
     * success flag, whether the login worked or not.
     */
    public static void showLogin(final String requestId) {
        if (NTAvg.mOnShowLoginListener != null) {
            NTAvg.mOnShowLoginListener.showLogin(requestId, new LoginCallback2() {
                @Override
                public void onLoginResult(boolean isLoginSuccess) {
                    loginIn(requestId);
                    EventBus.getDefault().post(new LoginResultEvent(isLoginSuccess));
                }
            });
        }
    }

    //============================================游戏数据上报==========================================================

    public static void avgLog(String message) {
    }

    public static void avgGamePlayStart() {
    }

    /**
     * An empty or null bdata picks the gamePlay overload without data, so no empty data field is
     * logged.
     */
    public static void avgGamePlayLog(int bpoint, String btag, String bdata) {
        if (TextUtils.isEmpty(bdata)) {
            A13LogManager.getInstance().gamePlay(sActivity, mGameId, String.valueOf(bpoint), btag);
        } else {
            A13LogManager.getInstance().gamePlay(sActivity, mGameId, String.valueOf(bpoint), btag, bdata);
        }
    }


    /**
     * Package-visible counter of frame logs saved since the last upload was triggered.
     */
    static int mFrameNum = 0;

    /**
     * Each call saves one frame record as a JSON file named with the current time in milliseconds.
     * Once 20 or more are counted and a network is present, the count resets and an upload is
     * posted for 2 s later. Offline the count keeps rising. For example, after 25 offline calls
     * the 26th call with a network sees 26 ≥ 20, resets to 0 and triggers the upload.
     */
    public static void avgGameFrameLog(int frameTime, int sceneId, String sceneName, int currentLine, String shotScreen) {
        mFrameNum++;
        ReportFrameBean.ListBean bean = new ReportFrameBean.ListBean();
        bean.setGameId(mGameId);
        bean.setSceneId(sceneId);
        bean.setSceneName(sceneName);
        bean.setCurrentLine(currentLine);
        bean.setFrameTime(frameTime);
        bean.setEngineInfo(shotScreen);
        bean.setEngineType(1);

        ReportFrameBean.ListBean.ClientInfoBean clientInfoBean = new ReportFrameBean.ListBean.ClientInfoBean();
        // Active memory and app used memory are both filled from UrlUtils.getUsedMemory, so the
        // two fields always carry the same number.
        clientInfoBean.setActiveMemory(UrlUtils.getUsedMemory());
        clientInfoBean.setAppUsedMemory(UrlUtils.getUsedMemory());
        clientInfoBean.setTotalMemorySize(UrlUtils.getTotalMemory());
        clientInfoBean.setAvailableMemory(UrlUtils.getAvailableMemory(sActivity));

        bean.setClientInfo(clientInfoBean);

        // A plain Gson with default escaping is used here rather than mGson, so HTML-sensitive
        // characters in scene names are saved escaped.
        Gson gson = new Gson();
        String str = gson.toJson(bean);
        FileUtils.saveLog(str, String.valueOf(System.currentTimeMillis()), FileUtils.getFrameLogPath());

        // mHandler and the runnable are null until init, so the upload is skipped, and only the
        // count resets, when this runs before init.
        if (mFrameNum >= 20) {
            if (NetWorkUtils.getNetWorkType(sActivity) != NetWorkUtils.NetWorkType.NONE) {
                mFrameNum = 0;
                if (mHandler != null && mReportFrameRunnable != null) {
                    mHandler.postDelayed(mReportFrameRunnable, 2000);
                }
            }
        }
    }

    /**
     * Both report runnables are created in init and shared by the periodic start-up upload and the
     * threshold uploads.
     */
    private static Runnable mReportLoadingRunnable;
    private static Runnable mReportFrameRunnable;

    //============================================视频播放回调==========================================================
    public static boolean sVideoPlayComplete = false;
    /**
     * Becomes true only when a background load, one without the loading dialog, has cached an ad.
     * Showing an ad or reporting any result clears it. While it is true and no reload is needed,
     * the next user request shows the cached ad at once.
     */
    public static boolean sVideoAdLoaded;
    /**
     * Set when a load with the loading dialog starts and when an ad is shown; cleared by
     * showRewardVideoAdResult.
     */
    public static boolean sIsVideoAdsShowing;
    /**
     * The engine request that the next ad result is sent to. avgStartAD sets it; the two-argument
     * loadRewardVideoAdA clears it, so results from host-started loads send nothing to the engine.
     */
    public static String sVideoAdRequestId;

    public static void avgGamePlayerExitFullScreen() {
    }

    /**
     * The params from the engine are not used; the pay listener always gets null.
     */
    public static void avgGamePlayerShowRecharge(String params) {
        if (NTAvg.mOnPayListener != null) {
            NTAvg.mOnPayListener.showRecharge(null);
        }
    }

    public static String avgGamePlayIsStarted() {
        return "1";
    }

    //用户登录状态
    public static boolean avgUpdateLoginStatus() {
        return true;
    }

    /**
     * The token is the first cookie segment before ";", minus everything up to and including its
     * first "=". For example, "sid=abc; path=/" gives "abc", and a segment with no "=" is used
     * whole because indexOf returns -1. avgUpdateLoginStatus is always sent, but the boolean
     * updateToken reply goes out only when the request id is not empty.
     */
    public static void updateToken(String requestId) {
        SDKLoginBean bean = new SDKLoginBean();
        if (SessionUtil.isLogin()) {
            bean.setIsLogin(true);
            bean.setAVGLOGINUSERID(SessionUtil.getUserId());
            String cookie = SessionUtil.getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                String[] strArr = cookie.split(";");
                cookie = strArr[0];
                cookie = cookie.substring(cookie.indexOf("=") + 1);
            }
            bean.setTOKEN(cookie);
            callBackToNative("avgUpdateLoginStatus", requestId, buildSimpleResponse(new Gson().toJson(bean)));
            if (!TextUtils.isEmpty(requestId)) {
                callBackToNative("updateToken", requestId, buildSimpleResponse(true));
            }
        } else {
            bean.setIsLogin(false);
            callBackToNative("avgUpdateLoginStatus", requestId, buildSimpleResponse(new Gson().toJson(bean)));
            if (!TextUtils.isEmpty(requestId)) {
                callBackToNative("updateToken", requestId, buildSimpleResponse(false));
            }
        }
    }


    /**
     * Sends the same login status payload as updateToken, built the same way, but never sends the
     * separate updateToken reply.
     */
    public static void loginIn(String requestId) {
        SDKLoginBean bean = new SDKLoginBean();
        if (SessionUtil.isLogin()) {
            bean.setIsLogin(true);
            bean.setAVGLOGINUSERID(SessionUtil.getUserId());
            String cookie = SessionUtil.getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                String[] strArr = cookie.split(";");
                cookie = strArr[0];
                cookie = cookie.substring(cookie.indexOf("=") + 1);
            }
            bean.setTOKEN(cookie);
            callBackToNative("avgUpdateLoginStatus", requestId, buildSimpleResponse(new Gson().toJson(bean)));
        } else {
            bean.setIsLogin(false);
            callBackToNative("avgUpdateLoginStatus", requestId, buildSimpleResponse(new Gson().toJson(bean)));
        }
    }


    //数据库操作：存档
    public static String saveGameToLocalStorage(String saveId, String image, String save, String saveName, int isAuto, int isZip, long createTime, long modifyTime, int index) {
        // When the host has set a data listener, it takes over storage entirely. Otherwise the
        // local DAO stores the save under the game id as a string. The returned JSON text goes
        // back to the engine as the command result.
        if (NTAvg.mOnDataOperateListener != null) {
            return NTAvg.mOnDataOperateListener.saveGameToLocalStorage(mGameId, saveId, image, save, saveName, isAuto, isZip, createTime, modifyTime, index);
        } else {
            return ArchiveUtils.saveGameToLocalStorage(mArchiveDaoUtil, String.valueOf(mGameId), saveId, image, save, saveName, isAuto, isZip, createTime, modifyTime, index);
        }
    }

    //读取存档列表
    public static String getGameSaveList() {
        // Same routing rule as saving: the host listener if one is set, otherwise the local DAO
        // filtered by the current game id.
        if (NTAvg.mOnDataOperateListener != null) {
            return NTAvg.mOnDataOperateListener.getGameSaveList(mGameId);
        } else {
            return ArchiveUtils.getGameSaveList(mArchiveDaoUtil, String.valueOf(mGameId));
        }
    }

    //读取所有存档列表
    public static List<ArchiveDataBean> getAllGameSaveList() {
        if (NTAvg.mOnDataOperateListener != null) {
            return NTAvg.mOnDataOperateListener.getAllGameSaveList();
        } else {
            return ArchiveUtils.getAllGameSaveList(mArchiveDaoUtil);
        }
    }

    //复制老数据
    public static void copyOldArchive(String gameId, List<ArchiveDataBean> archiveDataBeanList, DataCopyCallback callback) {
        // A user id of "0" counts as not logged in. In that case the callback hears at once that
        // the copy failed and nothing is copied; otherwise the listener or ArchiveUtils copies the
        // records under the current user.
        String userId = SessionUtil.getUserIdString();
        if ("0".equals(userId) && callback != null) {
            callback.onCopyFinished(gameId, false);
        } else {
            if (NTAvg.mOnDataOperateListener != null) {
                NTAvg.mOnDataOperateListener.copyOldArchive(gameId, userId, archiveDataBeanList, callback);
            } else {
                ArchiveUtils.copyOldArchive(gameId, userId, archiveDataBeanList, callback, mArchiveDaoUtil);
            }
        }
    }


    //读取存档信息
    public static String getGameSave(String saveId) {
        if (NTAvg.mOnDataOperateListener != null) {
            return NTAvg.mOnDataOperateListener.getGameSave(saveId);
        } else {
            return ArchiveUtils.getGameSave(mArchiveDaoUtil, saveId);
        }
    }

    //本地存储
    public static boolean avgLocalStorageSetItem(String key, String value) {
        Log.e("ssssssssss", key);
        // An empty or null key stores nothing and returns false; the engine receives false as the
        // result.
        if (TextUtils.isEmpty(key)) {
            return false;
        } else {
            return LocalStorageFileUtils.insertData(new LocalStorageBean(key, value));
        }
    }

    public static boolean avgLocalStorageRemoveItem(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        } else {
            return LocalStorageFileUtils.deleteOne(key);
        }
    }

    /**
     * Returns an empty string for an empty key or a key with no stored entry, so the engine never
     * receives a null result for a missing key.
     */
    public static String avgLocalStorageGetItem(String key) {
        String value = "";
        if (TextUtils.isEmpty(key)) {
            value = "";
        } else {
            LocalStorageBean localStorageBean = LocalStorageFileUtils.queryOne(key);
            if (localStorageBean == null) {
                value = "";
            } else {
                value = localStorageBean.getValue();
            }
        }
        return value;
    }

    /**
     * Serializes every stored entry as one JSON array with mGson, whose HTML escaping is turned
     * off.
     */
    public static String avgLocalStorageAll() {
        List<LocalStorageBean> list = LocalStorageFileUtils.queryAll();
        return mGson.toJson(list);
    }

    /**
     * Runs only until SessionUtil reports the copy as done. After the H5 loader calls back, the X5
     * copy is started through mHandler, so it runs on the init thread. If init never ran, mHandler
     * is null and only the H5 copy happens. The loaded data here is only logged.
     */
    public static void copyH5LocalStorage(final Activity activity) {
        if (!SessionUtil.isLocalStorageCopied()) {
            H5StorageLoader h5StorageLoader = new H5StorageLoader(activity);
            h5StorageLoader.copyLocalStorage(new H5StorageLoader.OnLoadListener() {
                @Override
                public void onLoad(final String h5Data) {
                    try {
                        if (NTAvg.sPrintLog) {
                            Log.e("avg_coreSYS", "local_storage   " + h5Data);
                        }
                    } catch (Exception e) {
                    }
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    X5StorageLoader x5StorageLoader = new X5StorageLoader(activity);
                                    x5StorageLoader.copyLocalStorage(new X5StorageLoader.OnLoadListener() {
                                        @Override
                                        public void onLoad(String x5Data) {
                                            try {
                                                if (NTAvg.sPrintLog) {
                                                    Log.e("avg_coreX5", "local_storage   " + x5Data);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * A fixed status 500 reply carrying a short storage-full message, built with mGson so the
     * message text is not escaped.
     */
    public static String saveGameNoMemory() {
        SaveArchiveBean archiveBean = new SaveArchiveBean();
        archiveBean.setStatus(500);
        archiveBean.setData("手机存储不足");
        return mGson.toJson(archiveBean);
    }

    //支付
    static String mOrderId;
    /**
     * The last order that was settled. The static block at the bottom sets it to "0", so
     * checkOrderStatus can call equals on it even before any order was settled.
     */
    static String mLastOrderId;

    /**
     * Works out the cached file name the same way fileRequest does and deletes that file from
     * root/game/filedone, so the next request downloads it again. A thumbnail URL ending in
     * /res/abc.png?fop=imageView/4/x/10/y/20/w/... maps to abc.png_10_20; /res/abc.png?t=1 maps to
     * abc.png.
     */
    public static boolean avgFileDamaged(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String fileName = "";
        String param = url;
        if (param.contains("?fop=imageView/4/")) {
            try {
                int index = param.lastIndexOf("?");
                String temp = param.substring(index);
                String url2 = param.substring(0, index);
                int index2 = url2.lastIndexOf("/");
                String fileName2 = "";
                // The slash must be past position 1. A slash at position 0 or 1 leaves the name
                // empty, and the method returns false.
                if (index2 > 1) {
                    fileName2 = url2.substring(index2 + 1);
                    StringBuilder sb = new StringBuilder(fileName2);
                    // x is the text between "x/" and "/y", and y the text between "y/" and "/w".
                    // If a marker is missing, substring throws and the catch leaves the name
                    // empty, so false is returned.
                    int last = temp.indexOf("x/");
                    int next = temp.indexOf("/y");
                    String x = temp.substring(last + 2, next);
                    last = temp.indexOf("y/");
                    next = temp.indexOf("/w");
                    String y = temp.substring(last + 2, next);
                    sb.append("_").append(x).append("_").append(y);
                    fileName = sb.toString();
                }
            } catch (Exception e) {
            }
        } else {
            int index = param.lastIndexOf("?");
            String url2 = param;
            if (index > 1) {
                url2 = param.substring(0, index);
            }
            int index2 = url2.lastIndexOf("/");
            if (index2 > 1) {
                fileName = url2.substring(index2 + 1);
            }
        }
        try {
            if (TextUtils.isEmpty(fileName)) {
                return false;
            } else {
                // The first argument of replaceAll is a regular expression in which "." matches
                // any character; "intro.mp4" becomes "intro", matching how video files are looked
                // up in getVideoUrl.
                if (fileName.contains(".mp4")) {
                    fileName = fileName.replaceAll(".mp4", "");
                }
                String path = FileUtils.getRootPath() + "/" + "game" + "/" + "filedone" + "/" + fileName;
                File file = new File(path);
                if (file.exists())
                    file.delete();
            }
        } catch (Exception e) {
        }
        // Returns true once a name was found, whether or not a file existed or the delete worked.
        return true;
    }

    /**
     * Records the pay type on NativePlayGameActivity before passing the request to the host pay
     * listener; nothing else happens when no listener is set.
     */
    public static void avgStartCharge(int payType, String productId, int buy) {
        NativePlayGameActivity.sPayType = payType;
        if (NTAvg.mOnA13PayListener != null) {
            NTAvg.mOnA13PayListener.startCharge(payType, productId, buy);
        }
    }


    //侧滑返回
    public static boolean sCanLeftSlideBack = false;
    /**
     * Cleared each time the share dialog is rebuilt and set when either wx button is clicked.
     */
    public static boolean sShareGameWX = false;


    /**
     * Only 1 turns left-slide exit on; every other value, 0 included, turns it off.
     */
    public static void setLeftSlideExitGame(int exit) {
        if (exit == 1) {
            sCanLeftSlideBack = true;
        } else {
            sCanLeftSlideBack = false;
        }
    }

    /**
     * Takes a JSON object with a url field; if parsing fails, the raw string is used as the URL. A
     * prefetch of type 1 is queued 3 s later on the preload pool. The return value depends only on
     * what is cached now: a done file longer than 10 bytes returns its name, otherwise "". For
     * example, /clips/intro.mp4?s=1 returns "intro" once cached, and "" on the first call even
     * though the download has been queued.
     */
    public static String getVideoUrl(String jsonParams) {
        String videoName = "";
        if (!TextUtils.isEmpty(jsonParams)) {
            try {
                Log.e("WWWWW", jsonParams);
                VideoUrlBean bean = mGson.fromJson(jsonParams, VideoUrlBean.class);
                jsonParams = bean.getUrl();
            } catch (Exception e) {

            }

            final String sourceUrl = jsonParams;
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sPreloadPool != null) {
                            try {
                                sPreloadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        String requestId = UrlUtils.createRequestId();
                                        // The prefetch uses a new request id and a 300 s timeout.
                                        // Type 1 downloads never reply to the engine, so no engine
                                        // request waits on them.
                                        TimeoutRunnable timeoutRunnable = new TimeoutRunnable(requestId, 1, sourceUrl);
                                        fileRequest(requestId, sourceUrl, 1, timeoutRunnable);
                                        if (mHandler != null) {
                                            mHandler.postDelayed(timeoutRunnable, 300000);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }
                }, 3000);
            }

            int index = jsonParams.lastIndexOf("?");
            String imageUrl2 = jsonParams;
            if (index > 1) {
                imageUrl2 = jsonParams.substring(0, index);
            }
            int index2 = imageUrl2.lastIndexOf("/");
            String fileName2 = "";
            if (index2 > 1) {
                fileName2 = imageUrl2.substring(index2 + 1);
                if (fileName2.contains(".mp4")) {
                    fileName2 = fileName2.replaceAll(".mp4", "");
                }
                String filePath = FileUtils.getRootPath() + "/" + "game" + "/" + "filedone" + "/" + fileName2;
                File file = new File(filePath);
                if (file.length() > 10) {
                    Log.e("WWWWW", fileName2);
                    return fileName2;
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }
    }


    /**
     * The engine info is SessionUtil's engine info plus "_" and the description when one is given.
     * The loading time is the begin time. The end time is stored only when greater than 10, so 0
     * or a missing value leaves the field unset. After 30 reports with a network present, the
     * count resets and an upload is posted for 2 s later.
     */
    public static void reportLoading(String location, String description, long loadingBeginTime, long
            loadingEndTime) {
        mLoadingNum++;
        ReportLoadingBean.LoadingInfoBean bean = new ReportLoadingBean.LoadingInfoBean();
        StringBuilder sb = null;
        if (TextUtils.isEmpty(description)) {
            bean.setEngineInfo(SessionUtil.getEngineInfo());
        } else {
            sb = new StringBuilder(SessionUtil.getEngineInfo());
            sb.append("_").append(description);
            bean.setEngineInfo(sb.toString());
        }

        bean.setLoadingLocation(location);
        bean.setGameId(mGameId);
        bean.setEngineType(1);
        bean.setIsp(ClientInfoManager.getIsp());
        bean.setIp(ClientInfoManager.getIPAddress(sActivity));
        bean.setNetwork(ClientInfoManager.getNetWork());
        bean.setLoadingTime(String.valueOf(loadingBeginTime));
        bean.setLoadingBeginTime(String.valueOf(loadingBeginTime));
        if (loadingEndTime > 10) {
            bean.setLoadingEndTime(String.valueOf(loadingEndTime));
        }
        bean.setAppUsedMemory(UrlUtils.getUsedMemory());
        bean.setActiveMemory(UrlUtils.getUsedMemory());
        bean.setTotalMemorySize(UrlUtils.getTotalMemory());
        bean.setAvailableMemory(UrlUtils.getAvailableMemory(sActivity));
        Gson gson = new Gson();
        FileUtils.saveLog(gson.toJson(bean), String.valueOf(System.currentTimeMillis()), FileUtils.getLoadingLogPath());

        if (mLoadingNum >= 30) {
            if (NetWorkUtils.getNetWorkType(sActivity) != NetWorkUtils.NetWorkType.NONE) {
                mLoadingNum = 0;
                if (mHandler != null && mReportLoadingRunnable != null) {
                    mHandler.postDelayed(mReportLoadingRunnable, 2000);
                }
            }
        }
    }

    public static boolean doCrash = false;


    /**
     * An empty description is ignored. Otherwise a crash record is saved to the crash log folder
     * and uploaded later, when doCrash runs after the next init. Extra crash text from WebView is
     * cut to its first 5000 characters only when it is longer than 5002 characters: 5001
     * characters are kept whole, and 6000 become 5000.
     */
    public static void reportCrash(String description) {
        if (!TextUtils.isEmpty(description)) {
            ReportCrashBean.CrashInfosBean bean = new ReportCrashBean.CrashInfosBean();
            bean.setCrashTime(String.valueOf(System.currentTimeMillis()));
            bean.setEngineInfo(description);
            bean.setEngineType(1);
            bean.setIsp(ClientInfoManager.getIsp());
            bean.setIp(ClientInfoManager.getIPAddress(sActivity));
            bean.setNetwork(ClientInfoManager.getNetWork());
            bean.setAppUsedMemory(UrlUtils.getUsedMemory());
            bean.setActiveMemory(UrlUtils.getUsedMemory());
            bean.setTotalMemorySize(UrlUtils.getTotalMemory());
            bean.setAvailableMemory(UrlUtils.getAvailableMemory(sActivity));
            StringBuilder sb = new StringBuilder(SessionUtil.getEngineInfo());
            String infos = WebView.getCrashExtraMessage(sActivity);
            if (!TextUtils.isEmpty(infos)) {
                if (infos.length() > 5002) {
                    infos = infos.substring(0, 5000);
                }
                sb.append("_").append(infos);
                sb.append("no info");
            } else {
                sb.append("_").append("no info");
            }
            bean.setAppErrorInfo(sb.toString());
            bean.setGameId(mGameId);

            Gson gson = new Gson();

            FileUtils.saveCrashLog(gson.toJson(bean), String.valueOf(System.currentTimeMillis()));
            doCrash = true;
        }
    }

    /**
     * The charge result goes to the engine with an empty request id, because it answers no
     * particular request.
     */
    public static void doPayFinish(boolean payResult) {

        if (payResult) {
            Log.e("wwww", "11111111111 success");
            callBackToNative("avgGameChargeFinished", "", buildSimpleResponse(true));
        } else {
            Log.e("wwww", "w2222222222 fail");
            callBackToNative("avgGameChargeFinished", "", buildSimpleResponse(false));
        }
    }

    /**
     * Counts the polls of the current order; reset whenever SessionUtil holds a different order id
     * from mOrderId.
     */
    static int checkNum;
    /**
     * Shared by doCrash and doFile: the engine info is added to only the first record, per run,
     * that lacks it. doCrash sets it back to true at the start of each run.
     */
    static boolean first = true;

    /**
     * Polls the order status while the current order is neither settled, empty nor "0". Every poll
     * counts once. Status > 0 settles the order as a success, 0 polls again after 500 ms, and < 0
     * settles it as a failure and clears the order. A reply without data settles it as a failure
     * and shows the server's message. A network failure only shows a toast and does not poll
     * again.
     */
    public static void checkOrderStatus() {

        // The poll count starts again for each new order.
        if (!SessionUtil.getOrderId().equals(mOrderId)) {
            checkNum = 0;
        }
        mOrderId = SessionUtil.getOrderId();
        // Because mLastOrderId is set on every settle, a later call for the same order does
        // nothing; polling starts again only when SessionUtil holds a new order id.
        if (!mLastOrderId.equals(mOrderId) && !TextUtils.isEmpty(mOrderId) && !mOrderId.equals("0")) {
            checkNum++;
            // checkNum counts the order's polls. At the twentieth the order is reported failed and marked
            // settled without asking the server again.
            if (checkNum >= 20) {
                doPayFinish(false);
                ActivityUtils.getInstance().showToast("充值失败，请重新选择支付方式");
                mLastOrderId = SessionUtil.getOrderId();
            } else {

                // Polls the order status endpoint for this order id.
                StringBuilder sb = new StringBuilder("http://portal.example/avg-portal-api/charge/order/gas3/");
                sb.append(mOrderId)
                        .append("/status");
                HttpManager.getInstance().get2(sb.toString(), null, new JsonCallback<OrderStatusBean>() {
                    @Override
                    public void onResponse(OrderStatusBean response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(String msg) {
                        ActivityUtils.getInstance().showToast("充值失败，请重新选择支付方式");
                    }

                    public void handleResponse(final OrderStatusBean orderStatusBean) {
                        if (orderStatusBean != null && orderStatusBean.getData() != null) {
                            // Repeated pending replies run into the cap above. At 500 ms apart
                            // plus request time, the twentieth poll comes roughly ten seconds or
                            // more after the first.
                            if (orderStatusBean.getData().getStatus() > 0) {
                                ActivityUtils.getInstance().showToast("充值成功");
                                doPayFinish(true);
                                EventBus.getDefault().post(new PayFinishEvent());
                                mLastOrderId = SessionUtil.getOrderId();
                            } else if (orderStatusBean.getData().getStatus() == 0) {
                                if (mHandler != null && mCheckRunnable != null) {
                                    mHandler.postDelayed(mCheckRunnable, 500);
                                }
                            } else {
                                doPayFinish(false);
                                mLastOrderId = SessionUtil.getOrderId();
                                // Only the negative-status branch clears the stored order; the
                                // other settle branches just record it as the last order.
                                SessionUtil.clearOrderId();
                                ActivityUtils.getInstance().showToast("充值失败，请重新选择支付方式");
                            }
                        } else {
                            mLastOrderId = SessionUtil.getOrderId();
                            doPayFinish(false);
                            if (orderStatusBean != null && orderStatusBean.getState() != null) {
                                ActivityUtils.getInstance().showMessage(orderStatusBean.getState().getMessage());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing when the engine is disabled or the command is empty. Handlers that return a
     * value put it in ret, which goes back under the command name with code 200. void handlers
     * reply themselves or not at all. An unknown command gets code 4004. Any exception, such as
     * bad JSON or a null bean, is dropped, and the engine gets no reply.
     */
    public static void cpp2SDKWithCmdHandler(String command, final String requestId, String params) {
        if (!SdkConstants.ENGINE_ENABLED)
            return;
        if (NTAvg.sPrintLog) {
            Log.e("avg_sdk  ", command + ": " + requestId + ": " + params);
        }
        try {
            if (TextUtils.isEmpty(command))
                return;

            Object ret = null;
            switch (command) {
                case "avgHttpHandler":
                    avgHttpHandler(requestId, params);
                    break;
                case "getGameSaveList":
                    ret = getGameSaveList();
                    break;
                case "updateToken":
                    // With no login listener, no reply is sent. Otherwise the reply comes from
                    // updateToken(requestId) after the host's callback, whatever isSuccess is.
                    if (NTAvg.mOnShowLoginListener != null) {
                        NTAvg.mOnShowLoginListener.updateToken(new TokenCallback() {
                            @Override
                            public void onTokenResult(boolean isSuccess) {
                                updateToken(requestId);
                            }
                        });
                    }
                    break;
                case "saveGameToLocalStorage":
                    // JSON text that parses to null leaves ret null, so the engine receives no
                    // reply for this save.
                    SavePlayRecordBean savePlayRecordBean = mGson.fromJson(params, SavePlayRecordBean.class);
                    if (savePlayRecordBean != null) {
                        ret = saveGameToLocalStorage(savePlayRecordBean.getSaveId(), savePlayRecordBean.getImage(), savePlayRecordBean.getSave(),
                                savePlayRecordBean.getSaveName(), savePlayRecordBean.getIsAuto(), savePlayRecordBean.getIsZip(),
                                savePlayRecordBean.getCreateTime(), savePlayRecordBean.getModifyTime(), savePlayRecordBean.getIndex());
                    }
                    break;

                case "showLogin":
                    showLogin(requestId);
                    break;
                case "avgLog":
                    avgLog(params);
                    break;

                case "avgGamePlayStart":
                    avgGamePlayStart();
                    break;

                case "setLeftSlideExitGame":
                    LeftSlideBackBean leftSlideBackBean = mGson.fromJson(params, LeftSlideBackBean.class);
                    // A null bean here throws, and the catch below drops the command without a
                    // reply.
                    int isExit = leftSlideBackBean.getIsExit();
                    setLeftSlideExitGame(isExit);
                    break;

                case "avgGameFrameLog":
                    GameFrameBean gameFrameBean = mGson.fromJson(params, GameFrameBean.class);
                    if (gameFrameBean != null) {
                        avgGameFrameLog(gameFrameBean.getFrameTime(), gameFrameBean.getSceneId(), gameFrameBean.getSceneName(),
                                gameFrameBean.getCurrentLine(), gameFrameBean.getEngineInfo());
                    }
                    break;

                case "avgGamePlayerExitFullScreen":
                    avgGamePlayerExitFullScreen();
                    break;

                case "avgStartCharge":
                    final A13PayParamBean payParam = mGson.fromJson(params, A13PayParamBean.class);
                    if (payParam != null) {
                        // The pay call switches to the UI thread before calling the pay listener.
                        // sActivity comes from init, so this command fails silently if init never
                        // ran.
                        sActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                avgStartCharge(payParam.getPayMethodId(), payParam.getGoodsId(), payParam.getNumber());
                            }
                        });
                    }
                    break;

                case "avgGamePlayerShowRecharge":
                    avgGamePlayerShowRecharge(params);
                    break;

                case "avgGamePlayIsStarted":
                    ret = avgGamePlayIsStarted();
                    break;

                case "avgStartShare":
                    ShareParamBean shareParamBean = mGson.fromJson(params, ShareParamBean.class);
                    if (shareParamBean != null && !TextUtils.isEmpty(shareParamBean.getImg())) {
                        EventBus.getDefault().post(new ShareRequestEvent(shareParamBean.getImg(), requestId));
                    }
                    break;

                case "preloadResource":
                    // A negative NTAvg.sPreLoad turns preloading off; returning here also skips
                    // the reply step after the switch.
                    if (NTAvg.sPreLoad < 0) {
                        return;
                    }
                    final NativePreloadBean preloadBean = mGson.fromJson(params, NativePreloadBean.class);
                    // Preloading waits 1.5 s on mHandler and then runs on the bounded preload
                    // pool. The download itself never replies to the engine.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (sPreloadPool != null) {
                                try {
                                    sPreloadPool.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (preloadBean != null && preloadBean.getUrls() != null) {
                                                preloadFile(preloadBean.getUrls());
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        }
                    }, 1500);
                    break;

                case "closeCocosEngineFinish":
                    EventBus.getDefault().post(new CloseCocosEvent());
                    break;
                case "getAppInfo":
                    ret = buildAppInfo();
                    break;

                case "avgExitGame":
                    EventBus.getDefault().post(new ExitGameEvent());
                    break;

                case "avgStartAD":
                    // Any type other than 1 is answered at once with result 4. The activity is
                    // null, so no dialog is touched, and because the result is not 0 no credit
                    // lookup starts. Type 1 posts AdStartEvent for the host to load the ad, and
                    // the reply comes later through showRewardVideoAdResult.
                    ShareParamBean adParamBean = mGson.fromJson(params, ShareParamBean.class);
                    if (adParamBean != null) {
                        sVideoAdRequestId = requestId;
                    }
                    if (adParamBean != null && adParamBean.getType() != 1) {
                        showRewardVideoAdResult(null, adParamBean.getId(), 4, adParamBean.getType());
                    } else {
                        if (adParamBean != null && !TextUtils.isEmpty(requestId)) {
                            EventBus.getDefault().post(new AdStartEvent(requestId, adParamBean.getType()));
                        }
                    }

                    break;

                case "getGameSave":
                    GetSaveInfoBean saveInfoBean = mGson.fromJson(params, GetSaveInfoBean.class);
                    // A params string without a save id, or one that parses to null, throws here,
                    // and the command gets no reply.
                    ret = getGameSave(saveInfoBean.getSaveId());
                    break;

                case "avgFileDamaged":
                    FileDamagedBean fileDamagedBean = mGson.fromJson(params, FileDamagedBean.class);
                    // A Boolean is non-null, so the engine receives false as well as true.
                    ret = avgFileDamaged(fileDamagedBean.getUrl());
                    break;

                case "avgPayMethod":
                    ret = avgPayMethod();
                    break;

                case "getFileWithSpecialName":
                    getFileWithSpecialName(requestId, params);
                    break;

                case "avgGameLoadFinished":
                    EventBus.getDefault().post(new GameLoadedEvent());
                    break;

                case "avgGamePlayLog":
                    PlayGameLogBean playGameLogBean = mGson.fromJson(params, PlayGameLogBean.class);
                    if (playGameLogBean != null) {
                        // A param that is null, or whose string form is empty, logs no data. A
                        // String param passes through as it is. Any other parsed value, such as a
                        // JSON object, is turned back into JSON text with mGson.
                        if (playGameLogBean.getParam() == null || TextUtils.isEmpty(String.valueOf(playGameLogBean.getParam()))) {
                            avgGamePlayLog(playGameLogBean.getId(), playGameLogBean.getName(), "");
                        } else {
                            if (playGameLogBean.getParam() instanceof String) {
                                avgGamePlayLog(playGameLogBean.getId(), playGameLogBean.getName(), String.valueOf(playGameLogBean.getParam()));
                            } else {
                                avgGamePlayLog(playGameLogBean.getId(), playGameLogBean.getName(), mGson.toJson(playGameLogBean.getParam()));
                            }
                        }
                    }
                    break;

                case "avgGamePlayerShowPlatformMenu":
                    EventBus.getDefault().post(new PlatformMenuEvent());
                    break;

                case "getVideoUrl":
                    // getVideoUrl always returns a String, possibly "", so this command is always
                    // answered.
                    ret = getVideoUrl(params);
                    break;

                case "openNativeAppStore":
                    VideoUrlBean appStoreBean = mGson.fromJson(params, VideoUrlBean.class);
                    if (appStoreBean != null) {
                        EventBus.getDefault().post(new OpenAppStoreEvent(appStoreBean.getUrl()));
                    }
                    break;
                case "avgLocalStorageSetItem":
                    LocalStorageParam param = mGson.fromJson(params, LocalStorageParam.class);
                    // Unlike the remove and get commands below, set has no local try; a null bean
                    // falls through to the outer catch, and the engine gets no reply.
                    ret = avgLocalStorageSetItem(param.getKey(), param.getValue());
                    break;
                case "avgLocalStorageRemoveItem":
                    try {
                        LocalStorageParam param2 = mGson.fromJson(params, LocalStorageParam.class);
                        ret = avgLocalStorageRemoveItem(param2.getKey());
                    } catch (Exception e) {

                    }
                    break;
                case "avgLocalStorageGetItem":
                    try {
                        LocalStorageParam param3 = mGson.fromJson(params, LocalStorageParam.class);
                        ret = avgLocalStorageGetItem(param3.getKey());
                    } catch (Exception e) {

                    }
                    break;

                case "reportLoading":
                    EngineLoadingBean loadingBean = mGson.fromJson(params, EngineLoadingBean.class);
                    if (loadingBean != null) {
                        reportLoading(loadingBean.getLocation(), loadingBean.getInfo(), loadingBean.getStartTime(), loadingBean.getEndTime());
                    }
                    break;

                case "reportCrash":
                    // The raw params text is used as the crash description; no reply is sent.
                    reportCrash(params);
                    break;

                case "avgUpdateLoginStatus":
                    // The returned value is thrown away, so this command gets no reply.
                    avgUpdateLoginStatus();
                    break;

                default:
                    // Unknown commands are answered with code 4004 and an empty response, then
                    // return early so the reply step below cannot send a second message.
                    callBackToNative(command, requestId, buildNoMethodResponse(""));
                    return;
            }
            // A null ret means the handler replied by itself or sends nothing. A Boolean false is
            // non-null and still goes out.
            if (ret != null) {
                callBackToNative(command, requestId, buildSimpleResponse(ret));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when the engine is disabled. An avgHttpHandler reply also cancels the pending
     * timeout for its request id, so the TimeoutRunnable cannot send a second, failed reply.
     * Exceptions thrown by the native call are dropped.
     */
    public static void callBackToNative(String callBackName, String requestId, String params) {
        try {
            if (!SdkConstants.ENGINE_ENABLED)
                return;
            if (NTAvg.sPrintLog) {
                Log.e("avg_app  ", callBackName + ": " + requestId + ": " + params);
            }

            AVGHelper.SDK2CppCommendApi(callBackName, requestId, params);
            if ("avgHttpHandler".equals(callBackName)) {
                removeTimeOutRunnable(requestId);
            }
        } catch (Exception e) {
        }
    }


    //缓存
    private static List<DownloadTask> mTaskingList = Collections.synchronizedList(new ArrayList<DownloadTask>());
    /**
     * mTaskingList and this list hold the tasks and URLs of downloads that have been queued.
     * preloadFile skips a URL already listed here. Each DownloadTask attempt removes its entries
     * in its finally block, and List.remove drops only the first matching entry.
     */
    private static List<String> mTaskingUrlList = Collections.synchronizedList(new ArrayList<String>());

    //http请求
    public static void avgHttpHandler(String requestId, String params) {
        if (!TextUtils.isEmpty(params)) {
            final HttpParamBean bean = mGson.fromJson(params, HttpParamBean.class);

            TimeoutRunnable timeoutRunnable = new TimeoutRunnable(requestId, 0, bean.getUrl());
            mTimeoutRunnableList.add(timeoutRunnable);
            if (bean.getMethod().toLowerCase().equals("get") &&
                    (bean.getUrl().contains("fp") && bean.getUrl().contains("/file"))) {
                fileRequest(requestId, bean.getUrl(), 0, timeoutRunnable);
            } else {
                httpRequest(requestId, bean, mGameId, mGameVersion);
            }
            // When the request was answered at once, for example from cache, callBackToNative has
            // already taken the entry out of the list. The posted timeout then finds no entry when
            // it fires and does nothing.
            mHandler.postDelayed(timeoutRunnable, bean.getTimeout());
        }
    }

    /**
     * For scene and config URLs, cached text longer than 100 characters is returned at once with
     * code 200, and no network request is made. A scene's file name is the text between the last
     * "/" and the last "?", so /scene/s01.json?v=2 gives s01.json.
     */
    public static void httpRequest(final String requestId, final HttpParamBean bean, final int gameId,
                                   final int gameVersion) {
        final AvgHttpCallBackBean callBackBean = new AvgHttpCallBackBean();
        callBackBean.setRequestId(requestId);
        callBackBean.setUrlType(1);

        final AvgHttpCallBackBean.StateBean stateBean = new AvgHttpCallBackBean.StateBean();
        callBackBean.setState(stateBean);

        String url = bean.getUrl();
        String savedText = "";
        if (UrlUtils.isSceneUrl(url)) {
            int scene = url.lastIndexOf("/");
            int next = url.lastIndexOf("?");
            String fileName = "";
            if (next > 1) {
                fileName = url.substring(scene + 1, next);
            } else {
                fileName = url.substring(scene + 1);
            }
            savedText = readCachedScene(fileName);
        } else if (UrlUtils.isConfigUrl(url)) {
            savedText = readCachedConfig();
        }
        if (!TextUtils.isEmpty(savedText) && savedText.length() > 100) {
            stateBean.setCode(200);
            stateBean.setMessage("成功");
            callBackBean.setResponse(savedText);
            callBackToNative("avgHttpHandler", requestId, mGson.toJson(callBackBean));
        } else {
            // onFailure sends nothing to the engine, so on that path only the timeout replies.
            // onFailureEngine replies with the status and message it receives.
            JsonCallback<HttpResponseBean> jsonCallback = new JsonCallback<HttpResponseBean>() {
                @Override
                public void onResponse(HttpResponseBean response) {
                    handleResponse(response);
                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onFailureEngine(int status, String msg) {
                    super.onFailureEngine(status, msg);
                    stateBean.setCode(status);
                    stateBean.setMessage(msg);
                    AvgSdkUtils.callBackToNative("avgHttpHandler", requestId, mGson.toJson(callBackBean));
                }

                public void handleResponse(HttpResponseBean bean) {
                    if (bean != null) {
                        // Scene and config bodies that arrive with original data and a URL are
                        // written to the done folder under the same name the cache readers build,
                        // and the host listener is told about the new file.
                        if (!TextUtils.isEmpty(bean.getOriginalData()) && !TextUtils.isEmpty(bean.getUrl())) {
                            String fileName = bean.getUrl();
                            //处理场景
                            if (UrlUtils.isSceneUrl(bean.getUrl())) {
                                int nextIndex = bean.getUrl().lastIndexOf("?");
                                if (nextIndex > 1) {
                                    fileName = fileName.substring(0, nextIndex);
                                }
                                int preIndex = fileName.lastIndexOf("/");
                                if (preIndex != -1) {
                                    try {
                                        if ((preIndex + 1) < fileName.length()) {
                                            fileName = fileName.substring(preIndex + 1);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // The file is written under DownloadPaths.getDonePath(), while
                                // readCachedScene reads the same name under
                                // FileUtils.getRootPath()/game/filedone.
                                StringBuilder gameBuilder = new StringBuilder();
                                gameBuilder.append(DownloadPaths.getDonePath()).append(File.separator).append("scene").append("_").append(gameId).append("_")
                                        .append(fileName).append("_").append(gameVersion);

                                UrlUtils.writeFile(gameBuilder.toString(), bean.getOriginalData());
                                //将相关内容记录在数据库

                                if (NTAvg.mOnDataOperateListener != null) {
                                    NTAvg.mOnDataOperateListener.onFileSaved("scene" + "_" + gameId + "_" + fileName + "_" + gameVersion, String.valueOf(mGameId));
                                }
                            } else if (UrlUtils.isConfigUrl(bean.getUrl())) {
                                StringBuilder gameBuilder = new StringBuilder();
                                gameBuilder.append(DownloadPaths.getDonePath()).append(File.separator).append("config").append("_").append(gameId).append("_")
                                        .append(gameVersion);
                                UrlUtils.writeFile(gameBuilder.toString(), bean.getOriginalData());
                                //将相关内容记录在数据库
                                if (NTAvg.mOnDataOperateListener != null) {
                                    NTAvg.mOnDataOperateListener.onFileSaved("config" + "_" + gameId + "_" + gameVersion, String.valueOf(gameId));
                                }

                            }
                        }

                        // A null response bean still gets a reply, with an empty state and no
                        // response.
                        callBackBean.setResponse(bean.getOriginalData());
                        stateBean.setCode(bean.getCode());
                        stateBean.setMessage(bean.getMessage());
                    }
                    AvgSdkUtils.callBackToNative("avgHttpHandler", requestId, mGson.toJson(callBackBean));
                }
            };
            // The method is lowercased before the switch. Any method other than get, post, put or
            // delete makes no request, and only the timeout replies.
            switch (bean.getMethod().toLowerCase()) {
                case "get":
                    HttpManager.getInstance().get2(bean.getUrl(), getMap(bean.getParams()), jsonCallback);
                    break;
                case "post":
                    // Only a POST whose URL contains both "new" and "fp" sends the custom headers
                    // and param type; every other POST uses post2 without them.
                    if (bean.getUrl().contains("new") && bean.getUrl().contains("fp")) {
                        HttpManager.getInstance().postWithHeaders(bean.getUrl(), bean.getParamtype(), getMap(bean.getHeaders()), bean.getParams(), jsonCallback);
                    } else {
                        HttpManager.getInstance().post2(bean.getUrl(), bean.getParams(), jsonCallback);
                    }
                    break;
                case "put":
                    HttpManager.getInstance().put2(bean.getUrl(), bean.getParams(), jsonCallback);
                    break;
                case "delete":
                    HttpManager.getInstance().delete2(bean.getUrl(), bean.getParams(), jsonCallback);
                    break;
            }
        }

    }

    /**
     * Empty headers give an empty map; otherwise Gson parses the JSON object into a raw HashMap,
     * and invalid JSON throws to the caller.
     */
    public static HashMap<String, String> getMap(String headers) {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(headers)) {
            map = mGson.fromJson(headers, HashMap.class);
        }
        return map;
    }


    public static void fileRequest(final String requestId, final String url, int type, TimeoutRunnable timeoutRunnable) {
        // Read again on every request, so a download lands in the done folder the lookups below
        // read (FileUtils.getRootPath() + "game/filedone") wherever the root now is.
        TEMP_FILEPATH = DownloadPaths.getTempPath();
        DONE_FILEPATH = DownloadPaths.getDonePath();

        // urlType 0 marks a file reply. The bean and state are shared with the DownloadTask, which
        // fills them in before replying.
        AvgHttpCallBackBean callBackBean = new AvgHttpCallBackBean();
        callBackBean.setRequestId(requestId);
        callBackBean.setUrlType(0);
        AvgHttpCallBackBean.StateBean stateBean = new AvgHttpCallBackBean.StateBean();
        callBackBean.setState(stateBean);


        // The cached name is worked out exactly as in avgFileDamaged. Thumbnails get _x_y added,
        // and any other URL gives its last path segment without the query string.
        String fileName = "";
        String param = url;
        if (param.contains("?fop=imageView/4/")) {
            try {
                int index = param.lastIndexOf("?");
                String temp = param.substring(index);
                String url2 = param.substring(0, index);
                int index2 = url2.lastIndexOf("/");
                String fileName2 = "";
                if (index2 > 1) {
                    fileName2 = url2.substring(index2 + 1);
                    StringBuilder sb = new StringBuilder(fileName2);
                    int last = temp.indexOf("x/");
                    int next = temp.indexOf("/y");
                    String x = temp.substring(last + 2, next);
                    last = temp.indexOf("y/");
                    next = temp.indexOf("/w");
                    String y = temp.substring(last + 2, next);
                    sb.append("_").append(x).append("_").append(y);
                    fileName = sb.toString();
                }
            } catch (Exception e) {
            }
        } else {
            int index = param.lastIndexOf("?");
            String url2 = param;
            if (index > 1) {
                url2 = param.substring(0, index);
            }
            int index2 = url2.lastIndexOf("/");
            if (index2 > 1) {
                fileName = url2.substring(index2 + 1);
            }
        }


        // Lookup order: the exact name first. For ".mp3" names, the .avgmc1 name next; for other
        // names with a dot, the name without its extension. Only then is a download queued. This
        // matches how DownloadTask names done files, so a second request for bg.png finds the
        // saved "bg" and gets "bg" as its path.
        String path = FileUtils.getRootPath() + "/" + "game" + "/" + "filedone" + "/" + fileName;
        File file = new File(path);
        if (TextUtils.isEmpty(fileName) || file.length() <= 0) {
            //判断是否下载过并且匹配到音频文件
            if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".mp3")) {
                String mp3FileName = fileName.replace(".mp3", ".avgmc1");
                File file2 = new File(FileUtils.getRootPath() + "/" + "game" + "/" + "filedone" + "/" + mp3FileName);
                if (TextUtils.isEmpty(mp3FileName) || file2.length() <= 0) {
                    // The task is listed in both tracking lists and tied to the timeout before it
                    // runs, so stopPreloadGame can reach it and the timeout holds a reference to
                    // it.
                    DownloadTask task = new DownloadTask(url, callBackBean, stateBean, type, requestId);
                    mTaskingList.add(task);
                    mTaskingUrlList.add(url);
                    if (timeoutRunnable != null) {
                        timeoutRunnable.setTask(task);
                    }
                    try {
                        // If stopPreloadGame has set pool to null, or the pool rejects the task,
                        // the exception is dropped and the task never runs; a type 0 request is
                        // then answered only by its timeout.
                        pool.execute(task, type);
                    } catch (Exception e) {
                    }
                } else {
                    stateBean.setCode(200);
                    stateBean.setMessage("成功");
                    callBackBean.setPath(mp3FileName);
                    // Only type 0 requests reply to the engine. Video prefetches (type 1) and
                    // preloads (type 2) just check the cache.
                    if (type == 0) {
                        callBackToNative("avgHttpHandler", requestId, mGson.toJson(callBackBean));
                    }
                }
            } else {
                //判断是否下载过并且没有文件后缀
                if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
                    int index = fileName.lastIndexOf(".");
                    // The dot must be past position 1. "a.png" has its dot at 1, so it keeps its
                    // extension, looks up "a.png" again, finds nothing and downloads.
                    if (index > 1) {
                        fileName = fileName.substring(0, index);
                    }
                    File file2 = new File(FileUtils.getRootPath() + "/" + "game" + "/" + "filedone" + "/" + fileName);
                    if (TextUtils.isEmpty(fileName) || file2.length() <= 0) {
                        DownloadTask task = new DownloadTask(url, callBackBean, stateBean, type, requestId);
                        mTaskingList.add(task);
                        mTaskingUrlList.add(url);
                        if (timeoutRunnable != null) {
                            timeoutRunnable.setTask(task);
                        }

                        try {
                            pool.execute(task, type);
                        } catch (Exception e) {
                        }
                    } else {
                        stateBean.setCode(200);
                        stateBean.setMessage("成功");
                        callBackBean.setPath(fileName);
                        if (type == 0) {
                            callBackToNative("avgHttpHandler", requestId, mGson.toJson(callBackBean));
                        }
                    }
                } else {
                    DownloadTask task = new DownloadTask(url, callBackBean, stateBean, type, requestId);
                    mTaskingList.add(task);
                    mTaskingUrlList.add(url);
                    if (timeoutRunnable != null) {
                        timeoutRunnable.setTask(task);
                    }

                    try {
                        pool.execute(task, type);
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            stateBean.setCode(200);
            stateBean.setMessage("成功");
            callBackBean.setPath(fileName);
            if (type == 0) {
                callBackToNative("avgHttpHandler", requestId, mGson.toJson(callBackBean));
            }
        }
    }

    //将临时目录中的文件移到完成目录
    public static boolean RenameFile(String srcName, String desName, int type) {
        boolean result = false;
        File desFile = new File(DONE_FILEPATH + File.separator + desName);

        if (type != 2) {
            if (desFile.exists()) {
                desFile.delete();
            }
        }


        File srcFile = new File(TEMP_FILEPATH + File.separator + srcName);
        File file = new File(DONE_FILEPATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        result = srcFile.renameTo(desFile);
        return result;
    }

    /**
     * A delayed failure reply for one engine request. avgHttpHandler and getVideoUrl post it on
     * mHandler.
     */
    public static class TimeoutRunnable implements Runnable {
        public String requestId;
        public int type;
        public String url;
        public DownloadTask task;

        public TimeoutRunnable(String requestId, int type, String url) {
            this.requestId = requestId;
            this.type = type;
            this.url = url;
        }

        public void setTask(DownloadTask task) {
            this.task = task;
        }

        /**
         * Two timeouts are equal when the other object's requestId is non-empty and the same, so
         * list contains and remove match on request id alone.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof TimeoutRunnable && !TextUtils.isEmpty(((TimeoutRunnable) obj).requestId)
                    && (((TimeoutRunnable) obj).requestId).equals(requestId)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Acts only while this request's entry is still in the list. For type 0 it sends a -1
         * failure with a null path, and callBackToNative then removes the entry. Other types just
         * remove their entry. Either way a linked task is interrupted, and exceptions are dropped.
         */
        @Override
        public void run() {
            try {
                if (mTimeoutRunnableList.contains(this)) {
                    if (type == 0) {
                        AvgHttpCallBackBean callBackBean = new AvgHttpCallBackBean();
                        AvgHttpCallBackBean.StateBean stateBean = new AvgHttpCallBackBean.StateBean();
                        callBackBean.setRequestId(requestId);
                        callBackBean.setState(stateBean);
                        callBackBean.setPath(null);
                        stateBean.setCode(-1);
                        stateBean.setMessage("失败");
                        AvgSdkUtils.callBackToNative("avgHttpHandler", requestId, mGson.toJson(callBackBean));
                    } else {
                        removeTimeOutRunnable(requestId);
                    }
                    if (task != null) {
                        task.interrupt();
                    }
                    Log.e("SSSSSSSSS:", "WW" + type + ":" + url);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 下载文件到临时目录，完成后移到完成目录
     */
    public static class DownloadTask extends Thread {

        /**
         * 0 for engine requests, which get a reply; 1 for video prefetch; 2 for preload. The type
         * decides whether a reply is sent and whether destroy and RenameFile delete existing
         * files.
         */
        public int type;
        public String url;
        public String requestId;
        /**
         * Kept as fields so that destroy, possibly called from stopPreloadGame's thread, can close
         * the stream of an attempt still running.
         */
        InputStream is = null;
        String fileName = "";
        String doneFileName = "";
        HttpURLConnection conn = null;
        /**
         * The loop in run continues while this is below 3; both success and destroy set it to 3 to
         * end the loop.
         */
        int retryTime = 0;
        public AvgHttpCallBackBean callBackBean;
        public AvgHttpCallBackBean.StateBean stateBean;
        boolean mFlag = false;

        public DownloadTask(String url, AvgHttpCallBackBean callBackBean, AvgHttpCallBackBean.StateBean stateBean, int type, String requestId) {
            this.url = url;
            this.callBackBean = callBackBean;
            this.stateBean = stateBean;
            this.type = type;
            this.requestId = requestId;
        }

        /**
         * Sets retryTime to 3 so run stops after the current attempt. For types other than 2 it
         * deletes the partial temp file and any done file with the same original name, then closes
         * the stream. Exceptions are only logged.
         */
        public void destroy() {
            try {
                retryTime = 3;
                mFlag = false;
                if (type != 2) {
                    File file = new File(TEMP_FILEPATH + File.separator + fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    File file2 = new File(DONE_FILEPATH + File.separator + fileName);
                    if (file2.exists()) {
                        file2.delete();
                    }

                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                Log.e("KKKKSSSSSSS", "sss" + e.toString());
            }

        }

        /**
         * The file name is the URL's last path segment without the query, so /img/bg.png?v=3 gives
         * bg.png. The temp file is sized to the Content-Length, and the "rwd" mode writes content
         * to storage as each write happens. Because destroy sets retryTime to 3 and the failure
         * paths then add 1, one failed attempt ends the loop: a network error on the first try
         * goes straight to the failure reply in finally.
         */
        @Override
        public void run() {
            String gameId = String.valueOf(mGameId);
            while (retryTime < 3 && !interrupted()) {
                mFlag = true;
                RandomAccessFile rndFile = null;
                boolean success = false;
                try {
                    URL httpUrl = new URL(url);
                    conn = (HttpURLConnection) httpUrl.openConnection();
                    conn.setConnectTimeout(500000);
                    conn.setReadTimeout(1000000);
                    // Requesting identity encoding keeps the byte count equal to Content-Length; a
                    // compressed body would fail the position == fileSize check below.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    if (url.contains("?")) {
                        fileName = url.substring(0, url.indexOf("?"));
                    } else {
                        fileName = url;
                    }
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);

                    long fileSize = conn.getContentLength();//根据响应获取文件大小
                    isFolderExist();
                    rndFile = new RandomAccessFile(TEMP_FILEPATH + File.separator + fileName, "rwd");
                    rndFile.setLength(fileSize);
                    is = conn.getInputStream();
                    byte[] buf = new byte[4 * 1024];
                    int len = 0;
                    long position = 0;
                    // Reading stops early when NTAvg.IS_PLAYING turns false or the thread is
                    // interrupted; the short byte count then fails the length check.
                    while ((len = is.read(buf)) != -1 && NTAvg.IS_PLAYING && !interrupted()) {
                        rndFile.write(buf, 0, len);
                        position += len;
                    }
                    doneFileName = fileName;

                    // A download counts as complete only when the bytes written equal
                    // Content-Length exactly.
                    if (position == fileSize) {
                        String contentType = conn.getHeaderField("Content-Type");
                        // Audio content is saved under an .avgmc1 name: bgm.mp3 becomes
                        // bgm.avgmc1, and a name with no dot gets .avgmc1 added. Anything else
                        // loses its extension if the dot is past position 1, so bg.png becomes bg.
                        // fileRequest looks up the same names.
                        if (!TextUtils.isEmpty(contentType) && (contentType.contains("audio/mpeg") || contentType.contains("audio/mpeg3") ||
                                contentType.contains("audio/mp3") || contentType.contains("audio/x-mpeg-3") || contentType.contains("audio/x-mpeg"))) {
                            if (!doneFileName.contains(".")) {
                                doneFileName = doneFileName + ".avgmc1";
                            } else {
                                if (doneFileName.endsWith(".mp3")) {
                                    doneFileName = doneFileName.replace(".mp3", ".avgmc1");
                                }
                            }
                        } else {
                            if (doneFileName.contains(".")) {
                                int index = doneFileName.lastIndexOf(".");
                                if (index > 1) {
                                    doneFileName = doneFileName.substring(0, index);
                                }
                            }
                        }
                        success = RenameFile(fileName, doneFileName, type);
                    } else {
                        success = false;
                    }
                    // Success also needs IS_PLAYING to still be true. The host listener is told
                    // the original file name, not the renamed done name.
                    if (success && NTAvg.IS_PLAYING) {
                        stateBean.setCode(200);
                        stateBean.setMessage("成功");
                        callBackBean.setPath(doneFileName);
                        retryTime = 3;
                        is.close();
                        conn.disconnect();
                        if (NTAvg.mOnDataOperateListener != null) {
                            NTAvg.mOnDataOperateListener.onFileSaved(fileName, gameId);
                        }
                    } else {
                        destroy();
                        retryTime++;
                        callBackBean.setPath(null);
                        stateBean.setCode(-1);
                        stateBean.setMessage("失败");
                    }
                } catch (Exception e) {
                    destroy();
                    retryTime++;
                    callBackBean.setPath(null);
                    stateBean.setCode(-1);
                    stateBean.setMessage("失败");
                } finally {
                    // Only type 0 replies, and only once the loop has finished, after success or
                    // after the final failure. callBackToNative then cancels the request's
                    // timeout.
                    if (retryTime >= 3 && type == 0) {
                        if (stateBean.getCode() == -1) {
                        }
                        AvgSdkUtils.callBackToNative("avgHttpHandler", requestId, mGson.toJson(callBackBean));
                    }
                    // The tracking entries are removed after every attempt, successful or not.
                    mTaskingList.remove(this);
                    mTaskingUrlList.remove(url);
                    if (rndFile != null) {
                        try {
                            rndFile.close();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the temp folder if it is missing, and returns false when it cannot be created or an
     * exception occurs.
     */
    private static boolean isFolderExist() {
        boolean flag = true;
        try {
            String fileDir = TEMP_FILEPATH;
            File file = new File(fileDir);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return false;
                }
            }
            return flag;
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * Builds the reply envelope with code 200. A String argument is serialized as a JSON string,
     * so the callers that pass JSON text deliver it to the engine as a string holding JSON, not as
     * a nested object.
     */
    public static String buildSimpleResponse(Object obj) {
        AvgHttpCallBackBean callBackBean = new AvgHttpCallBackBean();
        AvgHttpCallBackBean.StateBean stateBean = new AvgHttpCallBackBean.StateBean();
        stateBean.setCode(200);
        stateBean.setMessage("成功");
        callBackBean.setResponse(obj);
        callBackBean.setState(stateBean);
        return mGson.toJson(callBackBean);
    }

    /**
     * Same envelope with code 4004, which the dispatcher uses for commands it does not know.
     */
    public static String buildNoMethodResponse(Object obj) {
        AvgHttpCallBackBean callBackBean = new AvgHttpCallBackBean();
        AvgHttpCallBackBean.StateBean stateBean = new AvgHttpCallBackBean.StateBean();
        stateBean.setCode(4004);
        stateBean.setMessage("No method found");
        callBackBean.setResponse(obj);
        callBackBean.setState(stateBean);
        return mGson.toJson(callBackBean);
    }

    /**
     * Copies a cached done file to specialName/<cached name>/<name> and replies with that path
     * relative to the special-name folder. A target already present with content is reused without
     * copying. Requests whose target would land outside the folder, or whose source is missing or
     * empty, get -1 and an empty path. A params text that parses to null throws to the caller.
     */
    public static void getFileWithSpecialName(String requestId, String params) {

        AvgHttpCallBackBean callBackBean = new AvgHttpCallBackBean();
        callBackBean.setRequestId(requestId);
        callBackBean.setUrlType(0);
        AvgHttpCallBackBean.StateBean stateBean = new AvgHttpCallBackBean.StateBean();
        callBackBean.setState(stateBean);

        SpecialNameBean specialNameBean = mGson.fromJson(params, SpecialNameBean.class);
        String path = specialNameBean.getUrl();
        String name = specialNameBean.getName();
        int index = path.lastIndexOf("?");
        if (index > 1) {
            path = path.substring(0, index);
        }
        int index2 = path.lastIndexOf("/");
        String fileName = "";
        if (index2 > 1) {
            fileName = path.substring(index2 + 1);
        }
        String doneFilePath = FileUtils.getRootPath() + "/" + "game" + "/" + "filedone" + "/" + fileName;
        File doneFile = new File(doneFilePath);

        String fileDir = FileUtils.getSpecialNamePath() + File.separator + fileName;
        File dirFile = new File(fileDir);

        String targetPath = FileUtils.getSpecialNamePath() + File.separator + fileName + File.separator + name;
        File targetFile = new File(targetPath);
        // The check runs before any folder is created, so a name such as "../../a" is refused
        // without creating anything on disk.
        if (!isInsideFolder(new File(FileUtils.getSpecialNamePath()), targetFile)) {
            stateBean.setCode(-1);
            stateBean.setMessage("失败");
            callBackBean.setPath("");
            callBackToNative("getFileWithSpecialName", requestId, mGson.toJson(callBackBean));
            return;
        }

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        if (targetFile.length() > 0) {
            stateBean.setCode(200);
            stateBean.setMessage("成功");
            callBackBean.setPath(fileName + File.separator + name);
        } else {
            if (!TextUtils.isEmpty(fileName) && doneFile.length() > 0) {
                if (UrlUtils.copyFile(doneFilePath, targetPath)) {
                    stateBean.setCode(200);
                    stateBean.setMessage("成功");
                    callBackBean.setPath(fileName + File.separator + name);
                } else {
                    stateBean.setCode(-1);
                    stateBean.setMessage("失败");
                    callBackBean.setPath("");
                }
            } else {
                stateBean.setCode(-1);
                stateBean.setMessage("失败");
                callBackBean.setPath("");
            }
        }
        callBackToNative("getFileWithSpecialName", requestId, mGson.toJson(callBackBean));

    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. A
     * separator is added to the folder path so that a sibling folder such as .../special2 does not
     * pass a prefix check against .../special. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath = folderPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }


    // 上次发送时间
    public static long sLastCheckTime;

    /**
     * 查询服务器可用性
     */
    public static void checkServiceAvailable() {
        // Sends at most one request per second. abs also lets a request through when the clock has
        // moved backwards by a second or more. Only an isStop of 1 posts ServiceStopEvent, and
        // failures are ignored.
        if (Math.abs(System.currentTimeMillis() - sLastCheckTime) >= 1000) {
            sLastCheckTime = System.currentTimeMillis();
            HashMap<String, String> params = new HashMap<String, String>();
            HttpManager.getInstance().get2("http://portal.example/avg-node-api/config/server-pause", params,
                    new JsonCallback<ServiceAavailableBean>() {
                        @Override
                        public void onResponse(ServiceAavailableBean response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onFailure(String msg) {

                        }

                        public void handleResponse(ServiceAavailableBean bean) {
                            if (bean != null && bean.getData() != null) {
                                if (bean.getData().getIsStop() == 1) {
                                    EventBus.getDefault().post(new ServiceStopEvent(bean.getData()));
                                }
                            }
                        }
                    });
        }
    }


    /**
     * More than 50 crash files are cleared without upload. No files, or no activity from init,
     * means nothing to do. Otherwise engine info is read from local storage once the copy is done,
     * or else from X5 and then H5 on the UI thread. The first record with a non-zero game id and
     * no engine info gets that info and is saved again. Every file that parsed is deleted, files
     * that parse to null stay, and an upload follows when online.
     */
    public static void doCrash() {
        File file = new File(FileUtils.getCrashLogPath());
        first = true;
        final File[] files = file.listFiles();
        if (files != null && files.length > 50) {
            FileUtils.clearCrashLogs();
            return;
        }
        if (files == null || files.length <= 0 || sActivity == null) {
            return;
        }
        Gson gson = new Gson();
        if (SessionUtil.isLocalStorageCopied()) {
            // The fallback text ensures engineInfoString is never empty in this branch, so the
            // first record without engine info always receives some text.
            String engineInfoString = avgLocalStorageGetItem("avg_engine_info");
            if (TextUtils.isEmpty(engineInfoString)) {
                engineInfoString = "avg_engine_info is null";
                Log.e("avg_engine_info", "is null");
            }
            List<File> fileList = new ArrayList<>();
            for (File tempFile : files) {
                if (tempFile != null) {
                    String str = FileUtils.readFile(tempFile);
                    ReportCrashBean.CrashInfosBean bean = gson.fromJson(str, ReportCrashBean.CrashInfosBean.class);
                    if (bean != null) {
                        if (bean.getGameId() != 0) {
                            if (TextUtils.isEmpty(bean.getEngineInfo()) && !TextUtils.isEmpty(engineInfoString)) {
                                if (first) {
                                    bean.setEngineInfo(engineInfoString);
                                    FileUtils.saveCrashInfo(gson.toJson(bean), String.valueOf(System.currentTimeMillis()));
                                }
                                fileList.add(tempFile);
                                first = false;
                            } else {
                                fileList.add(tempFile);
                            }
                        } else {
                            fileList.add(tempFile);
                        }
                    }
                }
            }

            for (File tempFile : fileList) {
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
            }

            if (NetWorkUtils.getNetWorkType(sActivity) != NetWorkUtils.NetWorkType.NONE) {
                A13LogManager.getInstance().doCrashReport();
            }
        } else {
            // Both storage loaders are started on the UI thread. When X5 returns nothing, H5 is
            // tried, and its result is passed on even if it is empty, in which case no record gets
            // engine info but the parsed files are still deleted.
            try {
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            X5StorageLoader x5StorageLoader = new X5StorageLoader(sActivity);
                            x5StorageLoader.readEngineInfo(new X5StorageLoader.OnLoadListener() {
                                @Override
                                public void onLoad(String x5Data) {
                                    try {
                                        String engineInfoString = x5Data;
                                        if (TextUtils.isEmpty(engineInfoString)) {
                                            engineInfoString = "avg_engine_info is null";
                                            Log.e("avg_engine_info", "is null");
                                        }
                                        if (TextUtils.isEmpty(x5Data)) {
                                            sActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if (sActivity != null) {
                                                            H5StorageLoader h5StorageLoader = new H5StorageLoader(sActivity);
                                                            h5StorageLoader.readEngineInfo(new H5StorageLoader.OnLoadListener() {
                                                                @Override
                                                                public void onLoad(final String h5Data) {
                                                                    doFile(h5Data, files);
                                                                }
                                                            });
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            });

                                        } else {
                                            doFile(engineInfoString, files);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }


    /**
     * Does the same per-file work as the local-storage branch of doCrash: tags the first record
     * missing engine info, deletes every file that parsed, then uploads when a network is present.
     */
    private static void doFile(String engineInfoString, File[] files) {
        Gson gson = new Gson();
        List<File> fileList = new ArrayList<>();
        for (File tempFile : files) {
            if (tempFile != null) {
                String str = FileUtils.readFile(tempFile);
                ReportCrashBean.CrashInfosBean bean = gson.fromJson(str, ReportCrashBean.CrashInfosBean.class);
                if (bean != null) {
                    if (bean.getGameId() != 0) {
                        if (TextUtils.isEmpty(bean.getEngineInfo()) && !TextUtils.isEmpty(engineInfoString)) {
                            if (first) {
                                bean.setEngineInfo(engineInfoString);
                                FileUtils.saveCrashInfo(gson.toJson(bean), String.valueOf(System.currentTimeMillis()));
                            }
                            fileList.add(tempFile);
                            first = false;
                        } else {
                            fileList.add(tempFile);
                        }
                    } else {
                        fileList.add(tempFile);
                    }
                }
            }
        }
        if (fileList != null) {
            for (File tempFile : fileList) {
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
            }
        }
        if (NetWorkUtils.getNetWorkType(sActivity) != NetWorkUtils.NetWorkType.NONE) {
            A13LogManager.getInstance().doCrashReport();
        }
    }

    //游戏预加载

    public static void stopPreloadGame() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    pool.shutdownNow();
                    Iterator<DownloadTask> iterator = mTaskingList.iterator();
                    while (iterator.hasNext()) {
                        DownloadTask task = iterator.next();
                        task.destroy();
                    }
                    mTaskingList.clear();
                    mTaskingUrlList.clear();
                } catch (Exception e) {
                }

                try {
                    pool = null;
                } catch (Exception e) {

                }
            }
        }).start();

        try {
            Iterator<TimeoutRunnable> iterator = mTimeoutRunnableList.iterator();
            while (iterator.hasNext()) {
                TimeoutRunnable runnable = iterator.next();
                mHandler.removeCallbacks(runnable);
            }
            mTimeoutRunnableList.clear();
        } catch (Exception e) {
        }

    }

    /**
     * Each entry needs a src containing "http" that is not already being downloaded. It gets a new
     * request id, type 2 and no timeout. A src listed twice is queued once if the first copy
     * started a download, because that copy's URL is already in mTaskingUrlList by the time the
     * second is checked.
     */
    public static void preloadFile(List<NativePreloadBean.UrlsBean> list) {
        if (list != null && list.size() > 0) {
            for (NativePreloadBean.UrlsBean bean : list) {
                if (bean != null && !TextUtils.isEmpty(bean.getSrc()) && bean.getSrc().contains("http")
                        && mTaskingUrlList != null && !mTaskingUrlList.contains(bean.getSrc())) {
                    String requestId = UrlUtils.createRequestId();
                    fileRequest(requestId, bean.getSrc(), 2, null);
                }
            }
        }
    }

    /**
     * Under the list's lock, it finds the first timeout with this id and removes its handler
     * callback. It then removes the entry from the list after the lock, and that removal matches
     * by request id through equals. An id with no entry changes nothing.
     */
    static public void removeTimeOutRunnable(String requestId) {
        try {
            TimeoutRunnable temp = null;
            synchronized (mTimeoutRunnableList) {
                Iterator<TimeoutRunnable> iterator = mTimeoutRunnableList.iterator();
                while (iterator.hasNext()) {
                    TimeoutRunnable runnable = iterator.next();
                    if (runnable.requestId.equals(requestId)) {
                        mHandler.removeCallbacks(runnable);
                        temp = runnable;
                        break;
                    }
                }
            }
            if (temp != null) {
                mTimeoutRunnableList.remove(temp);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a loading dialog and renders GameShareView into the container. The image is saved on a
     * worker thread. Back on mHandler, the dialog and view are removed; an existing non-empty
     * image opens ShareDialog, while a missing or empty one reports result 0. Each channel button
     * first checks that its app is installed. Cancel reports -1; the channel buttons report
     * nothing here.
     */
    public static void shareGameImg(final Activity activity, final LinearLayout container, final int shareType, String title, String text, final String
            requestId) {
        mLoadingDialog = new LoadingDialog(activity);
        mLoadingDialog.show();
        final GameShareView shareView = new GameShareView(activity, shareType, title, text);
        container.removeAllViews();
        container.addView(shareView);
        // INVISIBLE rather than GONE keeps the view in layout, so it is measured and drawn and
        // saveShareImage has content to capture.
        container.setVisibility(View.INVISIBLE);
        // post runs the save after the UI work queued ahead of it, by which time the newly added
        // view has been laid out.
        shareView.post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            shareView.saveShareImage();
                        } catch (Exception e) {

                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mLoadingDialog.dismiss();
                                    container.removeAllViews();
                                    container.setVisibility(View.GONE);
                                    sShareGameWX = false;
                                    // The image always has this fixed name, and shareResult
                                    // deletes it after a cancel or a failed render.
                                    final String imgPath = FileUtils.getShareImagePath() + "A13_gameShare.PNG";
                                    File file = new File(imgPath);
                                    sDialog = new ShareDialog(activity, null, imgPath);
                                    if (file.exists() && file.length() > 0) {
                                        View.OnClickListener onShareClickListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ShareInfoBean bean = new ShareInfoBean();
                                                // The wx and wxp buttons also set sShareGameWX. The
                                                // qqhy and qqzn buttons clear the text fields and
                                                // thumbnail of the bean, and wb sets a single space
                                                // as text before sharing.
                                                if (v.getId() == R.id.wx) { //微信
                                                    if (!UrlUtils.isWeChatInstalled(activity.getApplicationContext())) {
                                                        ActivityUtils.getInstance().showMessage("未安装微信客户端");
                                                        return;
                                                    }
                                                    bean.setShareChannel(SdkConstants.SHARE_WECHAT);
                                                    bean.setImage(imgPath);
                                                    if (sDialog != null) {
                                                        sDialog.dismiss();
                                                    }
                                                    sShareGameWX = true;
                                                } else if (v.getId() == R.id.wxp) { //微信朋友圈
                                                    if (!UrlUtils.isWeChatInstalled(activity.getApplicationContext())) {
                                                        ActivityUtils.getInstance().showMessage("未安装微信客户端");
                                                        return;
                                                    }
                                                    bean.setShareChannel(SdkConstants.SHARE_WECHAT_MOMENTS);
                                                    bean.setImage(imgPath);
                                                    if (sDialog != null) {
                                                        sDialog.dismiss();
                                                    }
                                                    sShareGameWX = true;
                                                } else if (v.getId() == R.id.qqhy) { //QQ好友
                                                    if (!UrlUtils.isQQInstalled(activity.getApplicationContext())) {
                                                        ActivityUtils.getInstance().showMessage("未安装QQ客户端");
                                                        return;
                                                    }
                                                    bean.setTitle("");
                                                    bean.setText("");
                                                    bean.setDesc("");
                                                    bean.setLink("");
                                                    bean.setShareThumb(null);
                                                    bean.setShareChannel(SdkConstants.SHARE_QQ);
                                                    bean.setImage(imgPath);
                                                    if (sDialog != null) {
                                                        sDialog.dismiss();
                                                    }
                                                } else if (v.getId() == R.id.qqzn) { //QZone
                                                    if (!UrlUtils.isQQInstalled(activity.getApplicationContext())) {
                                                        ActivityUtils.getInstance().showMessage("未安装QQ客户端");
                                                        return;
                                                    }
                                                    bean.setTitle("");
                                                    bean.setText("");
                                                    bean.setDesc("");
                                                    bean.setLink("");
                                                    bean.setShareThumb(null);
                                                    bean.setShareChannel(SdkConstants.SHARE_QZONE);
                                                    bean.setImage(imgPath);
                                                    if (sDialog != null) {
                                                        sDialog.dismiss();
                                                    }
                                                } else if (v.getId() == R.id.wb) { //微博
                                                    if (!UrlUtils.isWeiboInstalled(activity.getApplicationContext())) {
                                                        ActivityUtils.getInstance().showMessage("未安装微博客户端");
                                                        return;
                                                    }
                                                    bean.setShareChannel(SdkConstants.SHARE_WEIBO);
                                                    bean.setText(" ");
                                                    bean.setImage(imgPath);
                                                    if (sDialog != null) {
                                                        sDialog.dismiss();
                                                    }
                                                } else if (v.getId() == R.id.cancel_share) {
                                                    if (sDialog != null) {
                                                        sDialog.dismiss();
                                                    }
                                                    shareResult(requestId, -1);
                                                    return;
                                                }
                                                // wb goes to shareToWeibo, qqhy and qqzn go to
                                                // shareToQQ, and every other click that got this far
                                                // goes to shareToWeChat as an image.
                                                if (v.getId() == R.id.wb) {
                                                    UrlUtils.shareToWeibo(activity, bean.getText(), bean.getImage()); //分享到微博
                                                } else {
                                                    if (v.getId() == R.id.qqhy || v.getId() == R.id.qqzn) {
                                                        UrlUtils.shareToQQ(activity, bean, null); //分享到QQ/QZone
                                                    } else {
                                                        UrlUtils.shareToWeChat(WXMediaMessage.IMediaObject.TYPE_IMAGE, activity, bean); //分享到微信
                                                    }
                                                }
                                            }
                                        };

                                        if (sDialog != null) {
                                            sDialog.show();
                                            sDialog.setOnShareClickListener(onShareClickListener);
                                        }
                                    } else {
                                        shareResult(requestId, 0);
                                    }

                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Opens the URL with an ACTION_VIEW intent. A null activity or an empty URL does nothing; a
     * URL that no installed app can open makes startActivity throw ActivityNotFoundException.
     */
    public static void openNativeAppStore(Activity activity, String url) {
        if (activity != null && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    /**
     * Deletes the share image, then reports the result: engine type 1 gets an avgStartShare reply
     * carrying the result JSON as a string, and engine type 2 gets a ShareResultEvent. Any other
     * engine type is told nothing.
     */
    public static void shareResult(String requestId, int result) {
        Log.e("SSSSSS", "SSSSSSSS:  " + result);
        ShareResultBean resultBean = new ShareResultBean();
        resultBean.setResult(result);

        String path = FileUtils.getShareImagePath() + "A13_gameShare.PNG";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        if (NTAvg.sEngineType == 1) {
            callBackToNative("avgStartShare", requestId, buildSimpleResponse(mGson.toJson(resultBean)));
        } else if (NTAvg.sEngineType == 2) {
            resultBean.setId(requestId);
            EventBus.getDefault().post(new ShareResultEvent(requestId, result));
        }
    }

    /**
     * Filled once by the static block below and returned as JSON by avgPayMethod.
     */
    public static PayMethodBean mPayMethodBean = new PayMethodBean();
    /**
     * Shared by the share and ad flows; each new loading dialog replaces the old one, and only the
     * latest one is dismissed.
     */
    private static LoadingDialog mLoadingDialog;

    static {
        // Runs at class load and switches on NTAvg.mAppChannel. A null channel throws in the
        // switch and fails class initialization, so the channel must be set before this class is
        // first used. An unmatched channel still adds one method with unset fields, and only
        // "a13_sdk" gets two methods.
        List<PayMethodBean.DataBean> list = new ArrayList<>();
        PayMethodBean.DataBean dataBean1 = new PayMethodBean.DataBean();
        PayMethodBean.DataBean dataBean2 = null;
        switch (NTAvg.mAppChannel) {
            case "baidu":
                dataBean1.setId(9);
                dataBean1.setName("百度支付");
                dataBean1.setMethod("baidu");
                break;
            case "igamecool":
                dataBean1.setId(6);
                dataBean1.setName("华为支付");
                dataBean1.setMethod("huawei");
                break;
            case "nearme_vivo":
                dataBean1.setId(7);
                dataBean1.setName("vivo支付");
                dataBean1.setMethod("vivo");
                break;
            case "360_assistant":
                dataBean1.setId(8);
                dataBean1.setName("360支付");
                dataBean1.setMethod("qihoo");
                break;
            case "a13_sdk":
                dataBean1.setId(4);
                dataBean1.setName("支付宝 (APP)");
                dataBean1.setMethod("alipay");
                dataBean2 = new PayMethodBean.DataBean();
                dataBean2.setId(5);
                dataBean2.setMethod("weixinpay");
                dataBean2.setName("微信 (H5)");
                break;
        }
        list.add(dataBean1);
        if (dataBean2 != null) {
            list.add(dataBean2);
        }
        mPayMethodBean.setData(list);

        // Gives checkOrderStatus a non-null last order that matches no real order id, since it
        // skips the id "0".
        mLastOrderId = "0";
    }

    /**
     * Serializes the method list built at class load; it needs mGson, and so needs init.
     */
    public static String avgPayMethod() {
        return mGson.toJson(mPayMethodBean);
    }

    /**
     * Host-started load: the engine request id is cleared, so the result goes to no engine
     * request. The ad orientation is set to 2 and the load shows the loading dialog.
     */
    public static void loadRewardVideoAdA(final Activity activity, int type) {
        sVideoAdRequestId = "";
        AdConfig.sOrientation = 2;
        loadRewardVideoAdA(activity, "", true, type);
    }

    /**
     * Result codes seen in this class are: 1 after a completed video, 0 for an early close, a
     * video error or a show failure, -1 for a load error or ads not initialized, 3 when the app
     * has no ads, and 4 from avgStartAD. Types 0 and -101 with result 0 fetch a credit chance,
     * while -102 with 0 posts a zero credit event. After reporting, both ad flags are cleared, and
     * result 1 with an activity starts a background preload for the next show.
     */
    public static void showRewardVideoAdResult(final Activity activity, final String id, final int result, int adType) {
        try {
            if ((adType == 0 || adType == -101) && result == 0) {
                getVideoChance(adType);
            } else if (adType == -102 && result == 0) {
                EventBus.getDefault().post(new AdCreditEvent(false, 0, 0, adType));
            }
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLoadingDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // For engine type 1, the result goes back as the avgStartAD reply. For engine type 2,
            // it is posted as AdShowResultEvent. An empty stored request id sends nothing.
            final String requestId = sVideoAdRequestId;
            if (!TextUtils.isEmpty(requestId)) {
                ShareResultBean resultBean = new ShareResultBean();
                resultBean.setResult(result);
                Log.e("showVideoAdResult:", result + "");
                if (NTAvg.sEngineType == 1) {
                    callBackToNative("avgStartAD", requestId, buildSimpleResponse(mGson.toJson(resultBean)));
                } else if (NTAvg.sEngineType == 2) {
                    resultBean.setId(requestId);
                    EventBus.getDefault().post(new AdShowResultEvent(requestId, result));
                }
            }

            sVideoAdLoaded = false;
            sIsVideoAdsShowing = false;

            if (result == 1) {
                if (activity != null) {
                    loadRewardVideoAdA(activity, "", false, adType);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Without an initialized ad SDK, it reports 3 for apps without ads and -1 otherwise. A reload
     * is needed when the orientation changed or the last load was for a different location. Type 1
     * maps to location 0, types 0 and -101 to 1, and -102 to 2. For example, a type 0 request
     * after a type 1 load reloads. Reloads pick the first slot with a matching orientation at
     * location 0 for type 1 and location 1 for all other types.
     */
    public static void loadRewardVideoAdA(final Activity activity, final String adId, final boolean isNeedShowLoading, final int adType) {
        try {
            if (!NTAvg.sADInitEd) {
                if (NTAvg.sAppNoAds) {
                    showRewardVideoAdResult(activity, adId, 3, adType);
                } else {
                    showRewardVideoAdResult(activity, adId, -1, adType);
                }
            } else {
                if (isNeedShowLoading) {
                    sIsVideoAdsShowing = true;
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mLoadingDialog = new LoadingDialog(activity);
                                    mLoadingDialog.show();
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
                sVideoPlayComplete = false;
                boolean adNeedReload = false;
                if (AdConfig.sOrientation != NTAvg.sADOrientation) {
                    adNeedReload = true;
                } else {
                    if (adType == 1 && NTAvg.sLocation != 0) {
                        adNeedReload = true;
                    } else if ((adType == 0 || adType == -101) && NTAvg.sLocation != 1) {
                        adNeedReload = true;
                    } else if (adType == -102 && NTAvg.sLocation != 2) {
                        adNeedReload = true;
                    } else {
                        adNeedReload = false;
                    }
                }

                if (adNeedReload) {
                    // The slot id is cleared first, so the id stays empty when no slot in the list
                    // matches.
                    NTAvg.sADSlotId = "";
                    NTAvg.sADOrientation = AdConfig.sOrientation;

                    if (NTAvg.sSlotListBean != null) {
                        for (AdSdkBean.DataBean.SlotListBean slotListBean : NTAvg.sSlotListBean) {
                            if (adType == 1) {
                                if (slotListBean != null && slotListBean.getOrientation() == AdConfig.sOrientation
                                        && slotListBean.getLocation() == 0) {
                                    NTAvg.sADSlotId = slotListBean.getSlotId();
                                    NTAvg.sADSlotType = slotListBean.getType();
                                    break;
                                }
                            } else if (adType == 0 || adType == -101 || adType == -102) {
                                if (slotListBean != null && slotListBean.getOrientation() == AdConfig.sOrientation
                                        && slotListBean.getLocation() == 1) {
                                    NTAvg.sADSlotId = slotListBean.getSlotId();
                                    NTAvg.sADSlotType = slotListBean.getType();
                                    break;
                                }
                            }
                        }
                    }
                }

                if (adType == 1) {
                    NTAvg.sLocation = 0;
                } else if (adType == 0 || adType == -101) {
                    NTAvg.sLocation = 1;
                } else if (adType == -102) {
                    NTAvg.sLocation = 2;
                }

                if (adType != 1) {
                    AdConfig.sGameId = 0;
                }

                // Offline, a message is shown; a result of 0 is reported only for loads that show
                // the loading dialog, and a background preload ends silently.
                if (NetWorkUtils.getNetWorkType(activity) == NetWorkUtils.NetWorkType.NONE) {
                    ActivityUtils.getInstance().showMessage("网络未连接，请检查您的网络设置");
                    if (isNeedShowLoading) {
                        showRewardVideoAdResult(activity, adId, 0, adType);
                    }
                } else {
                    // A cached ad from a background load is shown at once when the user asked for
                    // one and nothing about the slot has changed.
                    if (sVideoAdLoaded && isNeedShowLoading && !adNeedReload) {
                        showRewardVideoAdA(activity, adId, adType);
                    } else {

                        final ADSdkExtraBean extraBean = new ADSdkExtraBean();
                        ADSdkExtraBean.ExtraInfo extraInfo = new ADSdkExtraBean.ExtraInfo();
                        // Each load gets a new tag, which goes into the media extra and the ad
                        // show logs. User id and token are added only when present, and the extra
                        // JSON is URL-encoded as UTF-8.
                        NTAvg.sAdLoadTag = UrlUtils.createAdLoadTag();
                        if (NTAvg.sAdSdkBean != null) {
                            if (NTAvg.sAdSdkBean.getData() != null) {
                                extraInfo.setAppId(NTAvg.sAdSdkBean.getData().getAppId());
                                extraInfo.setGameId(AdConfig.sGameId);
                                extraInfo.setSlotId(NTAvg.sADSlotId);
                                extraInfo.setUdid(NTAvg.sDeviceId);
                                extraInfo.setLocation(NTAvg.sLocation);
                                extraInfo.setAdId(NTAvg.sAdLoadTag);
                                if (SessionUtil.getUserId() > 0) {
                                    extraInfo.setUserId(SessionUtil.getUserId());
                                }
                                if (!TextUtils.isEmpty(SessionUtil.getToken())) {
                                    extraInfo.setToken(SessionUtil.getToken());
                                }
                            }
                        }

                        AdSlot adSlot = new AdSlot.Builder()
                                .setCodeId(NTAvg.sADSlotId)
                                .setSupportDeepLink(true)
                                .setAdCount(1)
                                .setImageAcceptedSize(1920,1080)
                                .setRewardName("default") // 奖励的名称
                                .setRewardAmount(1)  //奖励的数量
                                .setUserID(NTAvg.sDeviceId)//用户id,必传参数
                                .setOrientation(NTAvg.sADOrientation == 1 ? 2 : 1)
                                .setMediaExtra(URLEncoder.encode(new Gson().toJson(extraInfo), "utf-8"))
                                .build();

                        // A load error reports -1. Closing reports 1 if the video completed and 0
                        // otherwise. The show log is written at completion for all types except
                        // -102, which logs it only at close after a completed video.
                        NTAvg.sTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                            @Override
                            public void onError(int i, String s) {
                                showRewardVideoAdResult(activity, adId, -1, adType);
                            }

                            @Override
                            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                                NTAvg.sTTRewardVideoAd = ttRewardVideoAd;
                                NTAvg.sTTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                                    @Override
                                    public void onAdShow() {

                                    }

                                    @Override
                                    public void onAdVideoBarClick() {

                                    }

                                    @Override
                                    public void onAdClose() {
                                        if (sVideoPlayComplete) {
                                            showRewardVideoAdResult(activity, adId, 1, adType);
                                            if (adType == -102) {
                                                A13LogManager.getInstance().adShowLog(2, NTAvg.sADSlotId, NTAvg.sADSlotType, NTAvg.sAdLoadTag,
                                                        NTAvg.sLocation, adType);
                                            }
                                        } else {
                                            showRewardVideoAdResult(activity, adId, 0, adType);
                                        }
                                    }

                                    @Override
                                    public void onVideoComplete() {
                                        sVideoPlayComplete = true;
                                        if (adType != -102) {
                                            A13LogManager.getInstance().adShowLog(2, NTAvg.sADSlotId, NTAvg.sADSlotType, NTAvg.sAdLoadTag,
                                                    NTAvg.sLocation, adType);
                                        }
                                    }

                                    @Override
                                    public void onVideoError() {
                                        showRewardVideoAdResult(activity, adId, 0, adType);
                                    }

                                    @Override
                                    public void onRewardVerify(boolean b, int i, String s) {

                                    }

                                    @Override
                                    public void onSkippedVideo() {

                                    }
                                });
                                NTAvg.sTTRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                                    @Override
                                    public void onIdle() {

                                    }

                                    @Override
                                    public void onDownloadActive(long l, long l1, String s, String s1) {

                                    }

                                    @Override
                                    public void onDownloadPaused(long l, long l1, String s, String s1) {

                                    }

                                    @Override
                                    public void onDownloadFailed(long l, long l1, String s, String s1) {

                                    }

                                    @Override
                                    public void onDownloadFinished(long l, String s, String s1) {

                                    }

                                    @Override
                                    public void onInstalled(String s, String s1) {

                                    }
                                });
                                // A load with the loading dialog shows the ad as soon as it loads;
                                // a background load waits for onRewardVideoCached to mark it
                                // ready.
                                if (isNeedShowLoading) {
                                    showRewardVideoAdA(activity, adId, adType);
                                }
                            }

                            @Override
                            public void onRewardVideoCached() {
                                if (!isNeedShowLoading) {
                                    sVideoAdLoaded = true;
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during setup or loading is reported as result 0.
            showRewardVideoAdResult(activity, adId, 0, adType);
        }
    }

    /**
     * Runs on the UI thread: clears the cached flag, marks the ad as showing, shows it and
     * dismisses the loading dialog. A null activity throws before that, and the catch reports
     * result 0.
     */
    public static void showRewardVideoAdA(final Activity activity, final String adId, final int adType) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sVideoAdLoaded = false;
                    sIsVideoAdsShowing = true;
                    NTAvg.sTTRewardVideoAd.showRewardVideoAd(activity);
                    try {
                        mLoadingDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {
            showRewardVideoAdResult(activity, adId, 0, adType);
        }
    }

    /**
     * Fetches the remaining ad credit chance and posts AdCreditEvent only when the chance is 0 or
     * more; failures and empty data post nothing.
     */
    public static void getVideoChance(final int adType) {
        HashMap<String, String> map = new HashMap<>();
        HttpManager.getInstance().get2("http://portal.example/avg-portal-api/ad/sdk/credit/chance", map,
                new JsonCallback<AdShowResponseBean>() {
                    @Override
                    public void onResponse(AdShowResponseBean response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(String msg) {

                    }

                    public void handleResponse(final AdShowResponseBean bean) {
                        if (bean != null && bean.getData() != null) {
                            if (bean.getData().getChance() >= 0) {
                                EventBus.getDefault().post(new AdCreditEvent(false, bean.getData().getChance(), bean.getData().getCredit(), adType));
                            }
                        }
                    }
                });
    }

    /**
     * Deletes older versions of one scene's cache file in the background. For version 4 and scene
     * s1 it deletes scene_<gameId>_s1_3, _2 and _1. A version of 1 or less deletes nothing.
     * onPostExecute passes the null result to an empty hook.
     */
    private static class ClearSceneTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... names) {
            try {
                StringBuilder sb = new StringBuilder(FileUtils.getRootPath());
                sb.append("/").append("game").append("/").append("filedone").append("/")
                        .append("scene").append("_").append(mGameId).append("_").append(names[0]).append("_");
                for (int i = mGameVersion - 1; i > 0; i--) {
                    String temp = new StringBuilder(sb).append(i).toString();
                    File file = new File(temp);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String processStr) {
            onClearFinished(processStr);
        }

        protected void onClearFinished(String name) {
        }
    }

    /**
     * Starts a new task on each call, since an AsyncTask instance can be executed only once.
     */
    private static void deleteScene(String sceneName) {
        ClearSceneTask task = new ClearSceneTask();
        task.execute(new String[]{sceneName});
    }

    /**
     * Same deletion as ClearSceneTask, applied to config_<gameId>_<version> files for every lower
     * version; the name argument is not used.
     */
    private static class ClearConfigTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... names) {
            try {
                StringBuilder sb = new StringBuilder(FileUtils.getRootPath());
                sb.append("/").append("game").append("/").append("filedone").append("/")
                        .append("config").append("_").append(mGameId).append("_");
                for (int i = mGameVersion - 1; i > 0; i--) {
                    String temp = new StringBuilder(sb).append(i).toString();
                    File file = new File(temp);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String processStr) {
            onClearFinished(processStr);
        }

        protected void onClearFinished(String name) {
        }
    }

    public static void deleteConfig() {
        ClearConfigTask task = new ClearConfigTask();
        task.execute(new String[]{""});
    }

    /**
     * Maps the network to -1 for none, 0 for Wi-Fi and 1 for anything else, but only when init has
     * set the activity; otherwise the last stored NTAvg.sNetwork is sent. The indie game id and
     * package are filled only for app type 2.
     */
    public static String buildAppInfo() {
        if (sActivity != null) {
            if (NetWorkUtils.getNetWorkType(sActivity) == NetWorkUtils.NetWorkType.NONE) {
                NTAvg.sNetwork = -1;
            } else if (NetWorkUtils.getNetWorkType(sActivity) == NetWorkUtils.NetWorkType.WIFI) {
                NTAvg.sNetwork = 0;
            } else {
                NTAvg.sNetwork = 1;
            }
        }
        EngienAppInfoBean bean = new EngienAppInfoBean();
        bean.setAppChannel(NTAvg.mAppChannel);
        bean.setAppVersion(NTAvg.mVersionCode);
        bean.setDeviceId(NTAvg.sDeviceId);
        bean.setNetwork(NTAvg.sNetwork);
        bean.setUniqueCheckId(NTAvg.sUniqueCheckId);
        bean.setServerType(UrlUtils.getServerType(NTAvg.sServerType));

        bean.setPlayOnline(NTAvg.sPlayOnline);
        bean.setChannelReview(NTAvg.sChannelReview);
        if (NTAvg.sAppType == 2) {
            bean.setIndieGameId(NTAvg.sGameId);
            bean.setPackageX(NTAvg.sPackageName);
        }
        return new Gson().toJson(bean);
    }
}
