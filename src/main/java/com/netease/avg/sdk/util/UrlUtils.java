/*
 * Gathers the SDK's static helpers: memory figures cut down to whole megabytes, ids built from
 * UUIDs, URL normalizing and classifying, file writes and copies, and sharing to chat and social
 * clients. No method keeps state between calls, and each share call builds its client object anew.
 * Failures in file and memory reads are not thrown; they become 0, -1, false or a printed stack
 * trace.
 */
package com.netease.avg.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.a14.Config;
import com.netease.avg.sdk.SdkConstants;
import com.netease.avg.sdk.bean.ShareInfoBean;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Small helpers of the SDK: request URLs, ids, device figures (memory in MB) and file copies.
 */
public class UrlUtils {

    /**
     * Bytes per megabyte; integer division by it truncates, so 1.9 MB reports as 1.
     */
    private static final long MB = 1024 * 1024;

    /**
     * Heap that the app uses now.
     */
    public static long getAppUsedMemory() {
        Runtime runtime = Runtime.getRuntime();
        // totalMemory is the heap reserved so far and freeMemory the unused part of it, so their
        // difference is the live Java heap; e.g. 96 MB reserved with 40 MB free gives 56.
        return (runtime.totalMemory() - runtime.freeMemory()) / MB;
    }

    /**
     * Heap that the app may use at most.
     */
    public static long getTotalMemorySize() {
        // maxMemory is the limit the runtime may grow the heap to, not what it holds now.
        return Runtime.getRuntime().maxMemory() / MB;
    }

    /**
     * Memory that the device has free.
     */
    public static long getAvailableMemory(Context context) {
        if (context == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem / MB;
    }

    /**
     * Memory that the app uses now: its heap plus its native allocations.
     */
    public static long getUsedMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Adds the native heap bytes before dividing, so rounding happens once; 56 MB of Java heap
        // plus 120 MB native gives 176.
        return (runtime.totalMemory() - runtime.freeMemory() + Debug.getNativeHeapAllocatedSize()) / MB;
    }

    /**
     * Heap that the app holds now, used or free.
     */
    public static long getActiveMemory() {
        return Runtime.getRuntime().totalMemory() / MB;
    }

    /**
     * The device's RAM, from the MemTotal line of /proc/meminfo (in kB there); 0 if it cannot be read.
     */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Strips every non-digit, so "MemTotal:  3809244 kB" becomes 3809244, and
                    // dividing by 1024 turns kB into MB, giving 3719.
                    return Long.parseLong(line.replaceAll("\\D+", "")) / 1024;
                }
            }
        } catch (Exception e) {
        }
        // Reached when the file has no MemTotal line; a failed read or parse ends in the catch
        // above and also gives this 0.
        return 0;
    }

    /**
     * The major number of the Android release ("15" gives 15, "5.1" gives 5), or -1 when the release
     * is not a number. NTAvg treats 0 and 1 as a ROM the games cannot run on.
     */
    public static int getRomVersion() {
        try {
            // Catching Exception also covers a null release, which split cannot handle.
            return Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0].trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * One id per device and app: a name-based UUID of ANDROID_ID and the package name.
     */
    public static String getUniqueCheckId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes "", so the id then depends on the package name alone.
        String seed = (androidId == null ? "" : androidId) + context.getPackageName();
        // nameUUIDFromBytes is deterministic (an MD5-based version 3 UUID), so the same seed
        // always yields the same id across runs; getBytes uses the platform charset, which is
        // UTF-8 on Android.
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    /**
     * A new id for one engine request.
     */
    public static String createRequestId() {
        return UUID.randomUUID().toString();
    }

    /**
     * A new tag for one ad load, sent as its ad id.
     */
    public static String createAdLoadTag() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The server type the engine gets: 0 for production, 1 for any test server.
     */
    public static int getServerType(int serverType) {
        // Folds every non-zero stored type, e.g. 3, into 1.
        return serverType == 0 ? 0 : 1;
    }

    /**
     * A scene's config, ".../game/12/config/scene/7".
     */
    public static boolean isSceneUrl(String url) {
        // A plain substring test anywhere in the URL, the query included.
        return url.contains("/config/scene/");
    }

    /**
     * A game's main config, ".../game/12/config" with or without a query.
     */
    public static boolean isConfigUrl(String url) {
        // The query is cut off first, so "?v=2" cannot hide the suffix; ".../config/scene/7" does
        // not end with "/config", so scene URLs are not config URLs.
        int query = url.indexOf("?");
        return (query < 0 ? url : url.substring(0, query)).endsWith("/config");
    }

    /**
     * The URL a request goes to: the normalized form of url.
     */
    public static String buildUrl(String url) {
        return normalizeUrl(url);
    }

    /**
     * Trims the URL, lowercases its scheme and host and folds repeated slashes in its path, so
     * "HTTPS://Portal.example//game//1/config?a=b" gives "https://portal.example/game/1/config?a=b".
     */
    public static String normalizeUrl(String url) {
        String rest = url.trim();
        String head = "";
        int scheme = rest.indexOf("://");
        // scheme > 0 requires text before "://", so a relative path, or a string that starts with
        // "://", is treated as all path.
        if (scheme > 0) {
            int path = rest.indexOf("/", scheme + 3);
            if (path < 0) {
                path = rest.length();
            }
            head = rest.substring(0, path).toLowerCase(Locale.US);
            rest = rest.substring(path);
        }
        int query = rest.indexOf("?");
        String path = query < 0 ? rest : rest.substring(0, query);
        return head + path.replaceAll("/{2,}", "/") + (query < 0 ? "" : rest.substring(query));
    }

    /**
     * The non-empty URLs in their first order, normalized, each once.
     */
    public static List<String> distinctUrls(List<String> urls) {
        Set<String> set = new LinkedHashSet<>();
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                set.add(normalizeUrl(url));
            }
        }
        return new ArrayList<>(set);
    }

    /**
     * The URL as a UTF-8 form-encoded string, "" for null or "".
     */
    public static String encodeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            // Form encoding turns spaces into "+" and "/" into "%2F", so the result fits inside a
            // query value.
            return URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Deletes the empty files among files, which hold no record; null is allowed.
     */
    public static void cleanFiles(File[] files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            // isFile skips folders and missing files; only zero-length regular files are deleted,
            // and the result of delete is ignored.
            if (file != null && file.isFile() && file.length() == 0) {
                file.delete();
            }
        }
    }

    /**
     * Writes content to the file at path, replacing it and creating its folder.
     */
    public static void writeFile(String path, String content) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // FileOutputStream truncates an existing file, and try-with-resources closes it even when
        // write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the file at src to dst, creating dst's folder; false if that fails.
     */
    public static boolean copyFile(String src, String dst) {
        File target = new File(dst);
        target.getParentFile().mkdirs();
        // Both streams are closed on every path; a missing src fails in the resource list and goes
        // to the catch.
        try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isWeChatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeiboInstalled(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    /**
     * Whether the client's package is on the device.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and that
            // exception is the whole test; flags 0 ask for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Posts the text and the local image to Weibo.
     */
    public static void shareToWeibo(Activity activity, String text, String imagePath) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = new TextObject();
        message.textObject.text = text;
        message.imageObject = new ImageObject();
        message.imageObject.imagePath = imagePath;
        new WbShareHandler(activity).shareMessage(message, false);
    }

    /**
     * Shares the bean's local image to a QQ friend, or to QZone for channel SHARE_QZONE. The listener
     * (may be null) hears the answer.
     */
    public static void shareToQQ(Activity activity, ShareInfoBean bean, IUiListener listener) {
        Bundle params = new Bundle();
        // With the image-only share type, only the local image path is set, and no title or link
        // is needed.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, bean.getImage());
        if (bean.getShareChannel() == SdkConstants.SHARE_QZONE) {
            // The QZone flag makes QQ open the QZone share page directly instead of the friend
            // picker.
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        }
        // A Tencent instance is created for each share from the application context; the activity
        // is still needed to start QQ's screen.
        Tencent.createInstance(Config.QQ_APP_ID, activity.getApplicationContext()).shareToQQ(activity, params, listener);
    }

    /**
     * Sends the bean to a WeChat chat, or to Moments for channel SHARE_WECHAT_MOMENTS. type is the
     * WeChat media type: WXMediaMessage.IMediaObject.TYPE_IMAGE (2) sends the bean's local image,
     * any other type its text.
     */
    public static void shareToWeChat(int type, Activity activity, ShareInfoBean bean) {
        WXMediaMessage message = new WXMediaMessage();
        if (type == WXMediaMessage.IMediaObject.TYPE_IMAGE) {
            WXImageObject image = new WXImageObject();
            image.setImagePath(bean.getImage());
            message.mediaObject = image;
        } else {
            message.mediaObject = new WXTextObject(bean.getText());
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A transaction string unique per millisecond, which WeChat echoes back in its response so
        // the reply can be matched to this request.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // Any channel other than SHARE_WECHAT_MOMENTS, unknown values included, goes to a chat.
        req.scene = bean.getShareChannel() == SdkConstants.SHARE_WECHAT_MOMENTS
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Config.APP_ID_WX, true);
        // registerApp must be called with the app id before sendReq; it runs on every share
        // because the api object is new each time.
        api.registerApp(Config.APP_ID_WX);
        api.sendReq(req);
    }
}
