/*
 * Builds analytics reports for the app and posts them as JSON through HttpManager.post2. Static
 * state set by init (screen size, app version) and by callers (TOPIC_SESSION_ID, the log switch)
 * goes into the client-info block of the page, share, view, play and heartbeat reports, so init
 * should run before the first report. Loading, frame and crash logs are read from files on a
 * background thread by the do...Report methods, batched, and handed to reportLoading, reportFrame
 * or reportCrash, which delete the files once the server answers. getPageName turns raw page URLs
 * into readable Chinese labels for the view and heartbeat reports.
 */
package com.netease.avg.sdk.manager;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.netease.avg.sdk.NTAvg;
import com.netease.avg.sdk.SdkConstants;
import com.netease.avg.sdk.event.AdCreditEvent;
import com.netease.avg.sdk.bean.ADShowLogBean;
import com.netease.avg.sdk.bean.AdShowResponseBean;
import com.netease.avg.sdk.bean.BaseBean;
import com.netease.avg.sdk.bean.GamePlayLogParam;
import com.netease.avg.sdk.bean.GameProcedureBean;
import com.netease.avg.sdk.bean.OpenLogParam;
import com.netease.avg.sdk.bean.PageShowGameId;
import com.netease.avg.sdk.bean.PageShowParam;
import com.netease.avg.sdk.bean.PageShowTopicId;
import com.netease.avg.sdk.bean.ReportCrashBean;
import com.netease.avg.sdk.bean.ReportFrameBean;
import com.netease.avg.sdk.bean.ReportLoadingBean;
import com.netease.avg.sdk.bean.ShareLogParam;
import com.netease.avg.sdk.http.HttpManager;
import com.netease.avg.sdk.http.JsonCallback;
import com.netease.avg.sdk.util.AdConfig;
import com.netease.avg.sdk.util.FileUtils;
import com.netease.avg.sdk.util.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Reached through getInstance for the instance reports; the static fields, constants, init and
 * getPageName are used directly without an instance.
 */
public class A13LogManager {

    /**
     * Screen width and height in pixels from the default display, written by init. They stay 0
     * until init runs and are sent as the device size in every client-info block.
     */
    public static int mWidth;
    public static int mHeight;
    /**
     * Holds the package versionName read by init and sent as the app version. It stays empty if
     * the package lookup throws.
     */
    public static String mVersionCode = "";
    public static long mLogTime = 0;
    public static String sFromPageUrl = "";
    public static String sFromPageType = "";
    public static String sFromPageDetailType = "";
    public static String sPageUrl = "";
    public static String sPageType = "";
    public static String sPageDetailType = "";
    /**
     * Page type labels used in reports. logShare and gameShow choose COMMUNITY whenever
     * TOPIC_SESSION_ID is non-empty, and WEBSITE otherwise.
     */
    public static final String WEBSITE = "WEBSITE";
    public static final String COMMUNITY = "COMMUNITY";
    public static int NOW_LOCALTION = 0;
    // 为 true 时不上报
    public static boolean log = false;

    public static boolean sHadUniSdkLog = false;

    /**
     * Tests the URL against known page prefixes in a fixed order and returns the label of the
     * first match. A broader prefix listed earlier therefore takes every URL that a later branch
     * would also match. Null, empty or unmatched input is passed through UrlUtils.encodeUrl and
     * returned instead of a label.
     */
    public static String getPageName(String url) {
        String result = "";
        if (!TextUtils.isEmpty(url)) {
            // The search URL begins with the home URL, so it is excluded here and reaches the
            // search branch further down. For example, home/search gets 首页搜索 rather than 首页.
            if (url.startsWith(URL_PAGE_HOME) && !url.startsWith(URL_PAGE_SEARCH)) {
                result = "首页";
            } else if (url.startsWith(URL_PAGE_GAME_DETAIL)) {
                result = "游戏详情";
            } else if (url.startsWith(URL_USER_COLLECT)) {
                if (url.contains("collect")) {
                    result = "个人主页收藏";
                } else if (url.startsWith(URL_USER_FOLLOW_RECOM)) {
                    result = "个人关注推荐";
                } else if (url.contains("follow")) {
                    result = "个人主页关注";
                } else {
                    result = "个人主页";
                }
            } else if (url.startsWith(URL_PAGE_RANK)) {
                result = "排行榜";
            } else if (url.startsWith(URL_TOPIC_HOME_FOUCS)) {
                result = "社区主页关注";
            } else if (url.startsWith(URL_ME_FOLLOW)) {
                result = "我的关注";
            } else if (url.startsWith(URL_USER_FOLLOW)) {
                result = "个人主页关注";
            } else if (url.startsWith(URL_ME_FOLLOW_RECOM)) {
                result = "我的关注推荐";
            } else if (url.startsWith(URL_USER_FOLLOW_RECOM)) {
                result = "个人关注推荐";
            } else if (url.startsWith(URL_ME_FOLLOWER)) {
                result = "我的粉丝";
            } else if (url.startsWith(URL_PAGE_SEARCH)) {
                result = "首页搜索";
            } else if (url.startsWith(URL_PAGE_USER_INFO)) {
                result = "个人信息页";
            } else if (url.startsWith(URL_PAGE_HISTORY)) {
                result = "浏览历史";
            } else if (url.startsWith(URL_PAGE_GAME_COLLECT)) {
                // The collection page serves both tabs. A '#topic' fragment selects the
                // post-collection label, and anything else counts as game collection.
                if (!url.contains("#topic")) {
                    result = "游戏收藏";
                } else {
                    result = "动态收藏";
                }
            } else if (url.startsWith(URL_PAGE_WALLET)) {
                result = "我的钱包";
            } else if (url.startsWith(URL_RECHAGE)) {
                result = "充值页面";
            } else if (url.startsWith(URL_PAGE_MESSAGE)) {
                result = "消息页";
            } else if (url.startsWith(URL_APP_SET)) {
                result = "设置";
            } else if (url.startsWith(URL_PAGE_PLAYING)) {
                result = "游戏播放";
            } else if (url.startsWith(URL_APP_HOME_MORE)) {
                result = "首页更多页";
            } else if (url.startsWith(URL_MY_BOARD)) {
                result = "我的展柜";
            } else if (url.startsWith(URL_CLASSFI)) {
                result = "分类";
            } else if (url.startsWith(URL_TOPIC_HOME)) {
                result = "社区首页";
            } else if (url.startsWith(URL_TOPIC_SEARCH_RESULT)) {
                result = "社区搜索结果";
            } else if (url.startsWith(URL_TOPIC_SEARCH_THEME)) {
                result = "社区搜索主题";
            } else if (url.startsWith(URL_TOPIC_SEARCH)) {
                result = "社区搜索";
            } else if (url.startsWith(URL_TOPIC_THEME_DETAIL)) {
                result = "社区话题主页";
            } else if (url.startsWith(URL_DYNAMIC_DETAIL)) {
                result = "动态详情页";
            } else if (url.startsWith(URL_ADD_DYNAMIC)) {
                // Every post-editor sub-page shares the add prefix, so the path segment picks the
                // label. The bare prefix, or any other path, gets 发布动态.
                if (url.contains("/video/edit")) {
                    result = "动态视频编辑";
                } else if (url.contains("/image/edit")) {
                    result = "动态图文编辑";
                } else if (url.contains("/theme")) {
                    result = "动态添加话题";
                } else if (url.contains("/image/pick")) {
                    result = "动态选择图片";
                } else if (url.contains("/video/pick")) {
                    result = "动态选择视频";
                } else {
                    result = "发布动态";
                }
            } else if (url.startsWith(URL_ADD_DYNAMIC_ARTICLE)) {
                result = "动态长图文编辑";
            } else if (url.startsWith(URL_ME_TOPIC)) {
                result = "发布的动态";
            } else if (url.startsWith(URL_ME_THEME_COLLECT)) {
                result = "关注的话题";
            } else if (url.startsWith(URL_PAGE_MESSAGE)) {
                result = "消息";
            } else if (url.startsWith(URL_FOCUS_TOPIC)) {
                result = "个人中心关注的话题";
            } else if (url.equals(URL_ME_MASK)) {
                result = "今日福利";
            } else if (url.startsWith(URL_RECHAGE)) {
                result = "我的展柜";
            } else if (url.startsWith(URL_MY_BOARD)) {
                result = "关注的话题";
            } else if (url.startsWith(URL_MY_DOWNLOAD)) {
                result = "下载列表";
            } else if (url.startsWith(URL_FOCUS_TOPIC)) {
                result = "关注的话题";
            } else if (url.startsWith(URL_MY_AIDOU)) {
                result = "我的爱豆";
            } else if (url.startsWith(URL_APP_ABOUT)) {
                result = "关于";
            } else if (url.startsWith(URL_APP_SET)) {
                result = "设置";
            } else if (url.startsWith(URL_WEBVIEW)) {
                result = "H5页面";
            } else if (url.equals(URL_ME)) {
                result = "个人中心";
            } else {
                result = UrlUtils.encodeUrl(url);
            }
        } else {
            result = UrlUtils.encodeUrl(url);
        }
        return result;
    }

    /**
     * Records the default display's size and the host package's versionName in the static fields
     * read by every client-info block. A NameNotFoundException is swallowed, which leaves the
     * earlier version string in place.
     */
    public static void init(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        mWidth = display.getWidth();
        mHeight = display.getHeight();
        PackageManager manager = activity.getPackageManager();
        PackageInfo info;
        try {
            // Flag 0 asks for the basic package info, and that already includes versionName.
            info = manager.getPackageInfo(activity.getPackageName(), 0);
            mVersionCode = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

    }

    /**
     * Private, so the only instance is the one the holder below creates.
     */
    private A13LogManager() {
    }

    /**
     * Holder idiom: sInstance is created when getInstance first touches this class. JVM class
     * initialization runs that once, even across threads.
     */
    private static class SingletonHolder {
        private static A13LogManager sInstance = new A13LogManager();
    }

    /**
     * Millisecond timestamps of the last accepted loading, frame and crash sends. They are used to
     * drop another send that arrives within one second. They live on the singleton, so the limit
     * covers all callers.
     */
    private long mLastLoadingTime;
    private long mLastFrameTime;
    private long mLastReportTime;

    public static A13LogManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /** 浏览日志页面 */
    public static final String TOPIC_HOME = "topic_home";
    public static final String TOPIC_SEARCH_RESULT = "topic_search_result";
    public static final String TOPIC_SEARCH_THEME = "topic_search_theme";
    public static final String TOPIC_SEARCH = "topic_search";
    public static final String TOPIC_THEME_DETAIL = "topic_theme_detail";
    public static final String TOPIC_HOME_FOUCS = "topic_home_focus";
    public static final String TOPIC_ADD_TYPE = "topic_add_type";
    public static final String TOPIC_ADD_THEME = "topic_add_theme";
    public static final String TOPIC_ADD_IMAGE_EDIT = "topic_add_image_edit";
    public static final String TOPIC_ADD_IMAGE_PICK = "topic_add_image_pick";
    public static final String TOPIC_ADD_VIDEO_EDIT = "topic_add_video_edit";
    public static final String TOPIC_ADD_VIDEO_PICK = "topic_add_video_pick";
    public static final String TOPIC_ADD_ARTICLE_EDIT = "topic_add_article_edit";
    public static final String TOPIC_DETAIL_NEW = "topic_detail";
    public static final String GAME_DETAIL = "game_detail";
    public static final String USER_FOLLOW = "user_follow";
    public static final String ME_FOLLOW = "me_follow";
    public static final String USER_TOPIC = "user_topic";
    public static final String ME_TOPIC = "me_topic";

    public static final String USER_FOLLOW_RECOM = "user_follow_recommend"; // 个人更多关注
    public static final String ME_FOLLOW_RECOM = "me_follow_recommend"; // 我的更多关注
    public static final String ME_FOLLOWER = "me_follower"; // 我的粉丝
    public static final String USER_DETAIL = "user_detail";
    public static final String HOME = "home";
    public static final String RECHARGE = "recharge";
    public static final String USER_COLLECT = "user_collect";
    public static final String APP_SET = "app_set";
    public static final String ME_TOPIC_COLLECT = "me_topic_collect";
    public static final String ME_THEME_COLLECT = "me_theme_collect";
    public static final String LOCA_RECOMMEND = "recommend";
    public static final String LOCA_HOME_ICON = "home_icon";
    public static final String LOCA_NAVIGATION_BAR = "navigation_bar";
    public static final String HOME_MORE = "page_more";
    public static final String ME = "me";
    public static final String APP_ABOUT = "app_about";
    public static final String APP_H5 = "in_app_webview";
    public static final String MY_AIDOU = "myidol";
    public static final String MY_DOWNLOAD = "my_download";
    public static final String ME_MESSAGE = "me_message";
    public static final String MY_BOARD = "my_board";


    /**
     * Base addresses that the page labels and report URLs are built from. Ids are appended
     * directly to the prefixes that end in '/', for example the game-detail prefix plus 42.
     */
    public static final String URL_PAGE_HOME = "http://app.example/home";
    public static final String URL_PAGE_GAME_DETAIL = "http://app.example/game/detail/";
    /**
     * URL_USER_TOPIC, URL_PAGE_PERSON_DETAIL and URL_USER_COLLECT hold the same prefix, so
     * startsWith on any of them matches every user page.
     */
    public static final String URL_USER_TOPIC = "http://app.example/user/";
    public static final String URL_PAGE_PERSON_DETAIL = "http://app.example/user/";
    public static final String URL_PAGE_RANK = "http://app.example/rankList";
    public static final String URL_FOCUS_TOPIC = "http://app.example/focus_topic";
    public static final String URL_PAGE_TOPIC_COLLECT = "http://app.example/me/collection#topic";
    public static final String URL_USER_COLLECT = "http://app.example/user/";
    public static final String URL_ME = "http://app.example/me";

    public static final String URL_USER_FOLLOW = "http://app.example/user/follow";
    public static final String URL_ME_FOLLOW = "http://app.example/me_follow";

    public static final String URL_TOPIC_HOME_FOUCS = "http://app.example/topic/home#follow";
    public static final String URL_ME_TOPIC = "http://app.example/me/topic";
    public static final String URL_DYNAMIC_DETAIL = "http://app.example/topic/detail/";

    public static final String URL_USER_FOLLOW_RECOM = "http://app.example/user/follow/recommend";
    public static final String URL_ME_FOLLOW_RECOM = "http://app.example/me/follow/recommend";
    public static final String URL_ME_FOLLOWER = "http://app.example/me/follower";


    public static final String URL_RECHAGE = "http://app.example/recharge";
    /**
     * Not an address but a marker for the playing page. The URL gates in logPageShow and heartHeat
     * accept it, and heartHeat reports it without an id appended.
     */
    public static final String URL_PAGE_PLAYING = "page_playing";
    public static final String URL_PAGE_SEARCH = "http://app.example/home/search";

    public static final String URL_PAGE_USER_INFO = "http://app.example/me/edit";
    public static final String URL_PAGE_HISTORY = "http://app.example/me/history";
    public static final String URL_PAGE_GAME_COLLECT = "http://app.example/me/collection";
    public static final String URL_PAGE_WALLET = "http://app.example/me/wallet";

    public static final String URL_PAGE_MESSAGE = "http://app.example/me/message";

    public static final String URL_APP_SET = "http://app.example/app_set";
    public static final String URL_APP_HOME_MORE = "http://app.example/page_more";

    public static final String URL_MY_BOARD = "http://app.example/my_board";
    public static final String URL_MY_DOWNLOAD = "http://app.example/my_download";
    public static final String URL_MY_AIDOU = "http://app.example/myidol";


    public static final String URL_CLASSFI = "http://app.example/gameCagtegoryList";
    public static final String URL_TOPIC_HOME = "http://app.example/topic/home";

    public static final String URL_TOPIC_SEARCH_RESULT = "http://app.example/topic/search/result";
    public static final String URL_TOPIC_SEARCH_THEME = "http://app.example/topic/search/theme/";
    public static final String URL_TOPIC_SEARCH = "http://app.example/topic/search";
    public static final String URL_TOPIC_THEME_DETAIL = "http://app.example/topic/theme/";
    public static final String URL_ADD_DYNAMIC = "http://app.example/topic/add";
    public static final String URL_ADD_DYNAMIC_THEME = "http://app.example/topic/add/theme";
    public static final String URL_ADD_DYNAMIC_PIC = "http://app.example/topic/add/image/edit";
    public static final String URL_ADD_DYNAMIC_CHOICE_PIC = "http://app.example/topic/add/image/pick";
    public static final String URL_ADD_DYNAMIC_VIDEO = "http://app.example/topic/add/video/edit";
    public static final String URL_ADD_DYNAMIC_CHOICE_VIDEO = "http://app.example/topic/add/video/pick";
    public static final String URL_ADD_DYNAMIC_ARTICLE = "http://app.example/topic/article/create";
    public static final String URL_ME_MASK = "http://app.example//me/task";
    public static final String URL_ME_THEME_COLLECT = "http://app.example/me/theme/collect";
    public static final String URL_APP_ABOUT = "http://app.example/app_about";
    public static final String URL_WEBVIEW = "http://app.example/#webView";


    /**
     * Community session marker. When it is non-empty, logShare and gameShow report page type
     * COMMUNITY instead of WEBSITE.
     */
    public static String TOPIC_SESSION_ID = "";

    /**
     * 页面浏览上报
     *
     * @param paramType  参数类型 0：无参数 1：游戏 id 2：话题 id
     */

    public void logPageShow(int sourceType, int paramType, String fromUrl /* 来源页面的原始url */
            , String url /* 当前页面的原始url */
            , int id) {
        // Stops unless fromUrl is empty, equals the playing marker or contains 'http', and also
        // stops whenever the log switch is on. For example, 'page_playing' passes while 'settings'
        // returns at once.
        if (!(TextUtils.isEmpty(fromUrl) || fromUrl.equals(URL_PAGE_PLAYING) || fromUrl.contains("http")) || log) {
            return;
        }
        PageShowParam param = new PageShowParam();

        // paramType selects the payload class. Type 1 adds a game id and also appends it to url,
        // so the reported page URL becomes the page prefix plus the id. Type 2 adds a topic id but
        // leaves url unchanged. Type 0 sends a plain PageShowParam, and any other value sends one
        // with the page param never set.
        switch (paramType) {
            case 1:
                param = new PageShowGameId();
                param.setPageParam(String.valueOf(id));
                ((PageShowGameId) param).setGameId(id);
                url += id;
                break;
            case 0:
                param = new PageShowParam();
                param.setPageParam(null);
                break;
            case 2:
                param = new PageShowTopicId();
                ((PageShowTopicId) param).setTopicId(id);
                param.setPageParam(String.valueOf(id));
                break;
            default:
                break;
        }

        // Names and URLs both carry the encoded raw URLs here, not getPageName labels, and both
        // page types are fixed to WEBSITE.
        param.setFromPageName(UrlUtils.encodeUrl(fromUrl));
        param.setFromPageUrl(UrlUtils.encodeUrl(fromUrl));
        param.setFromPageType(WEBSITE);

        param.setPageName(UrlUtils.encodeUrl(url));
        param.setPageUrl(UrlUtils.encodeUrl(url));
        param.setPageType(WEBSITE);

        // Fields that belong to other report kinds are set to null or zero. Gson's default
        // settings leave null fields out of the JSON.
        param.setGameList(null);
        param.setProcedureId(null);
        param.setProcedureName(null);
        param.setModuleList(null);
        param.setDuration(0);
        param.setPageList(null);

        // add client info
        Gson gson = new Gson();
        // The same client-info block as the other reports: channel and device id from NTAvg,
        // screen size and version from init, and OS fixed to android.
        PageShowParam.ClientInfoBean clientInfo = new PageShowParam.ClientInfoBean();
        clientInfo.setAppChannel(NTAvg.mAppChannel);
        clientInfo.setDeviceId(NTAvg.sDeviceId);
        clientInfo.setDeviceHeight(mHeight);
        clientInfo.setDeviceWidth(mWidth);
        clientInfo.setOsName("android");
        clientInfo.setOsVersion(Build.VERSION.RELEASE);
        clientInfo.setAppVersion(mVersionCode);
        param.setClientInfo(clientInfo);
        String requestJson = gson.toJson(param);


        // Both callbacks are empty, so a failed post is neither retried nor reported back to the
        // caller.
        HttpManager.getInstance().post2("http://app.example/avg-log-api/page/click", requestJson,
                new JsonCallback<BaseBean>() {

                    @Override
                    public void onFailure(String errMsg) {
                    }

                    @Override
                    public void onResponse(BaseBean response) {
                    }
                });
    }

    /**
     * 分享上报
     *
     * @param fromType 来源类型，0 为游戏，其他为动态
     */
    public void logShare(int fromType, int id, int shareChannel, int share, int shareLogin, String shareSession) {
        // A shareChannel of -1 skips the report, and so does the log switch.
        if (log || (shareChannel == -1)) {
            return;
        }
        ShareLogParam shareParam = new ShareLogParam();
        // fromType 0 reports the game-detail page for id, and any other value reports the
        // post-detail page. The id field not in use is sent as null.
        if (fromType == 0) {
            shareParam.setGameId(String.valueOf(id));
            shareParam.setTopicId(null);
            shareParam.setPageUrl(UrlUtils.encodeUrl(URL_PAGE_GAME_DETAIL + id));
            shareParam.setPageName(UrlUtils.encodeUrl(URL_PAGE_GAME_DETAIL + id));

        } else {
            shareParam.setTopicId(String.valueOf(id));
            shareParam.setGameId(null);
            shareParam.setPageUrl(UrlUtils.encodeUrl(URL_DYNAMIC_DETAIL + id));
            shareParam.setPageName(UrlUtils.encodeUrl(URL_DYNAMIC_DETAIL + id));

        }
        // Known share channel constants map to fixed channel names. An unrecognised value leaves
        // the sharing channel unset, but the report is still sent.
        switch (shareChannel) {
            case SdkConstants.SHARE_WECHAT:
                shareParam.setSharingChannel("WechatFriends");
                break;
            case SdkConstants.SHARE_WECHAT_MOMENTS:
                shareParam.setSharingChannel("WechatMoments");
                break;
            case SdkConstants.SHARE_QQ:
                shareParam.setSharingChannel("QQfriends");
                break;
            case SdkConstants.SHARE_QZONE:
                shareParam.setSharingChannel("QQspace");
                break;
            case SdkConstants.SHARE_WEIBO:
                shareParam.setSharingChannel("Weibo");
                break;
            default:
                break;
        }

        shareParam.setShare(share);
        shareParam.setShareLogin(shareLogin);
        shareParam.setShareSession(shareSession);
        shareParam.setPageParam(String.valueOf(id));
        shareParam.setPageType(WEBSITE);
        // TOPIC_SESSION_ID decides the final page type, replacing the WEBSITE value set just
        // above.
        if (TextUtils.isEmpty(TOPIC_SESSION_ID)) {
            shareParam.setPageType(WEBSITE);
        } else {
            shareParam.setPageType(COMMUNITY);
        }

        // add client info
        Gson gson = new Gson();
        ShareLogParam.ClientInfoBean clientInfo = new ShareLogParam.ClientInfoBean();
        clientInfo.setAppChannel(NTAvg.mAppChannel);
        clientInfo.setDeviceId(NTAvg.sDeviceId);
        clientInfo.setDeviceHeight(mHeight);
        clientInfo.setDeviceWidth(mWidth);
        clientInfo.setOsName("android");
        clientInfo.setOsVersion(Build.VERSION.RELEASE);
        clientInfo.setAppVersion(mVersionCode);
        shareParam.setClientInfo(clientInfo);
        String requestJson = gson.toJson(shareParam);


        HttpManager.getInstance().post2("http://app.example/avg-log-api/share/log", requestJson,
                new JsonCallback<BaseBean>() {

                    @Override
                    public void onFailure(String errMsg) {
                    }

                    @Override
                    public void onResponse(BaseBean response) {
                    }
                });
    }

    /**
     * Reports which games were shown on a page. Each id in datas becomes one IdBean, in list
     * order; for example, [3, 7] gives a game list of two entries with ids 3 and 7.
     */
    public void gameShow(String url, List<Integer> datas) {
        if (log) {
            return;
        }
        PageShowParam param = new PageShowParam();
        // A null or empty list sends nothing.
        if (datas == null || datas.size() == 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        List<PageShowParam.IdBean> list = new ArrayList<PageShowParam.IdBean>();
        for (Integer id : datas) {
            PageShowParam.IdBean bean = new PageShowParam.IdBean();
            bean.setId(id);
            list.add(bean);
            builder.append(id).append(" ");
        }
        param.setGameList(list);

        param.setFromPageName(null);
        param.setFromPageUrl(null);
        param.setFromPageType(null);

        param.setProcedureId(null);
        param.setProcedureName(null);

        param.setModuleList(null);
        param.setPageList(null);

        param.setPageParam(null);
        // Unlike logPageShow, the page name here is the getPageName label, while the URL stays the
        // encoded raw address.
        param.setPageName(getPageName(url));
        param.setPageUrl(UrlUtils.encodeUrl(url));

        if (TextUtils.isEmpty(TOPIC_SESSION_ID)) {
            param.setPageType(WEBSITE);
        } else {
            param.setPageType(COMMUNITY);
        }

        // add client info
        Gson gson = new Gson();
        PageShowParam.ClientInfoBean clientInfo = new PageShowParam.ClientInfoBean();
        clientInfo.setAppChannel(NTAvg.mAppChannel);
        clientInfo.setDeviceId(NTAvg.sDeviceId);
        clientInfo.setDeviceHeight(mHeight);
        clientInfo.setDeviceWidth(mWidth);
        clientInfo.setOsName("android");
        clientInfo.setOsVersion(Build.VERSION.RELEASE);
        clientInfo.setAppVersion(mVersionCode);
        param.setClientInfo(clientInfo);
        String requestJson = gson.toJson(param);

        HttpManager.getInstance().post2("http://app.example/avg-log-api/game/view", requestJson,
                new JsonCallback<BaseBean>() {

                    @Override
                    public void onFailure(String errMsg) {
                    }

                    @Override
                    public void onResponse(BaseBean response) {
                    }
                });
    }

    /**
     * Posts a play event for gameId with the procedure id and name, the engine type, and memory
     * readings from UrlUtils. It returns early without an activity, because the available-memory
     * reading takes the activity.
     */
    public void gamePlay(Activity activity, int gameId, String procedureId,
                         String procedureName) {
        if (log) {
            return;
        }
        if (activity == null) {
            return;
        }


        GamePlayLogParam param = new GamePlayLogParam();
        param.setProcedureId(procedureId);
        param.setProcedureName(procedureName);
        param.setEngineType(NTAvg.sEngineType);


        // add client info
        Gson gson = new Gson();
        GamePlayLogParam.ClientInfoBean clientInfo = new GamePlayLogParam.ClientInfoBean();
        clientInfo.setAppChannel(NTAvg.mAppChannel);
        clientInfo.setDeviceId(NTAvg.sDeviceId);
        clientInfo.setDeviceHeight(mHeight);
        clientInfo.setDeviceWidth(mWidth);
        clientInfo.setOsName("android");
        clientInfo.setOsVersion(Build.VERSION.RELEASE);
        clientInfo.setAppVersion(mVersionCode);
        // Active memory and app-used memory are both filled from UrlUtils.getActiveMemory.
        clientInfo.setActiveMemory(UrlUtils.getActiveMemory());
        clientInfo.setAppUsedMemory(UrlUtils.getActiveMemory());
        clientInfo.setTotalMemorySize(UrlUtils.getTotalMemory());
        clientInfo.setAvailableMemory(UrlUtils.getAvailableMemory(activity));
        param.setClientInfo(clientInfo);
        String requestJson = gson.toJson(param);

        HttpManager.getInstance().post2("http://app.example/avg-log-api/game/" + gameId + "/play", requestJson,
                new JsonCallback<BaseBean>() {

                    @Override
                    public void onFailure(String errMsg) {
                    }

                    @Override
                    public void onResponse(BaseBean response) {
                        // Any response body only produces a logcat line, and nothing else depends
                        // on the answer.
                        if (response != null) {
                            Log.e("00client", "log1");
                        }
                    }
                });
    }

    /**
     * Variant that also parses playParam, a JSON string, for scene and session details. The
     * activity check returns only when playParam is non-empty, so a null activity with an empty
     * playParam goes on and passes null to getAvailableMemory.
     */
    public void gamePlay(Activity activity, int gameId, String procedureId,
                         String procedureName, String playParam) {
        if (log) {
            return;
        }
        if (activity == null) {
            if (!TextUtils.isEmpty(playParam)) {
                return;
            }
        }


        Gson gson = new Gson();
        // 解析json
        GamePlayLogParam.PlayParam param = null;
        // Malformed JSON is caught and treated as no extra data, so the report still goes out with
        // only the base fields.
        try {
            param = gson.fromJson(playParam, GamePlayLogParam.PlayParam.class);
        } catch (Exception e) {
            param = null;
        }

        GamePlayLogParam logInfo = new GamePlayLogParam();

        logInfo.setProcedureId(procedureId);
        logInfo.setProcedureName(procedureName);
        logInfo.setEngineType(NTAvg.sEngineType);


        // add client info
        GamePlayLogParam.ClientInfoBean clientInfo = new GamePlayLogParam.ClientInfoBean();
        clientInfo.setAppChannel(NTAvg.mAppChannel);
        clientInfo.setDeviceId(NTAvg.sDeviceId);
        clientInfo.setDeviceHeight(mHeight);
        clientInfo.setDeviceWidth(mWidth);
        clientInfo.setOsName("android");
        clientInfo.setOsVersion(Build.VERSION.RELEASE);
        clientInfo.setAppVersion(mVersionCode);
        clientInfo.setActiveMemory(UrlUtils.getActiveMemory());
        clientInfo.setAppUsedMemory(UrlUtils.getActiveMemory());
        clientInfo.setTotalMemorySize(UrlUtils.getTotalMemory());
        clientInfo.setAvailableMemory(UrlUtils.getAvailableMemory(activity));
        logInfo.setClientInfo(clientInfo);

        // Scene id and name, current line, engine info, profile mode and session id are copied
        // only when parsing produced an object.
        if (param != null) {
            logInfo.setSceneId(param.getSceneId());
            logInfo.setSceneName(param.getSceneName());
            logInfo.setCurrentLine(param.getCurrentLine());
            logInfo.setEngineInfo(param.getEngineInfo());
            logInfo.setProfileMode(param.getProfileMode());
            logInfo.setSessionId(param.getSessionId());
        }


        String requestJson = gson.toJson(logInfo);

        HttpManager.getInstance().post2("http://app.example/avg-log-api/game/" + gameId + "/play", requestJson,
                new JsonCallback<BaseBean>() {

                    @Override
                    public void onFailure(String errMsg) {
                    }

                    @Override
                    public void onResponse(BaseBean response) {
                    }
                });
    }

    /**
     * Builds the same payload as the five-argument gamePlay without the engine type, and posts it
     * to the same per-game play endpoint. The file-based frame reports go through doFrameLogReport
     * and reportFrame instead.
     */
    public void frameLog(Activity activity, int gameId, String procedureId,
                         String procedureName, String playParam) {
        if (log) {
            return;
        }
        if (activity == null) {
            if (!TextUtils.isEmpty(playParam)) {
                return;
            }
        }


        Gson gson = new Gson();
        // 解析json
        GamePlayLogParam.PlayParam param = null;
        try {
            param = gson.fromJson(playParam, GamePlayLogParam.PlayParam.class);
        } catch (Exception e) {
            param = null;
        }

        GamePlayLogParam logInfo = new GamePlayLogParam();

        logInfo.setProcedureId(procedureId);
        logInfo.setProcedureName(procedureName);

        // add client info
        GamePlayLogParam.ClientInfoBean clientInfo = new GamePlayLogParam.ClientInfoBean();
        clientInfo.setAppChannel(NTAvg.mAppChannel);
        clientInfo.setDeviceId(NTAvg.sDeviceId);
        clientInfo.setDeviceHeight(mHeight);
        clientInfo.setDeviceWidth(mWidth);
        clientInfo.setOsName("android");
        clientInfo.setOsVersion(Build.VERSION.RELEASE);
        clientInfo.setAppVersion(mVersionCode);
        clientInfo.setActiveMemory(UrlUtils.getActiveMemory());
        clientInfo.setAppUsedMemory(UrlUtils.getActiveMemory());
        clientInfo.setTotalMemorySize(UrlUtils.getTotalMemory());
        clientInfo.setAvailableMemory(UrlUtils.getAvailableMemory(activity));
        logInfo.setClientInfo(clientInfo);

        if (param != null) {
            logInfo.setSceneId(param.getSceneId());
            logInfo.setSceneName(param.getSceneName());
            logInfo.setCurrentLine(param.getCurrentLine());
            logInfo.setEngineInfo(param.getEngineInfo());
            logInfo.setProfileMode(param.getProfileMode());
            logInfo.setSessionId(param.getSessionId());
        }


        String requestJson = gson.toJson(logInfo);

        HttpManager.getInstance().post2("http://app.example/avg-log-api/game/" + gameId + "/play", requestJson,
                new JsonCallback<BaseBean>() {

                    @Override
                    public void onFailure(String errMsg) {
                    }

                    @Override
                    public void onResponse(BaseBean response) {
                    }
                });
    }

    /**
     * 心跳
     */
    public void heartHeat(final int engineType, int gameId, String url, long duration, String topicKey,
                          String detailType, int topicId) {

        // The same URL gate as logPageShow, applied to the current url. Only an empty url, the
        // playing marker or one containing 'http' gets through, and the log switch stops every
        // call.
        if (!(TextUtils.isEmpty(url) || url.equals(URL_PAGE_PLAYING) || url.contains("http")) || log) {

            return;
        }

        // Duration is capped at 120000 and anything under 30 is dropped. For example, 200000 is
        // sent as 120000 and 29 sends nothing. After the cap, the int cast below keeps the value
        // unchanged.
        if (duration > 120000) {
            duration = 120000;
        }
        if (duration < 30) {
            return;
        }
        // The top-level page fields are nulled, because a heartbeat carries its page in either the
        // community list or the page list built below.
        PageShowParam param = new PageShowParam();
        param.setFromPageName(null);
        param.setFromPageUrl(null);
        param.setFromPageType(null);
        param.setPageName(null);
        param.setPageUrl(null);
        param.setPageType(null);
        param.setDuration((int) duration);

        List<PageShowParam.IdBean> gameList = new ArrayList<PageShowParam.IdBean>();
        // A gameId of 0 leaves the game list empty rather than null.
        if (gameId != 0) {
            PageShowParam.IdBean bean = new PageShowParam.IdBean();
            bean.setId(gameId);
            bean.setEngineType(engineType);
            gameList.add(bean);
        }
        param.setGameList(gameList);

        // A community page is reported only when topicKey and detailType are both non-empty;
        // otherwise a website page entry is sent. topicKey itself is only tested and never sent.
        if (!TextUtils.isEmpty(topicKey) && !TextUtils.isEmpty(detailType)) { // 社区地址

            List<PageShowParam.CommunityListBean> communities = new ArrayList<PageShowParam.CommunityListBean>();

            PageShowParam.CommunityListBean bean = new PageShowParam.CommunityListBean();
            bean.setName(getPageName(url));
            // When topicId is positive, a url containing the theme path gets topicId as the theme
            // id string, and any other community url gets it as a topic id. A topicId of 0 or less
            // sets neither field.
            if (topicId > 0) {
                if (url.contains("e/topic/theme/")) {
                    bean.setTopicThemeIds(String.valueOf(topicId));
                } else {
                    bean.setTopicId(topicId);
                }
            }
            if (topicId > 0) {
                // For example, the theme-detail prefix with topicId 15 is sent encoded, as that
                // prefix plus '15'.
                bean.setUrl(UrlUtils.encodeUrl(url + topicId));
            } else {
                bean.setUrl(UrlUtils.encodeUrl(url));
            }
            bean.setDetailType(detailType);
            bean.setType("COMMUNITY");
            communities.add(bean);
            param.setCommunityList(communities);
        } else {
            List<PageShowParam.PageBean> pageBeans = new ArrayList<PageShowParam.PageBean>();
            PageShowParam.PageBean bean = new PageShowParam.PageBean();
            bean.setName(getPageName(url));
            // The playing marker is sent bare. Any other url gets gameId appended, even when
            // gameId is 0; for example, the game-detail prefix with gameId 42 ends in '42'.
            if (URL_PAGE_PLAYING.equals(url)) {
                bean.setUrl(UrlUtils.encodeUrl(url));
            } else {
                bean.setUrl(UrlUtils.encodeUrl(url + gameId));
            }
            bean.setType("WEBSITE");
            pageBeans.add(bean);
            param.setPageList(pageBeans);
        }

        // One default ModuleBean is always attached.
        PageShowParam.ModuleBean module = new PageShowParam.ModuleBean();
        List<PageShowParam.ModuleBean> moduleList = new ArrayList<PageShowParam.ModuleBean>();
        moduleList.add(module);
        param.setModuleList(moduleList);

        param.setProcedureId(null);
        param.setProcedureName(null);

        // add client info
        Gson gson = new Gson();
        PageShowParam.ClientInfoBean clientInfo = new PageShowParam.ClientInfoBean();
        clientInfo.setAppChannel(NTAvg.mAppChannel);
        clientInfo.setDeviceId(NTAvg.sDeviceId);
        clientInfo.setDeviceHeight(mHeight);
        clientInfo.setDeviceWidth(mWidth);
        clientInfo.setOsName("android");
        clientInfo.setOsVersion(Build.VERSION.RELEASE);
        clientInfo.setAppVersion(mVersionCode);
        param.setClientInfo(clientInfo);
        String requestJson = gson.toJson(param);

        HttpManager.getInstance().post2("http://app.example/avg-log-api/heartbeat", requestJson,
                new JsonCallback<BaseBean>() {

                    @Override
                    public void onFailure(String errMsg) {
                    }

                    @Override
                    public void onResponse(BaseBean response) {
                    }
                });

    }

    /**
     * Starts a new thread that reads every file in the loading log directory, parses each as one
     * LoadingInfoBean, and hands the batch and its files to reportLoading. A missing or empty
     * directory ends the run with nothing sent.
     */
    public void doLoadingReport() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File files = new File(FileUtils.getLoadingLogDir());
                List<File> doneFiles = new ArrayList<File>();
                File[] logs = files.listFiles();
                if (logs == null || logs.length <= 0) {
                    return;
                }
                ReportLoadingBean reportLoadingBean = new ReportLoadingBean();
                List<ReportLoadingBean.LoadingInfoBean> lists = new ArrayList<>();
                Gson gson = new Gson();
                for (File file : logs) {
                    if (file == null) {
                        continue;
                    }
                    // The file text goes straight to Gson. A malformed file throws inside the try
                    // and leaves bean null.
                    String json = FileUtils.readFile(file);
                    ReportLoadingBean.LoadingInfoBean bean = null;
                    try {
                        bean = gson.fromJson(json, ReportLoadingBean.LoadingInfoBean.class);
                    } catch (Exception e) {
                    }
                    if (bean != null) {
                        lists.add(bean);
                    }
                    // Each file read is queued for deletion, whether it parsed or not. The loop
                    // stops once the batch passes 30, so at most 31 entries go in a run. For
                    // example, with 40 valid files, 31 are sent and the other 9 wait for a later
                    // call.
                    doneFiles.add(file);
                    if (lists.size() > 30) {
                        break;
                    }
                }
                reportLoadingBean.setLoadingInfo(lists);
                String params = gson.toJson(reportLoadingBean);
                // reportLoading may discard the batch under its one-second limit. In that case the
                // files stay on disk for a later run.
                A13LogManager.getInstance().reportLoading(params, doneFiles);
            }
        }).start();
    }

    /**
     * Frame-log counterpart of doLoadingReport. The loop stops once the batch passes 20, so at
     * most 21 entries go in a run. The whole body sits in a catch-all, so any exception simply
     * ends the run.
     */
    public void doFrameLogReport() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    File files = new File(FileUtils.getFrameLogDir());
                    List<File> doneFiles = new ArrayList<File>();
                    File[] logs = files.listFiles();
                    // The listed array goes through UrlUtils.cleanFiles before the null and empty
                    // check.
                    UrlUtils.cleanFiles(logs);
                    if (logs == null || logs.length <= 0) {
                        return;
                    }
                    ReportFrameBean reportFrameBean = new ReportFrameBean();
                    List<ReportFrameBean.ListBean> lists = new ArrayList<>();
                    Gson gson = new Gson();
                    for (File file : logs) {
                        if (file == null) {
                            continue;
                        }
                        String json = FileUtils.readFile(file);

                        ReportFrameBean.ListBean bean = null;
                        try {
                            bean = gson.fromJson(json, ReportFrameBean.ListBean.class);
                        } catch (Exception e) {
                        }
                        // An unparseable file is queued too, so it is removed with the sent ones.
                        if (bean != null) {
                            lists.add(bean);
                        }
                        doneFiles.add(file);
                        if (lists.size() > 20) {
                            break;
                        }
                    }
                    reportFrameBean.setList(lists);
                    String params = gson.toJson(reportFrameBean);
                    A13LogManager.getInstance().reportFrame(params, doneFiles);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Posts a crash batch built by doCrashReport; this method has no time limit of its own, and an
     * empty params string sends nothing. On any server answer the files are deleted, whatever the
     * state code. On failure they stay for the next run.
     */
    public void reportCrash(String params, final List<File> files) {
        if (!TextUtils.isEmpty(params)) {
            Log.e("report:", params);
            HttpManager.getInstance().post2("http://app.example/avg-log-api/game/exception/crash", params,
                    new JsonCallback<BaseBean>() {

                        @Override
                        public void onFailure(String errMsg) {

                        }

                        @Override
                        public void onResponse(BaseBean response) {
                            if (response != null && response.getState() != null && response.getState()
                                    .getCode() == 200000) {
                                Log.e("report", "crash success");
                                deleteFile(files);
                            } else {
                                deleteFile(files);
                            }

                        }
                    });
        }
    }

    /**
     * Deletes each listed file that still exists. A null list and null entries are skipped, and
     * the result of delete is not checked.
     */
    private void deleteFile(List<File> files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * The one-second gate is checked on the calling thread before the worker starts, so two calls
     * within a second start only one scan. Math.abs also blocks a call when the clock has moved
     * back by less than a second.
     */
    public void doCrashReport() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - mLastReportTime) < 1000) {
            return;
        }
        mLastReportTime = now;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The directory is listed once. The over-50 check and the batching below both
                    // work on that snapshot.
                    File files = new File(FileUtils.getCrashLogDir());
                    File[] logs = files.listFiles();
                    // 日志过多时直接清空
                    if (logs != null && logs.length > 50) {
                        FileUtils.clearCrashLogs();
                        return;
                    }
                    List<File> doneFiles = new ArrayList<File>();
                    if (logs == null || logs.length <= 0) {
                        return;
                    }
                    ReportCrashBean reportCrashBean = new ReportCrashBean();
                    List<ReportCrashBean.CrashInfosBean> lists = new ArrayList<>();
                    Gson gson = new Gson();
                    for (File file : logs) {

                        if (file == null) {
                            continue;
                        }
                        String json = FileUtils.readFile(file);
                        ReportCrashBean.CrashInfosBean bean = null;
                        try {
                            bean = gson.fromJson(json, ReportCrashBean.CrashInfosBean.class);
                        } catch (Exception e) {

                        }

                        if (bean != null) {
                            // Entries with gameId 0 or an empty engineInfo are skipped without
                            // being queued, so their files stay on disk. Once 4 entries are
                            // gathered, further valid files are also left for a later run.
                            if (bean.getGameId() == 0 || TextUtils.isEmpty(bean.getEngineInfo())) {
                                continue;
                            }
                            if (lists.size() >= 4) {
                                continue;
                            }
                            doneFiles.add(file);
                            // 相同崩溃时间的只上报一次
                            boolean had = false;
                            for (ReportCrashBean.CrashInfosBean info : lists) {
                                if (TextUtils.equals(info.getCrashTime(), bean.getCrashTime())) {
                                    had = true;
                                    break;
                                }
                            }
                            // A duplicate's file is still queued, so it is deleted without being
                            // sent. For example, A and B at time t1 and C at t2 give two entries,
                            // A and C, with all three files queued.
                            if (!had) {
                                lists.add(bean);
                            }

                        } else {
                            // Unparseable files are queued so that the next send removes them.
                            doneFiles.add(file);
                        }
                    }
                    // With no valid entry nothing is posted, so any queued unparseable files are
                    // kept as well.
                    if (lists.size() > 0) {
                        reportCrashBean.setCrashInfos(lists);
                        String params = gson.toJson(reportCrashBean);
                        A13LogManager.getInstance().reportCrash(params, doneFiles);
                    }

                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Drops the batch when the last accepted loading send was less than a second ago. Otherwise it
     * posts the batch and deletes the batch files on any server answer.
     */
    private void reportLoading(String params, final List<File> files) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - mLastLoadingTime) < 1000) {
            return;
        }
        mLastLoadingTime = now;
        if (!TextUtils.isEmpty(params)) {
            HttpManager.getInstance().post2("http://app.example/avg-log-api/game/exception/loading", params,
                    new JsonCallback<BaseBean>() {
                        @Override
                        public void onFailure(String errMsg) {
                        }

                        @Override
                        public void onResponse(BaseBean response) {
                            if (response != null && response.getState() != null && response.getState()
                                    .getCode() == 200000) {
                                Log.e("report", "loading success");
                                deleteFile(files);
                            } else {
                                deleteFile(files);
                            }

                        }
                    });
        }
    }

    /**
     * Same one-second gate and delete-on-answer rule as reportLoading, applied to frame batches
     * with a separate timestamp, so loading and frame sends do not block each other.
     */
    private void reportFrame(String params, final List<File> files) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - mLastFrameTime) < 1000) {
            return;
        }
        mLastFrameTime = now;
        if (!TextUtils.isEmpty(params)) {
            HttpManager.getInstance().post2("http://app.example/avg-log-api/game/frame", params,
                    new JsonCallback<BaseBean>() {
                        @Override
                        public void onFailure(String errMsg) {
                        }

                        @Override
                        public void onResponse(BaseBean response) {
                            if (response != null && response.getState() != null && response.getState()
                                    .getCode() == 200000) {
                                Log.e("report", "frame success");
                                deleteFile(files);
                            } else {
                                deleteFile(files);
                            }

                        }
                    });
        }
    }

    /**
     * Posts an event code, an error code and a description. Unlike the page reports it does not
     * check the log switch, and the answer is not used.
     */
    public void openLog(int eventCode, int errorCode, String description) {
        OpenLogParam param = new OpenLogParam();
        param.setNotify(eventCode);
        param.setErrorCode(errorCode);
        param.setInfo(description);
        Gson gson = new Gson();
        String requestJson = gson.toJson(param);
        HttpManager.getInstance().post2("http://app.example/avg-log-api/error/android", requestJson,
                new JsonCallback<BaseBean>() {

                    @Override
                    public void onFailure(String errMsg) {
                    }

                    @Override
                    public void onResponse(BaseBean response) {
                        if (response != null && response.getState() != null) {

                        }
                    }
                });
    }

    /**
     * Reports an ad display with its type, slot, slot type and ad id. The app id is added only
     * when NTAvg's ad config holds data.
     */
    public void adShowLog(int type, String slotId, int slotType, String adId, final int location, final int adType) {
        ADShowLogBean bean = new ADShowLogBean();
        bean.setType(type);
        bean.setSlotId(slotId);
        bean.setSlotType(slotType);

        bean.setAdId(adId);
        if (NTAvg.sAdSdkBean != null && NTAvg.sAdSdkBean.getData() != null) {
            bean.setAppId(NTAvg.sAdSdkBean.getData().getAppId());
        }

        bean.setLocation(location);
        // The game id is DEFAULT_GAME_ID by default and 0 for location 1 or 2, but sAppType 2
        // restores DEFAULT_GAME_ID for any location. For example, location 1 with sAppType 2 sends
        // DEFAULT_GAME_ID.
        bean.setGameId(AdConfig.DEFAULT_GAME_ID);
        if (location == 1 || location == 2) {
            bean.setGameId(0);
        }
        if (NTAvg.sAppType == 2) {
            bean.setGameId(AdConfig.DEFAULT_GAME_ID);
        }
        Gson gson = new Gson();
        String params = gson.toJson(bean);
        Log.e("showVideoAdLog:", params);
        HttpManager.getInstance().post2("http://app.example/avg-log-api/ad/sdk", params,
                new JsonCallback<AdShowResponseBean>() {

                    @Override
                    public void onFailure(String errMsg) {
                    }

                    @Override
                    public void onResponse(AdShowResponseBean response) {
                        // For location 1, an AdCreditEvent with the returned chance and credit is
                        // posted when chance is 0 or more. For location 2, one with zeros is
                        // posted only when the state code is 200000. Other locations and failed
                        // requests post nothing.
                        if (response != null && response.getData() != null
                                && response.getData().getChance() >= 0 && location == 1) {
                            EventBus.getDefault().post(new AdCreditEvent(true, response.getData().getChance(), response.getData().getCredit(), adType));
                        } else if (location == 2 && response != null && response.getState() != null
                                && response.getState().getCode() == 200000) {
                            EventBus.getDefault().post(new AdCreditEvent(true, 0, 0, adType));
                        }
                    }
                });
    }

    /**
     * Posts the procedure id with eventType as its status, and the answer is not used.
     */
    public void initIndie(int procedureId, int eventType) {
        GameProcedureBean bean = new GameProcedureBean();
        bean.setProcedureId(procedureId);
        bean.setStatus(eventType);
        Gson gson = new Gson();
        String params = gson.toJson(bean);
        HttpManager.getInstance().post2("http://app.example/avg-log-api/indie/app/init", params,
                new JsonCallback<com.netease.avg.sdk.bean.BaseBean>() {

                    @Override
                    public void onFailure(String errMsg) {
                    }

                    @Override
                    public void onResponse(com.netease.avg.sdk.bean.BaseBean response) {
                        if (response != null && response.getState() != null) {

                        }
                    }
                });
    }

}
