/*
 * Drives NetZipRequest uploads of a small fixed zip from the Robolectric cache dir to
 * StandInServer, then checks both sides: what the server recorded under "crashUploads" and the
 * per-path upload state CrashReportManager keeps. Each test starts from a reset server with
 * uploads enabled, the filter off and the switch off. It then flips the ConfigManager and
 * SwitchManager singletons to see which combinations hold a zip back. A taken upload deletes the
 * local file, while a held or refused one keeps it.
 */
package com.netease.androidcrashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.example.standin.StandInServer;
import com.netease.androidcrashhandler.config.ConfigManager;
import com.netease.androidcrashhandler.report.CrashReportManager;
import com.netease.androidcrashhandler.request.NetZipRequest;
import com.netease.androidcrashhandler.switches.SwitchManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The crash zip upload (NetZipRequest through the crash handler's dispatcher) against the stand-in
 * server's POST /crash/zip.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashZipUploadTest {

    /**
     * Fixed content written into every zip file; the first test compares its length and MD5 with
     * what the server received.
     */
    private static final byte[] ZIP = {'P', 'K', 3, 4, 0, (byte) 0xff, '\r', '\n', '-', '-', 9};

    @BeforeClass
    public static void startServer() {
        // Started once for the class; the per-test reset clears whatever earlier tests left on the
        // server.
        StandInServer.start();
    }

    @Before
    public void uploadToTheServer() {
        StandInServer.reset();
        // The host of this URL is what the server reports back as "host" in the first test.
        ConfigManager.getInstance().setUploadUrl("https://sdk.example/crash/zip");
        ConfigManager.getInstance().setUploadEnabled(true);
        ConfigManager.getInstance().setFilterEnabled(false);
        SwitchManager.getInstance().setSwitchOn(false);
    }

    private static File zip(String name) throws Exception {
        // Each case uses its own file name, so a zip kept by one case is not overwritten or
        // counted by another.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(zip.toPath(), ZIP);
        return zip;
    }

    private static NetZipRequest request(File zip, JSONObject params, CountDownLatch heard) {
        NetZipRequest request = new NetZipRequest();
        request.setZipFileName(zip.getPath());
        request.setParams(params);
        // The callback ignores code and info; it only releases the latch so upload() can stop
        // waiting.
        request.setCallback((code, info) -> heard.countDown());
        return request;
    }

    /** Sends the zip, waits for the callback and the upload state, and answers that state. */
    private static Boolean upload(File zip, JSONObject params) throws Exception {
        CountDownLatch heard = new CountDownLatch(1);
        // The test expects send() to answer 1 as soon as the request is handed off, before any
        // network result.
        assertEquals(1, request(zip, params, heard).send().intValue());
        assertTrue(heard.await(10, TimeUnit.SECONDS));
        // The state can still be null when the callback has fired, so this polls up to 100 times
        // at 50 ms each, about five seconds. After that it answers whatever is there, null
        // included.
        for (int i = 0; i < 100 && CrashReportManager.getInstance().getZipUploadState(zip.getPath()) == null; i++) {
            Thread.sleep(50);
        }
        return CrashReportManager.getInstance().getZipUploadState(zip.getPath());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> uploads() {
        return (List<Map<String, Object>>) StandInServer.state().get("crashUploads");
    }

    @Test
    public void crashZipGoesUpAsAFormAndIsDeletedOnceTaken() throws Exception {
        File zip = zip("crash.zip");
        // A crash time one minute in the past; the server is expected to see the elapsed time, not
        // this absolute value.
        long crashTime = System.currentTimeMillis() - 60000;

        assertTrue(upload(zip, new JSONObject().put("appkey", "avg").put("crash_time", String.valueOf(crashTime))));

        Map<String, Object> upload = uploads().get(0);
        Map<String, String> fields = (Map<String, String>) upload.get("fields");
        assertEquals("sdk.example", upload.get("host"));
        assertEquals("avg", fields.get("appkey"));
        // Example: crashTime is now minus 60000, so the field reads 60000 plus the time the upload
        // took. The upper bound of 120000 allows up to a minute for that.
        long sinceCrash = Long.parseLong(fields.get("crash_time"));
        assertTrue(sinceCrash >= 60000 && sinceCrash < 120000);
        // BigInteger with signum 1 reads the digest as a positive number, and %032x pads to 32 hex
        // digits, so a digest starting with zero bytes still matches.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(ZIP))),
                fields.get("zip_md5"));
        assertEquals(zip.getPath(), upload.get("fileName"));
        assertEquals(ZIP.length, ((Number) upload.get("size")).intValue());
        // Only a taken upload deletes the file; the other tests check that held or refused zips
        // stay on disk.
        assertFalse(zip.exists());
    }

    @Test
    public void uploadGoesOnlyWhenEnabledAndNotHeldBySwitchAndFilter() throws Exception {
        List<File> held = new ArrayList<>();
        ConfigManager.getInstance().setUploadEnabled(false);
        held.add(zip("disabled.zip"));
        // Upload disabled: the request is sent without waiting on its latch, since a held zip gets
        // no upload and the test only checks the file afterwards.
        request(held.get(0), new JSONObject().put("appkey", "avg"), new CountDownLatch(1)).send();
        ConfigManager.getInstance().setUploadEnabled(true);
        // Switch and filter both on must hold the zip as well.
        SwitchManager.getInstance().setSwitchOn(true);
        ConfigManager.getInstance().setFilterEnabled(true);
        held.add(zip("filtered.zip"));
        request(held.get(1), new JSONObject().put("appkey", "avg"), new CountDownLatch(1)).send();

        // From here each case has only one of switch or filter on, and both of those must upload.
        ConfigManager.getInstance().setFilterEnabled(false);
        File switchOn = zip("switch-on.zip");
        assertTrue(upload(switchOn, new JSONObject().put("appkey", "avg")));
        SwitchManager.getInstance().setSwitchOn(false);
        ConfigManager.getInstance().setFilterEnabled(true);
        File filterOn = zip("filter-on.zip");
        assertTrue(upload(filterOn, new JSONObject().put("appkey", "avg")));

        // Exactly two uploads, in this order, show the two held zips never went up.
        assertEquals(2, uploads().size());
        assertEquals(switchOn.getPath(), uploads().get(0).get("fileName"));
        assertEquals(filterOn.getPath(), uploads().get(1).get("fileName"));
        for (File zip : held) {
            assertTrue(zip.exists());
        }
    }

    @Test
    public void refusedUploadIsStillReportedAndKeepsTheZip() throws Exception {
        // Without params no zip_md5 goes up, and the server refuses the zip (400).
        File zip = zip("no-params.zip");
        Boolean state = upload(zip, new JSONObject());
        // Non-null means the refusal was still recorded by CrashReportManager; false marks it as
        // failed.
        assertNotNull(state);
        assertFalse(state);
        assertTrue(zip.exists());
        assertTrue(uploads().isEmpty());
    }
}
