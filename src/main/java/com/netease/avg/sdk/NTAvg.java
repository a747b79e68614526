/*
 * Static entry point through which a host app runs the game SDK. init stores the host's channel,
 * key, listeners and activity in static fields and sets up storage and the activity helpers on the
 * caller's thread. A worker thread then sets up the session, HTTP and other helpers, reads package
 * and display data and the device id, starts the X5 web core and fetches the ad configuration.
 * Sign-in, sign-out, game lookups and order creation build JSON bodies from those fields and
 * SessionUtil values, post them through HttpManager, and answer through the given listener,
 * EventBus events and the static listeners. loginIn should follow init's worker thread, whose
 * values it sends, and unInit drops the activity, the context and four of the listeners.
 */
package com.netease.avg.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;
import com.netease.avg.sdk.event.LoginResultEvent;
import com.netease.avg.sdk.event.PayResultEvent;
import com.netease.avg.sdk.event.SessionChangeEvent;
import com.netease.avg.sdk.listener.LoginCallback2;
import com.netease.avg.sdk.listener.OnA13PayListener;
import com.netease.avg.sdk.listener.OnCacheSizeResultListener;
import com.netease.avg.sdk.listener.OnClearCacheResultListener;
import com.netease.avg.sdk.listener.OnDataOperateListener;
import com.netease.avg.sdk.listener.OnGamePlayListener;
import com.netease.avg.sdk.listener.OnGameListResultListener;
import com.netease.avg.sdk.listener.OnImageLoadListener;
import com.netease.avg.sdk.listener.OnLogListener;
import com.netease.avg.sdk.listener.OnLogoutResultListener;
import com.netease.avg.sdk.listener.OnPayListener;
import com.netease.avg.sdk.listener.OnPlayFinishListener;
import com.netease.avg.sdk.listener.OnShowLoginListener;
import com.netease.avg.sdk.bean.AdSdkBean;
import com.netease.avg.sdk.bean.BaseBean;
import com.netease.avg.sdk.bean.CreateOrderParam;
import com.netease.avg.sdk.bean.CreateOrderRespons;
import com.netease.avg.sdk.bean.ExtInfo;
import com.netease.avg.sdk.bean.GameBean;
import com.netease.avg.sdk.bean.GameListBean;
import com.netease.avg.sdk.bean.GameParam;
import com.netease.avg.sdk.bean.LoginParam;
import com.netease.avg.sdk.bean.OneGameBean;
import com.netease.avg.sdk.bean.OrderParam;
import com.netease.avg.sdk.bean.SessionLoginBean;
import com.netease.avg.sdk.db.DaoManager;
import com.netease.avg.sdk.db.GameSaveUtils;
import com.netease.avg.sdk.db.LocalStorageFileUtils;
import com.netease.avg.sdk.download.config.DownloadPaths;
import com.netease.avg.sdk.http.HttpManager;
import com.netease.avg.sdk.http.JsonCallback;
import com.netease.avg.sdk.manager.A13LogManager;
import com.netease.avg.sdk.manager.ClientInfoManager;
import com.netease.avg.sdk.manager.NTImageLoadManager;
import com.netease.avg.sdk.manager.PreLoadFileManager;
import com.netease.avg.sdk.util.ActivityUtils;
import com.netease.avg.sdk.util.AppInitUtils;
import com.netease.avg.sdk.util.FileUtils;
import com.netease.avg.sdk.util.LogUtils;
import com.netease.avg.sdk.util.NetWorkUtils;
import com.netease.avg.sdk.util.OpenGameUtil;
import com.netease.avg.sdk.util.SessionUtil;
import com.netease.avg.sdk.util.UrlUtils;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public class NTAvg {

    /**
     * Returns the application context stored by init, so it is null before init and again after
     * unInit.
     */
    public static Context getContext() {
        return mContext;
    }
    /**
     * Activity passed to init, held until unInit clears it; playFinish reads it for its network
     * check.
     */
    public static Activity mActivity;
    public static Context mContext;
    /**
     * Created in init on the calling thread; the X5 callback posts its delayed local storage copy
     * through it.
     */
    public static Handler sHandler;
    private static String mAppKey;
    /**
     * Sent as app, pay and login channel in every sign-in and order; init replaces the "manhua"
     * default only with a non-empty channel.
     */
    public static String mAppChannel = "manhua";
    /**
     * Stays empty until initDeviceId or setsDeviceId fills it; sign-in and orders send whatever it
     * holds at that moment.
     */
    public static String sDeviceId = "";
    public static String SDKVERSION;
    public static int sNetwork = 0;
    public static String sImei = "unknown";
    /**
     * versionName of the host package, read on init's worker thread; sign-in sends it as
     * appVersion.
     */
    public static String mVersionCode = "0.0.0";
    /**
     * A value of 2 makes init root FileUtils and the download paths in the app's external files
     * folder.
     */
    public static int sAppType;
    /**
     * Receives an OrderParam from createOrder on success and null on any failure.
     */
    public static OnPayListener mOnPayListener;
    public static OnA13PayListener mOnA13PayListener;
    public static OnImageLoadListener mOnImageLoadListener;

    public static void setOnDataOperateListener(OnDataOperateListener onDataOperateListener) {
        mOnDataOperateListener = onDataOperateListener;
    }

    public static OnDataOperateListener mOnDataOperateListener;

    public static void setOnGamePlayListener(OnGamePlayListener onGamePlayListener) {
        mOnGamePlayListener = onGamePlayListener;
    }

    /**
     * Told the game id when playGame starts a game and when playFinish ends it.
     */
    public static OnGamePlayListener mOnGamePlayListener;
    public static boolean sPrintLog = false;
    /**
     * Default display size in pixels, filled on init's worker thread; sign-in sends 0 for both
     * until then.
     */
    private static int mWidth = 0;
    private static int mHeight = 0;
    /**
     * True from playGame until playFinish.
     */
    public static boolean IS_PLAYING = false;
    /**
     * Counts loginIn calls; once it passes 10 loginIn stops sending. Init's worker thread,
     * loginOut and unInit reset it to 0, a successful sign-in to 1.
     */
    private static int mLoginTimes = 0;
    public static String sPackageName = "";
    public static int sLocation = 0;
    public static int sADOrientation;
    public static OnPlayFinishListener mOnPlayFinishListener;
    /**
     * Time of the last sign-in request loginIn sent, used for its 500 ms throttle.
     */
    private static long mLastLoginTime = 0;
    /**
     * Asked by retry and by loginIn's three state-code branches to show the host's login screen.
     */
    public static OnShowLoginListener mOnShowLoginListener;
    /**
     * Request count of the current getGameList chain; getGame keeps its own count in the next
     * field.
     */
    private static int mGetGameListTimeNum = 0;
    private static int mGetGameTimeNum = 0;
    public static int sGameId = 0;
    public static int sChannelReview = 0;
    /**
     * True only after TTAdSdk.init and createAdNative both succeeded; a failed config fetch sets
     * it false.
     */
    public static boolean sADInitEd = false;
    public static int sEngineType = 2;


    /**
     * Returns at once for a null activity. Everything before the new thread runs on the caller, so
     * mContext, sIsTest, the listeners and sHandler are ready when init returns, while the device
     * id, screen size, version and ad config appear later. serverType 0 gives sIsTest false and
     * any other value true, e.g. 1 selects the test pay endpoint in createOrder.
     */
    public static void init(final Activity activity, String channel, String appKey, int serverType,
                            final OkHttpClient client, OnPayListener onPayListener,
                            OnA13PayListener onA13PayListener, OnShowLoginListener onShowLoginListener,
                            OnImageLoadListener onImageLoadListener, int type) {
        if (activity == null) {
            return;
        }
        SDKVERSION = "1.2.1";
        sAppType = type;
        // Type 2 roots FileUtils and the download and temp folders in the app's external files
        // folder; other types leave those paths unchanged.
        if (sAppType == 2) {
            FileUtils.sRootPath = activity.getExternalFilesDir(null).getPath() + File.separator;
            DownloadPaths.sRootDir = FileUtils.getRootDir();
            DownloadPaths.sTempDir = DownloadPaths.sRootDir + "/" + DownloadPaths.APP_FOLDER + "/filetemp";
        }

        // A null or empty channel keeps the current value, "manhua" unless set before.
        if (!TextUtils.isEmpty(channel)) {
            mAppChannel = channel;
        }
        sServerType = serverType;
        mOpenGameUtil = new OpenGameUtil();
        if (sServerType == 0) {
            sIsTest = false;
        } else {
            sIsTest = true;
        }
        mAppKey = appKey;
        mOnPayListener = onPayListener;
        mOnShowLoginListener = onShowLoginListener;
        mOnImageLoadListener = onImageLoadListener;
        mOnA13PayListener = onA13PayListener;
        mActivity = activity;
        // mContext keeps the application context, which lives as long as the process, rather than
        // the activity itself.
        mContext = activity.getApplicationContext();
        AvgSdkUtils.init(activity);
        DaoManager.getInstance().init1(mActivity.getApplication());
        ActivityUtils.init(activity);
        // The no-argument Handler binds to the calling thread's Looper and throws when that thread
        // has none, so init must run on a Looper thread such as the main one.
        sHandler = new Handler();
        // Nothing waits for this thread, so code right after init cannot rely on the session, HTTP
        // client, device id or ad config being ready.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SessionUtil.init(activity);
                AppInitUtils.init(activity);
                NetWorkUtils.init(activity);
                HttpManager.setBaseClient(client);
                LocalStorageFileUtils.init(activity);
                GameSaveUtils.init(activity);
                NTImageLoadManager.init(activity.getApplication());
                // A fresh init lets ten more loginIn calls through.
                mLoginTimes = 0;
                SessionUtil.setServerType(sServerType);
                initX5(activity);
                A13LogManager.init(activity);
                ClientInfoManager.init(activity);
                PackageManager packageManager = activity.getPackageManager();
                PackageInfo packageInfo;
                try {
                    // A NameNotFoundException is swallowed, leaving "0.0.0" and an empty package
                    // name in place.
                    packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                    mVersionCode = packageInfo.versionName;
                    sPackageName = packageInfo.packageName;
                } catch (PackageManager.NameNotFoundException e) {
                }
                Display display = activity.getWindowManager().getDefaultDisplay();
                mWidth = display.getWidth();
                mHeight = display.getHeight();
                // The device id is read before the ad request and is in place for any later
                // sign-in.
                initDeviceId(activity);
                initAdSdk(activity);
            }
        }).start();
    }

    /**
     * Asks the ad config endpoint for this package's slots; when the list is non-empty it starts
     * TTAdSdk with the returned app id and name and keeps an ad factory in sTTAdNative. It runs on
     * init's worker thread, and each later success replaces the slot list and config again.
     */
    public static void initAdSdk(final Activity activity) {
        String packageName = "";
        // If the lookup throws, packageName stays empty and sPackageName keeps its value; the
        // request is still sent.
        try {
            packageName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).packageName;
            sPackageName = packageName;
        } catch (Exception e) {
        }
        HashMap<String, String> map = new HashMap<>();
        sUniqueCheckId = UrlUtils.getUniqueCheckId(activity);
        map.put("packageName", packageName);
        map.put("uniqueCheckId", sUniqueCheckId);
        map.put("needAll", "1");
        // Log.e prints the id at error level whether or not sPrintLog is on.
        Log.e("uniqueCheckId", sUniqueCheckId);
        HttpManager.getInstance().get2("https://portal.example/avg-portal-api/ad/sdk", map, new JsonCallback<AdSdkBean>() {
            @Override
            public void onResponse(AdSdkBean response) {
                handleResponse(response);
            }

            @Override
            public void onFailure(String s) {
                // A transport failure clears sADInitEd but keeps any sTTAdNative and slot list
                // from an earlier success.
                sADInitEd = false;
            }

            public void handleResponse(AdSdkBean response) {
                // A null response, null data, or a null or empty slot list all go to the else
                // branch.
                if (response != null && response.getData() != null && response.getData().getSlotList() != null && response.getData().getSlotList().size() > 0) {
                    sAdSdkBean = response;
                    // Clearing first leaves the list holding only this response's slots, with none
                    // carried over from earlier calls.
                    sSlotListBean.clear();
                    sSlotListBean.addAll(response.getData().getSlotList());
                    if (activity != null && activity.getApplication() != null) {
                        // An exception from TTAdSdk.init or createAdNative is swallowed, so
                        // sADInitEd keeps its former value.
                        try {
                            TTAdSdk.init(activity.getApplication(),
                                    new TTAdConfig.Builder()
                                            .appId(response.getData().getAppId())
                                            .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                                            .appName(response.getData().getAppName())
                                            .titleBarTheme(1) //落地页主题
                                            .allowShowNotify(true) //是否允许sdk展示通知栏提示
                                            .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                                            .debug(false)
                                            .directDownloadNetworkType(4, 3, 5) //允许直接下载的网络状态集合
                                            .supportMultiProcess(false)
                                            .build());
                            sTTAdNative = TTAdSdk.getAdManager().createAdNative(activity.getApplication());
                            sADInitEd = true;
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // Without slots, only state code 200000 sets sAppNoAds; other codes and a null
                    // response leave it as it was.
                    if (response != null && response.getState() != null && response.getState().getCode() == 200000) {
                        sAppNoAds = true;
                    }
                }
            }
        });
    }

    /**
     * Changes sServerType and sIsTest as init does, so createOrder's pay URL and
     * OrderParam.setTest agree.
     */
    public static void setNet(int serverType) {
        sServerType = serverType;
        sIsTest = sServerType != 0;
        SessionUtil.setServerType(sServerType);
    }

    public static int sPlayOnline = 0;

    public static void setPlayOnline(int value) {
        sPlayOnline = value;
    }

    /**
     * Keeps an id already given through setsDeviceId. Otherwise it uses ANDROID_ID and, if that is
     * empty, the current time in whole seconds, e.g. 123456789012 ms gives "123456789".
     */
    private static void initDeviceId(Activity activity) {
        if (TextUtils.isEmpty(sDeviceId)) {
            sDeviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(sDeviceId)) {
                sDeviceId = String.valueOf(System.currentTimeMillis() / 1000);
            }
        }
    }

    /**
     * Ignores null or empty ids. Called before init's worker thread reaches initDeviceId, the
     * given id is kept; called later, it replaces the generated id for later sign-ins and orders.
     */
    public static void setsDeviceId(String sDeviceId) {
        if (!TextUtils.isEmpty(sDeviceId)) {
            NTAvg.sDeviceId = sDeviceId;
        }
    }

    /**
     * Null or empty values keep the current value, "unknown" by default.
     */
    public static void setImei(String imei) {
        if (!TextUtils.isEmpty(imei)) {
            sImei = imei;
        }
    }

    /**
     * Starts QbSdk's X5 environment with the application context. Whether or not the view core
     * loaded, the callback schedules a copy of the H5 local storage two seconds later on sHandler,
     * skipped when SessionUtil already reports it copied.
     */
    private static void initX5(Activity activity) {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean success) {
                if (success) {
                    Log.e("avg_cor", "init x5 success");
                } else {
                    Log.e("avg_cor", "init x5 fail");
                }
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("avg_cor", "SS");
                        // Exceptions from the check or the copy are swallowed, so none escapes
                        // into sHandler's thread.
                        try {
                            if (!SessionUtil.isLocalStorageCopied()) {
                                AvgSdkUtils.copyH5LocalStorage(activity);
                            }
                        } catch (Exception e) {
                        }
                    }
                }, 2000);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(activity.getApplicationContext(), cb);
    }

    /**
     * Returns without calling callback when uid or token is empty, and likewise for the 11th and
     * later calls since the counter last reset. Uid, token and the "A13_SDK_TOKEN=" tag go into
     * SessionUtil before the request is sent, so they are set while it is in flight, and the
     * failure paths below clear them.
     */
    public static void loginIn(String uid, String token, final LoginCallback2 callback) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            return;
        }
        mLoginTimes++;
        if (mLoginTimes > 10) {
            return;
        }
        // A call within 500 ms of the previous request blocks the calling thread for 500 ms, e.g.
        // a second call 200 ms after the first sends at about 700 ms.
        if (Math.abs(System.currentTimeMillis() - mLastLoginTime) <= 500) {
            //调用过于频繁时延时500ms
            LogUtils.log("login too more");
            try {
                Thread.sleep(500);
            } catch (Exception e) {

            }
        }
        // Taken after any sleep, so the next call's gap is measured from when this request went
        // out.
        mLastLoginTime = System.currentTimeMillis();
        SessionUtil.setDeviceId(sDeviceId);
        SessionUtil.setUid(uid);
        SessionUtil.setToken(token);
        SessionUtil.setTokenTag("A13_SDK_TOKEN=" + token);
        Gson gson = new Gson();
        LoginParam param = new LoginParam();
        LoginParam.ClientInfoBean bean = new LoginParam.ClientInfoBean();
        bean.setAppChannel(mAppChannel);
        bean.setDeviceId(sDeviceId);
        bean.setDeviceHeight(mHeight);
        bean.setDeviceWidth(mWidth);
        bean.setAppVersion(Build.VERSION.RELEASE);
        bean.setPayChannel(mAppChannel);
        bean.setOsName("android");
        bean.setOsVersion(Build.VERSION.RELEASE);
        bean.setLoginChannel(mAppChannel);
        // appVersion ends up as mVersionCode, since this later setter overwrites the OS release
        // set above.
        bean.setAppVersion(mVersionCode);
        param.setClientInfo(bean);
        // The token goes out both as the session id here and in the SessionUtil token tag.
        param.setSdkSessionId(token);
        // A non-numeric uid or one past int range, such as "3000000000", fails the sign-in and
        // clears what was stored above.
        try {
            param.setSdkUid(Integer.parseInt(uid));
        } catch (NumberFormatException e) {
            setEmpty();
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        param.setUserName("");
        param.setAvatar("");
        param.setGender(0);
        String content = gson.toJson(param);
        HttpManager.getInstance().post2("https://portal.example/avg-portal-api/session/signin", content, new JsonCallback<SessionLoginBean>() {
            @Override
            public void onResponse(SessionLoginBean response) {
                handleLogin(response);
            }

            @Override
            public void onFailure(String s) {
                // On a transport failure callback hears false first; then the session fields are
                // cleared and a SessionChangeEvent and a false LoginResultEvent are posted.
                LogUtils.log(s);
                if (callback != null) {
                    callback.onResult(false);
                }
                SessionUtil.setUid("");
                SessionUtil.setToken("");
                SessionUtil.setTokenTag("");
                SessionUtil.setHostId("");
                SessionUtil.setLoggedIn(false);
                EventBus.getDefault().post(new SessionChangeEvent());
                EventBus.getDefault().post(new LoginResultEvent(false));
            }

            // Only a response with data counts as signed in, and only that path reports true to
            // callback. The three state codes below and the final else clear the session and
            // report false. The three codes also ask the host to show its login screen.
            public void handleLogin(SessionLoginBean result) {
                if (result != null && result.getData() != null) {
                    SessionUtil.setMatrixAid(String.valueOf(result.getData().getMatrixAid()));
                    SessionUtil.setHostId(result.getData().getHostId());
                    SessionUtil.setAccountId(String.valueOf(result.getData().getId()));
                    LogUtils.log("login in success");
                    SessionUtil.setLoggedIn(true);
                    // Setting it to 1 rather than 0 lets nine more loginIn calls through before
                    // the cap, counts 2 to 10.
                    mLoginTimes = 1;
                    EventBus.getDefault().post(new LoginResultEvent(true));
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else if (result != null && result.getState() != null && result.getState().getCode() == 502001) {
                    LogUtils.log("login in fail to login out");
                    SessionUtil.setUid("");
                    SessionUtil.setToken("");
                    SessionUtil.setTokenTag("");
                    SessionUtil.setHostId("");
                    SessionUtil.setLoggedIn(false);
                    if (mOnShowLoginListener != null) {
                        mOnShowLoginListener.onShowLogin("", null);
                    }
                } else if (result != null && result.getState() != null && result.getState().getCode() == 502002) {
                    LogUtils.log("login in fail to login out1");
                    SessionUtil.setUid("");
                    SessionUtil.setToken("");
                    SessionUtil.setTokenTag("");
                    SessionUtil.setHostId("");
                    SessionUtil.setLoggedIn(false);
                    if (mOnShowLoginListener != null) {
                        mOnShowLoginListener.onShowLogin("", null);
                    }
                } else if (result != null && result.getState() != null && result.getState().getCode() == 511003) {
                    LogUtils.log("login in fail to login out2");
                    SessionUtil.setUid("");
                    SessionUtil.setToken("");
                    SessionUtil.setTokenTag("");
                    SessionUtil.setHostId("");
                    SessionUtil.setLoggedIn(false);
                    if (mOnShowLoginListener != null) {
                        mOnShowLoginListener.onShowLogin("", null);
                    }
                } else {
                    // Only this fallback posts a false LoginResultEvent; the three code branches
                    // ask the host to show its login screen instead.
                    if (result != null && result.getState() != null)
                        LogUtils.log("login in " + result.getState().getMessage());
                    SessionUtil.setUid("");
                    SessionUtil.setToken("");
                    SessionUtil.setTokenTag("");
                    SessionUtil.setHostId("");
                    SessionUtil.setLoggedIn(false);
                    EventBus.getDefault().post(new LoginResultEvent(false));
                }
                if (!SessionUtil.isLoggedIn() && callback != null) {
                    callback.onResult(false);
                }
                // Every parsed response, success or not, ends with a SessionChangeEvent.
                EventBus.getDefault().post(new SessionChangeEvent());
            }
        });
    }

    /**
     * Repeats the sign-in request for a new token. Unlike loginIn it reports an empty uid or token
     * to callback and skips the throttle and the attempt cap. On any failure it only reports
     * false: the uid and token stored below stay in SessionUtil and no events are posted.
     */
    public static void updateToken(String uid, String token, final LoginCallback2 callback) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        SessionUtil.setDeviceId(sDeviceId);
        SessionUtil.setUid(uid);
        SessionUtil.setToken(token);
        SessionUtil.setTokenTag("A13_SDK_TOKEN=" + token);
        Gson gson = new Gson();
        LoginParam param = new LoginParam();
        LoginParam.ClientInfoBean bean = new LoginParam.ClientInfoBean();
        bean.setAppChannel(mAppChannel);
        bean.setDeviceId(sDeviceId);
        bean.setDeviceHeight(mHeight);
        bean.setDeviceWidth(mWidth);
        bean.setAppVersion(Build.VERSION.RELEASE);
        bean.setPayChannel(mAppChannel);
        bean.setOsName("android");
        bean.setOsVersion(Build.VERSION.RELEASE);
        bean.setLoginChannel(mAppChannel);
        bean.setAppVersion(mVersionCode);
        param.setClientInfo(bean);
        param.setSdkSessionId(token);
        try {
            param.setSdkUid(Integer.parseInt(uid));
        } catch (NumberFormatException e) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        param.setUserName("");
        param.setAvatar("");
        param.setGender(0);
        String content = gson.toJson(param);
        HttpManager.getInstance().post2("https://portal.example/avg-portal-api/session/signin", content, new JsonCallback<SessionLoginBean>() {
            @Override
            public void onResponse(SessionLoginBean response) {
                handleLogin(response);
            }

            @Override
            public void onFailure(String s) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            public void handleLogin(SessionLoginBean result) {
                if (result != null && result.getData() != null) {
                    SessionUtil.setMatrixAid(String.valueOf(result.getData().getMatrixAid()));
                    SessionUtil.setHostId(result.getData().getHostId());
                    SessionUtil.setAccountId(String.valueOf(result.getData().getId()));
                    LogUtils.log("login in success");
                    SessionUtil.setLoggedIn(true);
                    // A success here also resets loginIn's attempt counter to 1.
                    mLoginTimes = 1;
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Clears the session fields as setEmpty does and then asks the host, through
     * mOnShowLoginListener, to show its login screen with an empty string and null.
     */
    public static void retry() {
        LogUtils.log("login in fail to login out");
        SessionUtil.setUid("");
        SessionUtil.setToken("");
        SessionUtil.setTokenTag("");
        SessionUtil.setHostId("");
        SessionUtil.setLoggedIn(false);
        if (mOnShowLoginListener != null) {
            mOnShowLoginListener.onShowLogin("", null);
        }
    }

    /**
     * Clears uid, token, token tag and host id and marks the user logged out; device id, account
     * id and matrix aid from sign-in keep their values.
     */
    public static void setEmpty() {
        LogUtils.log("login in fail to login out");
        SessionUtil.setUid("");
        SessionUtil.setToken("");
        SessionUtil.setTokenTag("");
        SessionUtil.setHostId("");
        SessionUtil.setLoggedIn(false);
    }

    /**
     * Resets loginIn's counter and posts a false LoginResultEvent right after handing the sign-out
     * request to HttpManager; the local session is cleared only in the response or failure
     * callback.
     */
    public static void loginOut(final OnLogoutResultListener listener) {
        LogUtils.log("login out success");
        mLoginTimes = 0;
        HttpManager.getInstance().post2("https://portal.example/avg-portal-api/session/signout", "", new JsonCallback<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                handleLogout(response);
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                LogUtils.log(s);
                setEmpty();
                if (listener != null) {
                    listener.onResult(false);
                }
            }

            // listener is told before setEmpty runs, so a listener that calls getLoginStatus still
            // sees the old state.
            public void handleLogout(BaseBean result) {
                if (result != null && result.getState() != null && result.getState().getCode() == 200000) {
                    LogUtils.log("login out success1");
                    if (listener != null) {
                        listener.onResult(true);
                    }
                    setEmpty();
                } else {
                    if (listener != null) {
                        listener.onResult(true);
                    }
                    setEmpty();
                    LogUtils.log("login out success1 fail");
                    if (result != null && result.getState() != null)
                        LogUtils.log(result.getState().getMessage());
                }
            }
        });
        EventBus.getDefault().post(new LoginResultEvent(false));
    }

    /**
     * Fetches the recommended games with one query value, isProd, "1" when isTest is false and "0"
     * when true. Each chain ends in one listener call with the server's list or an empty list; the
     * three state codes below clear the session and call this method again.
     */
    public static void getGameList(final int pageNumber, final int pageSize, final OnGameListResultListener listener,
                                   final boolean isTest) {
        int romVersion = UrlUtils.getRomVersion();
        LogUtils.log("rom: " + romVersion);
        // Limits the retry chain in handleGameList. Starting from 0, the counter reaches 4 after
        // four requests, and the fifth call resets it and hands listener an empty list. The rom
        // and SDK early exits below reset it too.
        if (mGetGameListTimeNum > 3
                ) {
            mGetGameListTimeNum = 0;
            if (listener != null) {
                listener.onResult(new ArrayList<GameBean>());
            }
            return;
        }
        mGetGameListTimeNum++;
        // Rom versions 0 and 1 get an empty list without a request; negative values pass, e.g. -1
        // goes on to the API level check.
        if (romVersion >= 0 && romVersion < 2) {
            mGetGameListTimeNum = 0;
            if (listener != null) {
                List<GameBean> list = new ArrayList<>();
                listener.onResult(list);
            }
            return;
        }
        LogUtils.log("sdk: " + android.os.Build.VERSION.SDK_INT);
        // API level 21 and below also get an empty list, matching what canPlay reports for them.
        if (android.os.Build.VERSION.SDK_INT <= 21) {
            mGetGameListTimeNum = 0;
            if (listener != null) {
                List<GameBean> list = new ArrayList<>();
                listener.onResult(list);
            }
            return;
        }
        final HashMap<String, String> map = new HashMap<>();
            if (!isTest) {
                map.put("isProd", "1");
            } else {
                map.put("isProd", "0");
            }
        HttpManager.getInstance().get2("https://portal.example/avg-portal-api/third-party/game/recommend", map, new JsonCallback<GameListBean>() {
            @Override
            public void onFailure(String s) {
                LogUtils.log(s);
                // A transport failure ends the chain: the counter resets and listener gets an
                // empty list.
                mGetGameListTimeNum = 0;
                if (listener != null) {
                    List<GameBean> list = new ArrayList<>();
                    listener.onResult(list);
                }
            }

            @Override
            public void onResponse(GameListBean response) {
                handleGameList(response);
            }

            public void handleGameList(GameListBean result) {
                if (result != null && result.getData() != null) {
                    if (listener != null) {
                        mGetGameListTimeNum = 0;
                        // listener gets the server's list as is; afterwards the ids of its
                        // non-null games are logged as shown on page_home.
                        listener.onResult(result.getData());
                        if (result != null && result.getData() != null && result.getData().size() > 0) {
                            List<Integer> gameIds = new ArrayList<>();
                            for (GameBean gameBean : result.getData()) {
                                if (gameBean != null) {
                                    gameIds.add(gameBean.getId());
                                }
                            }
                            A13LogManager.getInstance().gameShow("page_home", gameIds);
                        }
                    }
                } else if (result != null && result.getState() != null && result.getState().getCode() == 502001) {
                    retry();
                    getGameList(0, 0, listener, isTest);
                } else if (result != null && result.getState() != null && result.getState().getCode() == 502002) {
                    retry();
                    getGameList(0, 0, listener, isTest);
                } else if (result != null && result.getState() != null && result.getState().getCode() == 511003) {
                    retry();
                    getGameList(0, 0, listener, isTest);
                } else {
                    mGetGameListTimeNum = 0;
                    if (listener != null) {
                        List<GameBean> list = new ArrayList<>();
                        listener.onResult(list);
                    }
                }
            }
        });
    }

    /**
     * Returns without calling listener for a null or empty name. Looks up one game by name,
     * posting GameParam as JSON with isProd in the query, and reports a list of at most one
     * GameBean.
     */
    public static void getGame(final String name, final OnGameListResultListener listener,
                               final boolean isTest) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        int romVersion = UrlUtils.getRomVersion();
        LogUtils.log("rom: " + romVersion);
        // Same limit as in getGameList: at most four requests per chain, then the fifth call
        // resets the counter and hands listener an empty list, as the early exits below do.
        if (mGetGameTimeNum > 3
                ) {
            mGetGameTimeNum = 0;
            if (listener != null) {
                listener.onResult(new ArrayList<GameBean>());
            }
            return;
        }
        mGetGameTimeNum++;
        if (romVersion >= 0 && romVersion < 2) {
            mGetGameTimeNum = 0;
            if (listener != null) {
                List<GameBean> list = new ArrayList<>();
                listener.onResult(list);
            }
            return;
        }
        LogUtils.log("sdk: " + android.os.Build.VERSION.SDK_INT);
        if (android.os.Build.VERSION.SDK_INT <= 21) {
            mGetGameTimeNum = 0;
            if (listener != null) {
                List<GameBean> list = new ArrayList<>();
                listener.onResult(list);
            }
            return;
        }
        final GameParam gameParam = new GameParam();
        gameParam.setGameName(name);
        // "1" unless isTest is true, in which case "0".
        String isProd = "1";
        if (!isTest) {
            isProd = "1";
        } else {
            isProd = "0";
        }
        Gson gson = new Gson();
        LogUtils.log(name);
        final String param = gson.toJson(gameParam);
        LogUtils.log(param);
        HttpManager.getInstance().post2("https://portal.example/avg-portal-api/third-party/game?isProd=" + isProd, param, new JsonCallback<OneGameBean>() {
            @Override
            public void onFailure(String s) {
                LogUtils.log(s);
                mGetGameTimeNum = 0;
                if (listener != null) {
                    List<GameBean> list = new ArrayList<>();
                    listener.onResult(list);
                }
            }

            @Override
            public void onResponse(OneGameBean response) {
                handleGame(response);
            }

            public void handleGame(OneGameBean result) {
                // An id of 0 counts as not found; it falls to the state-code checks and, with no
                // matching code, to an empty list.
                if (result != null && result.getData() != null && result.getData().getId() != 0) {
                    mGetGameTimeNum = 0;
                    if (listener != null) {
                        // Only these seven fields are copied into the new GameBean; the rest keep
                        // GameBean's defaults.
                        List<GameBean> list = new ArrayList<>();
                        GameBean gameBean = new GameBean();
                        gameBean.setId(result.getData().getId());
                        gameBean.setGameName(result.getData().getGameName());
                        gameBean.setCover(result.getData().getCover());
                        gameBean.setPopularity(result.getData().getPopularity());
                        gameBean.setDescription(result.getData().getDescription());
                        gameBean.setIsNew(result.getData().getIsNew());
                        gameBean.setIsUpdated(result.getData().getIsUpdated());
                        list.add(gameBean);
                        listener.onResult(list);
                        if (result != null && result.getData() != null) {
                            List<Integer> gameIds = new ArrayList<>();
                            gameIds.add(result.getData().getId());
                            A13LogManager.getInstance().gameShow("page_home", gameIds);
                        }
                    }
                } else if (result != null && result.getState() != null && result.getState().getCode() == 502001) {
                    retry();
                    getGame(name, listener, isTest);
                } else if (result != null && result.getState() != null && result.getState().getCode() == 502002) {
                    retry();
                    getGame(name, listener, isTest);
                } else if (result != null && result.getState() != null && result.getState().getCode() == 511003) {
                    setEmpty();
                    getGame(name, listener, isTest);
                } else {
                    mGetGameTimeNum = 0;
                    if (result != null && result.getState() != null)
                        LogUtils.log(result.getState().getMessage());
                    if (listener != null) {
                        List<GameBean> list = new ArrayList<>();
                        listener.onResult(list);
                    }
                }
            }
        });
    }


    /**
     * Created by init, so playGame needs init to have run.
     */
    private static OpenGameUtil mOpenGameUtil;

    /**
     * Tells mOnGamePlayListener the game id, sets IS_PLAYING, then has OpenGameUtil prepare and
     * open the game; returns before any of that for a null activity.
     */
    public static void playGame(Activity activity, int a13GameId, String a13GameName, OnPlayFinishListener onPlayFinishListener) {
        if (activity == null) {
            return;
        }
        if (mOnGamePlayListener != null) {
            mOnGamePlayListener.onPlayStart(a13GameId);
        }
        IS_PLAYING = true;
        mOpenGameUtil.prepare();
        mOpenGameUtil.open(activity, a13GameId);
    }

    /**
     * Walks the cache folder on the calling thread; the listener overload below moves that walk
     * off the main thread.
     */
    public static long getCacheSize() {
        return FileUtils.getFolderSize(new File(FileUtils.getCacheDir()));
    }

    /**
     * The folder walk runs in doInBackground, and the total is handed to the listener in
     * onPostExecute on the main thread.
     */
    public static void getCacheSize(final OnCacheSizeResultListener onCacheSizeResultListener) {
        final AsyncTask<String, Void, Long> asyncTask = new AsyncTask<String, Void, Long>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Long doInBackground(String... strings) {
                return loadSize(strings);
            }

            @Override
            protected void onPostExecute(Long cacheSize) {
                showResult(cacheSize);
            }

            protected Long loadSize(String... params) {
                return getCacheSize();
            }

            protected void showResult(Long cacheSize) {
                super.onPostExecute(cacheSize);
                if (onCacheSizeResultListener != null) {
                    onCacheSizeResultListener.onResult(cacheSize);
                    LogUtils.log(cacheSize + "");
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Deletes the cache folder recursively in doInBackground; once that step ends, thrown or not,
     * the listener gets true on the main thread.
     */
    public static void clearCache(final OnClearCacheResultListener onClearCacheResultListener) {
        final AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                return clearFiles(strings);
            }

            @Override
            protected void onPostExecute(String s) {
                onClearDone(s);
            }

            protected String clearFiles(String... params) {
                try {
                    FileUtils.deleteRecursive(new File(FileUtils.getCacheDir()));
                } catch (Exception e) {
                }
                return null;
            }

            protected void onClearDone(String s) {
                super.onPostExecute(s);
                if (onClearCacheResultListener != null) {
                    onClearCacheResultListener.onResult(true);
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * The host reports its payment result here; the value is only logged and posted as a
     * PayResultEvent for subscribers.
     */
    public static void setPayStatus(boolean status) {
        if (status) {
            LogUtils.log("manhua pay success");
        } else {
            LogUtils.log("manhua pay fail");
        }
        EventBus.getDefault().post(new PayResultEvent(status));
    }

    /**
     * Switches LogUtils output and sPrintLog together.
     */
    public static void setLogPrint(boolean log) {
        LogUtils.sEnabled = log;
        sPrintLog = log;
    }

    /**
     * Builds the order body from session values and the device id, with messageType, uniId and
     * a13GameId packed into ext_info JSON, and posts it to the production pay endpoint when
     * sServerType is 0 and to the test one otherwise. payMoney, payCurrency, price, currency and
     * goodsInfo are not in the request; they only reach the pay listener.
     */
    public static void createOrder(final int messageType, final int a13GameId, final String uniId, final int payMoney,
                                   final String payCurrency, final int payMethod,
                                   final String goodsId, final String goodsInfo, final int goodsCount, final int price,
                                   final String currency, final String a13GameName) {
        CreateOrderParam orderParam = new CreateOrderParam();
        orderParam.setGameid("a13");
        orderParam.setHostid(SessionUtil.getHostId());
        orderParam.setLogin_channel(mAppChannel);
        orderParam.setPay_channel(mAppChannel);
        orderParam.setApp_channel(mAppChannel);
        orderParam.setPlatform("ad");
        orderParam.setSdkuid(SessionUtil.getSdkUid());
        orderParam.setSdk_version(SDKVERSION);
        orderParam.setAid(Integer.parseInt(SessionUtil.getAid()));
        orderParam.setRoleid(SessionUtil.getRoleId());
        orderParam.setGoodsid(goodsId);
        orderParam.setGoodscount(goodsCount);
        // Whole seconds cast to int, e.g. 123456789012 ms gives 123456789.
        orderParam.setTimestamp((int) (System.currentTimeMillis() / 1000));
        orderParam.setUdid(sDeviceId);
        orderParam.setDeviceid(sDeviceId);
        Gson gson = new Gson();
        ExtInfo extInfo = new ExtInfo(messageType, uniId, a13GameId);
        String extInfoStr = gson.toJson(extInfo);
        LogUtils.log(extInfoStr);
        orderParam.setExt_info(extInfoStr);
        final String param = gson.toJson(orderParam);
        String url = "";
        if (sServerType == 0) {
            url = "https://pay.example/a13/sdk/create_order";
        } else {
            url = "https://pay-test.example/a13/sdk/create_order";
        }
        HttpManager.getInstance().post2(url, param, new JsonCallback<CreateOrderRespons>() {
            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                LogUtils.log(s);
                if (mOnPayListener != null) {
                    mOnPayListener.onPayResult(null);
                }
            }

            @Override
            public void onResponse(CreateOrderRespons response) {
                handleOrder(response);
            }

            public void handleOrder(CreateOrderRespons result) {
                // Success is read from the response's own code of 200, not from a state object as
                // in the portal calls.
                if (result != null && result.getCode() == 200) {
                    LogUtils.log("create order success:" + result.getSn());
                    if (mOnPayListener != null) {
                        OrderParam orderParam1 = new OrderParam();
                        orderParam1.setCporderId(result.getSn());
                        orderParam1.setGoodsId(goodsId);
                        orderParam1.setGoodsInfo(goodsInfo);
                        orderParam1.setGoodsCount(goodsCount);
                        orderParam1.setPayMoney(payMoney);
                        orderParam1.setPayCurrency(payCurrency);
                        orderParam1.setPrice(price);
                        orderParam1.setCurrency(currency);
                        orderParam1.setPayMethod(String.valueOf(payMethod));
                        orderParam1.setRoleId(SessionUtil.getRoleId());
                        orderParam1.setTest(sIsTest);
                        // The exact ext_info JSON sent with the order goes to the pay listener.
                        orderParam1.setExtInfo(extInfoStr);
                        orderParam1.setA13GameId(a13GameId);
                        orderParam1.setA13GameName(a13GameName);
                        orderParam1.setTargetId(uniId);
                        mOnPayListener.onPayResult(orderParam1);
                    }
                } else {
                    if (mOnPayListener != null) {
                        mOnPayListener.onPayResult(null);
                    }
                    if (result != null) {
                        LogUtils.log("create order fail: " + result.getCode());
                    } else {
                        LogUtils.log("create order fail: ");
                    }
                }
            }
        });
    }

    public static OkHttpClient getOkHttpClient() {
        return HttpManager.getInstance().getClient();
    }

    public static boolean getLoginStatus() {
        return SessionUtil.isLoggedIn();
    }

    /**
     * Drops the pay, show-login, play-finish and log listeners, the activity and the context, and
     * resets the login counter; after it getContext returns null while the other listeners and the
     * SessionUtil state stay set.
     */
    public static void unInit() {
        if (mOnPayListener != null) {
            mOnPayListener = null;
        }
        mLoginTimes = 0;
        if (mOnShowLoginListener != null) {
            mOnShowLoginListener = null;
        }
        if (mOnPlayFinishListener != null) {
            mOnPlayFinishListener = null;
        }
        if (mOnLogListener != null) {
            mOnLogListener = null;
        }
        if (mActivity != null) {
            mActivity = null;
        }
        if (mContext != null) {
            mContext = null;
        }
    }

    /**
     * Applies the same gates as getGameList and getGame: false for rom versions 0 and 1 or API
     * level 21 and below. E.g. rom 1 on API 28 gives false, rom -1 on API 28 gives true, rom 3 on
     * API 21 gives false.
     */
    public static boolean canPlay() {
        int romVersion = UrlUtils.getRomVersion();
        LogUtils.log("rom: " + romVersion);
        boolean romSupported = false;
        if ((romVersion >= 0 && romVersion < 2)) {
            romSupported = false;
        } else {
            romSupported = true;
        }
        boolean sdkSupported = true;
        LogUtils.log("sdk: " + android.os.Build.VERSION.SDK_INT);
        sdkSupported = android.os.Build.VERSION.SDK_INT > 21;
        return romSupported && sdkSupported;
    }

    public static AdSdkBean sAdSdkBean;
    public static String sAdLoadTag;
    public static String sGameName;
    public static TTAdNative sTTAdNative;
    public static TTRewardVideoAd sTTRewardVideoAd;
    public static boolean sAppNoAds = false;
    /**
     * Replaced in full by each successful ad config fetch in initAdSdk.
     */
    public static List<AdSdkBean.DataBean.SlotListBean> sSlotListBean = new ArrayList<>();
    public static int sPreLoad = 0;
    public static int sADSlotType = 1;
    public static boolean sMustLogin;
    /**
     * 0 selects the production pay endpoint and sIsTest false; set by init and setNet.
     */
    public static int sServerType;
    public static String sADSlotId;
    public static String sUniqueCheckId;

    /**
     * A null argument keeps the current listener; unInit is what clears it.
     */
    public static void setLogListener(OnLogListener onLogListener) {
        if (onLogListener != null) {
            mOnLogListener = onLogListener;
        }
    }

    public static OnLogListener mOnLogListener;

    /**
     * Sends the loading and frame log reports only when a network is present, swallowing any
     * exception they throw. It then resets OpenGameUtil's open state, stops both preload paths,
     * notifies mOnGamePlayListener and clears IS_PLAYING. It reads mActivity for the network
     * check.
     */
    public static void playFinish(int a13GameId) {
        if (NetWorkUtils.getNetWorkType(mActivity) != NetWorkUtils.NetWorkType.NONE) {
            try {
                A13LogManager.getInstance().doLoadingReport();
                A13LogManager.getInstance().doFrameLogReport();
            } catch (Exception e) {
            }
        }
        OpenGameUtil.sOpenGameState = 0;
        PreLoadFileManager.stopPreloadGame();
        AvgSdkUtils.stopPreloadGame();
        if (mOnGamePlayListener != null) {
            mOnGamePlayListener.onPlayEnd(a13GameId);
        }
        IS_PLAYING = false;
    }

    /**
     * True whenever sServerType is non-zero; createOrder copies it into each OrderParam.
     */
    public static boolean sIsTest = false;

    static {
        // Runs when the class is initialized, so the first use of NTAvg, init included, throws
        // UnsatisfiedLinkError if the library cannot be loaded.
        System.loadLibrary("a13-native-lib");
    }

    static boolean mHadCopy = false;

    /**
     * Implemented in the native library loaded above, as is decode.
     */
    public static native String encode(String data, int encodeType);

    public static native String decode(String data, int encodeType);


}
