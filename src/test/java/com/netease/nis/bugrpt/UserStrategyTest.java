/*
 * Builds UserStrategy objects on Robolectric's application context and reads back what a crash
 * report would carry. One test checks values passing through or derived; the other checks length
 * limits, dropped params and the track log's entry cap.
 */
package com.netease.nis.bugrpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.nis.bugrpt.user.UserStrategy;
import com.netease.nis.bugrpt.util.ReportConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The crash report strategy the host fills in: its settings, track log, own params and hooks.
 */
@RunWith(RobolectricTestRunner.class)
public class UserStrategyTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fills a char array of the given length, all '\0', then swaps every '\0' for c: repeat('u',
     * 3) gives uuu.
     */
    private static String repeat(char c, int times) {
        return new String(new char[times]).replace('\0', c);
    }

    @Test
    public void strategyCarriesTheHostsSettingsToTheReport() throws Exception {
        UserStrategy strategy = new UserStrategy(context);
        strategy.setChannel("uc_9game");
        strategy.setUserId("10001");
        strategy.setUserTag("vip");
        // A second tag is appended after a space rather than replacing the first.
        strategy.setUserTag("beta");
        // Given 5, the shared ReportConfig instance holds 5000, so the delay is kept as 5 × 1000.
        strategy.setDelayTime(5);
        // The suffix is joined to the package's version name with an underscore, giving
        // 1.2.1_beta.
        strategy.setVersionSuffix("beta");
        strategy.appendTrackLog("opened game\n\nsaved slot 2");
        strategy.addUserDefinedParam("game_id", "101");
        List<Object> heard = new ArrayList<>();
        strategy.setUserUncaughtExceptionCallback((thread, ex) -> heard.add(ex));
        strategy.setNdkCrashCallback(heard::add);

        assertEquals("uc_9game", strategy.getChannel());
        assertEquals("10001", strategy.getUserId());
        assertEquals("vip beta", strategy.getUserTag());
        assertEquals(5000, ReportConfig.getInstance().delayTime);
        assertEquals("1.2.1_beta", strategy.getAppVersion(context));
        assertEquals("com.netease.avg.qv", strategy.getAppID(context));
        String[] track = strategy.getTrackLog().split("\n");
        assertEquals(2, track.length);
        assertTrue(track[1].endsWith(" I bugrpt:saved slot 2"));
        assertEquals("{\"game_id\":\"101\"}", strategy.getUserDefineParam().toString());

        Throwable crash = new IllegalStateException("crash");
        // Each deal call forwards to the hook set above, so the list holds the Throwable, then the
        // signal text.
        strategy.dealUserUncaughtExceptionCallback(Thread.currentThread(), crash);
        strategy.dealNdkCrashCallback("signal 11");
        assertSame(crash, heard.get(0));
        assertEquals("signal 11", heard.get(1));
    }

    @Test
    public void stringsAndTrackLogAreCutToTheirLimitsAndBadParamsDropped() {
        UserStrategy strategy = new UserStrategy(context);
        strategy.setUserId(repeat('u', 70));
        strategy.setScene(repeat('s', 60));
        strategy.setUserTag(repeat('a', 40));
        strategy.setUserTag(repeat('b', 20));
        strategy.appendTrackLog(repeat('t', 250));
        strategy.addUserDefinedParam(repeat('k', 51), "too long a key");
        strategy.addUserDefinedParam("bad key", "space in key");
        strategy.addUserDefinedParam("long_value", repeat('v', 250));
        strategy.setAppId("app-1");

        assertEquals(repeat('u', 64), strategy.getUserId());
        assertEquals(repeat('s', 48), strategy.getScene());
        // Tags share a 48-character budget: 40 a's, one space, then only 7 b's fit (40 + 1 + 7 =
        // 48).
        assertEquals(repeat('a', 40) + " " + repeat('b', 7), strategy.getUserTag());
        assertTrue(strategy.getTrackLog().endsWith(":" + repeat('t', 200) + "\n"));
        JSONObject params = strategy.getUserDefineParam();
        // The 51-character key and the key with a space are dropped; the 250-character value is
        // kept but cut to 200.
        assertEquals(1, params.length());
        assertEquals(repeat('v', 200), params.optString("long_value"));
        // setAppId replaces the package name; with no suffix set the version is the bare 1.2.1.
        assertEquals("app-1", strategy.getAppID(context));
        assertEquals("1.2.1", strategy.getAppVersion(context));

        // The track log keeps only the newest entries; the limit can only go down.
        strategy.setBreadcrumbCount(2);
        // Raising the count after lowering it has no effect, so only the two newest entries remain
        // and the long entry is gone.
        strategy.setBreadcrumbCount(900);
        strategy.appendTrackLog("one\ntwo");
        String[] track = strategy.getTrackLog().split("\n");
        assertEquals(2, track.length);
        assertTrue(track[0].endsWith(":one") && track[1].endsWith(":two"));
        // A count of 0 keeps no entries, so the log reads empty.
        strategy.setBreadcrumbCount(0);
        strategy.appendTrackLog("three");
        assertEquals("", strategy.getTrackLog());
    }
}
