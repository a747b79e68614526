/*
 * Runs a set of small helpers on Robolectric's Android runtime, with a local server started once
 * for the class. The download helper turns FileDownloader's asynchronous listener into a list of
 * progress percentages followed by the success flag, and blocks on a latch until that flag
 * arrives. The other tests drive device id lookup, the log relay, prefs shared between AvgPrefs
 * and TextInfoUtil, AES hex round trips, endpoint constants, ShareParams, the captcha singleton
 * and a registered FileProvider.
 */
package com.netease.avg.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;

import com.example.standin.StandInServer;
import com.netease.a14.util.TextInfoUtil;
import com.netease.avg.sdk.NTAvg;
import com.netease.avg.sdk.download.config.DownloadPaths;
import com.netease.nis.captcha.CaptchaManager2;
import com.netease.nis.quick_pass_libary.utils.urs.AesUtils;
import com.netease.nis.quick_pass_libary.utils.urs.ApiEndpoint;
import com.netease.ntsharesdk.ShareParams;
import com.netease.ntunisdk.Sdkuc_9game;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The small library calls: the file downloader, device ids, the SDK log relay, the shared prefs,
 * AES, the quick-pass endpoints, share params, the captcha manager and the file provider.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test, since both downloads in this class fetch from the server it
     * starts.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** Downloads url and waits for onComplete: the percentages heard, then the result. */
    private static List<Object> download(String url) throws InterruptedException {
        // Listener callbacks may arrive off the test thread, so the list is concurrent;
        // percentages go in as Integers and the last entry is the Boolean result.
        List<Object> heard = new CopyOnWriteArrayList<>();
        // Only onComplete releases the latch, so a download that reports progress but never
        // finishes fails the 20-second wait instead of hanging.
        CountDownLatch done = new CountDownLatch(1);
        new FileDownloader(url, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(int percent) {
                heard.add(percent);
            }

            @Override
            public void onComplete(boolean success) {
                heard.add(success);
                done.countDown();
            }
        }).start();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return heard;
    }

    @Test
    public void fileDownloaderFetchesIntoTheAppFoldersUnderTheDownloadRoot() throws Exception {
        // Deleting any earlier copy first means the contents read below can only come from this
        // download.
        File done = new File(DownloadPaths.sRootDir + "/app/filedone/recommend");
        done.delete();

        List<Object> heard = download("https://portal.example/avg-portal-api/third-party/game/recommend?isProd=0");
        // The second-to-last entry is the final percentage, 100, heard just before the true
        // result.
        assertEquals(100, heard.get(heard.size() - 2));
        assertEquals(true, heard.get(heard.size() - 1));
        assertTrue(new String(Files.readAllBytes(done.toPath()), StandardCharsets.UTF_8).contains("星夜来信"));

        // A file the server does not have fails all three attempts and lands nowhere.
        assertEquals(false, download("https://portal.example/files/missing.bin").get(0));
        // With the failed result first in the list, no percentage came before it, and no file is
        // left under the app folders.
        assertFalse(new File(DownloadPaths.sRootDir + "/app/filedone/missing.bin").exists());
    }

    @Test
    public void deviceIdsComeThroughTheUniSdkAndLogLinesReachTheHost() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        new Sdkuc_9game(activity);
        // udid and imei are static fields that outlive a single test, so both are overwritten
        // before the getters are checked.
        DeviceIds.udid = "";
        DeviceIds.imei = "";
        assertEquals("a1b2c3d4e5f60718", DeviceIds.getUdid());
        // Without READ_PHONE_STATE the IMEI lookup returns the literal fail; once the permission
        // is granted and the telephony shadow holds an id, that id comes back.
        assertEquals("fail", DeviceIds.getImei(activity));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("860000000000001", DeviceIds.getImei(activity));

        List<String> lines = new ArrayList<>();
        // Each relayed line is recorded as tag then message, so the expected entry shows the
        // NT_AVG_SDK tag in front.
        NTAvg.setLogListener((tag, message) -> lines.add(tag + " " + message));
        NtLog.info("game 101 opened");
        NtLog.error("engine lost");
        // Only the info line reaches the listener; the error call adds nothing.
        assertEquals(1, lines.size());
        assertEquals("NT_AVG_SDK game 101 opened", lines.get(0));
    }

    @Test
    public void prefsCryptoEndpointsShareParamsCaptchaAndFileProvider() throws Exception {
        // Both are initialised with the same application, and each value set through one class is
        // read back through the other.
        AvgPrefs.init(app);
        TextInfoUtil.init(app);
        AvgPrefs.setRoleId("role-7");
        AvgPrefs.setHostId(3);
        AvgPrefs.setGameId(101);
        TextInfoUtil.setNetType(2);
        assertEquals("role-7", TextInfoUtil.getRoleId());
        assertEquals(3, TextInfoUtil.getHostId());
        assertEquals(101, TextInfoUtil.getGAME_ID());
        assertEquals(2, AvgPrefs.getNetType());

        // The JDK cipher decrypts what encryptAes produced with the same hex key, so encryptAes is
        // expected to return the hex of AES/ECB/PKCS5Padding ciphertext.
        String key = "000102030405060708090a0b0c0d0e0f";
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AesUtils.hexToBytes(key), "AES"));
        assertEquals("13800000000", new String(cipher.doFinal(AesUtils.hexToBytes(AesUtils.encryptAes("13800000000", key)))));
        // Each hex pair becomes one signed byte: 0a is 10, and ff, 255 unsigned, is -1.
        assertArrayEquals(new byte[]{10, -1}, AesUtils.hexToBytes("0aff"));

        assertEquals("https://access-log.example/customers/access", ApiEndpoint.LOG.getUrl());
        assertEquals("https://login.example/yd/login/client/preCheck.do", ApiEndpoint.PRE_DATA.toString());
        assertTrue(String.valueOf(ApiEndpoint.DEVICE_INFO_MAP.get("DeviceInfo")).contains(";platform=android;"));

        ShareParams share = new ShareParams();
        share.put("img_url", "https://portal.example/cover/101.png");
        share.setUrl("https://portal.example/game/101");
        // A key never set reads as an empty string, yet url reads as null below although setUrl
        // was called, so setUrl does not store under the url key.
        assertEquals("", share.get("title"));
        // hasImage follows img_url: true while it holds a link, false once it is set to null.
        assertTrue(share.hasImage());
        share.put("img_url", null);
        assertFalse(share.hasImage());
        assertNull(share.get("url"));

        CaptchaManager2 captcha = CaptchaManager2.getInstance(app);
        assertSame(captcha, CaptchaManager2.getInstance(app));
        assertEquals("mobile.v2.11.4.html", captcha.getHtmlFileName());

        String authority = "com.netease.avg.qv.fileprovider";
        Robolectric.setupContentProvider(VersionFileProvider.class);
        File shared = new File(app.getFilesDir(), "share/101.txt");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), "星夜来信".getBytes(StandardCharsets.UTF_8));
        Uri uri = FileProvider.getUriForFile(app, authority, shared);
        // The files segment is the name the provider's paths give to getFilesDir, followed by the
        // path relative to that dir.
        assertEquals("content://" + authority + "/files/share/101.txt", uri.toString());
        Cursor file = app.getContentResolver().query(uri, null, null, null, null);
        assertTrue(file.moveToFirst());
        assertEquals("101.txt", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // The four characters written as UTF-8 take three bytes each, so the reported size is 12.
        assertEquals(12, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        file.close();
        try {
            // The cache dir is not among the provider's paths, so getUriForFile throws
            // IllegalArgumentException.
            FileProvider.getUriForFile(app, authority, new File(app.getCacheDir(), "outside.txt"));
            fail("a file outside the provider's paths has no URI");
        } catch (IllegalArgumentException expected) {
        }
    }
}
