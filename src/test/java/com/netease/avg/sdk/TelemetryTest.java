/*
 * Checks that A13LogManager and the engine's log commands produce the expected request bodies at
 * StandInServer's log endpoints, read back per path through LogEndpoints. Each test resets the
 * server and LogEndpoints, points FileUtils.sRootPath at the app's files directory, and zeroes
 * A13LogManager's three timestamp fields and AvgSdkUtils' counters by reflection. It then waits
 * for init to set NTAvg.sAdSdkBean. The instance is registered on EventBus so AdCreditEvent and
 * ServiceStopEvent land in events, which tests poll with timeouts; stop undoes the registration
 * and puts back the root path and the default uncaught handler.
 */
package com.netease.avg.sdk;

import static com.netease.a14.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.example.standin.LogEndpoints;
import com.example.standin.StandInServer;
import com.netease.avg.qv.MainActivity;
import com.netease.avg.sdk.event.AdCreditEvent;
import com.netease.avg.sdk.event.ServiceStopEvent;
import com.netease.avg.sdk.manager.A13LogManager;
import com.netease.avg.sdk.util.FileUtils;
import com.netease.avg.sdk.util.SessionUtil;
import com.netease.avg.sdk.util.UrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The game SDK's telemetry against the stand-in log server: A13LogManager's logs and stored-log
 * uploads, the engine's log commands, and the server-pause check.
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {

    /**
     * Prefix of every log path; received and the request counts prepend it.
     */
    private static final String LOG = "/avg-log-api/";
    /**
     * The request line as the server records it, method then host and path; serverRequests counts
     * exact matches.
     */
    private static final String PAUSE = "GET portal.example/avg-node-api/config/server-pause";

    /**
     * Captured when the test is built, so stop can restore it after the crash test replaces it.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private MainActivity activity;
    private ActivityController<NativePlayGameActivity> game;
    private A13LogManager logs;
    /**
     * sRootPath from before the test, put back in stop.
     */
    private String root;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void startApp() throws Exception {
        StandInServer.reset();
        LogEndpoints.reset();
        root = FileUtils.sRootPath;
        FileUtils.sRootPath = RuntimeEnvironment.getApplication().getFilesDir().getPath() + File.separator;
        logs = A13LogManager.getInstance();
        // Set to 0 so that no send time from an earlier test carries over into this one.
        for (String throttle : new String[]{"mLastLoadingTime", "mLastFrameTime", "mLastReportTime"}) {
            ReflectionHelpers.setField(logs, throttle, 0L);
        }
        // While false, logs are sent; the log-switch test sets it to true to stop most of them.
        A13LogManager.log = false;
        AvgSdkUtils.sLastCheckTime = 0;
        AvgSdkUtils.mFrameNum = 0;
        ReflectionHelpers.setStaticField(AvgSdkUtils.class, "mLoadingNum", 0);
        NTAvg.sAdSdkBean = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Init finishes on another thread, and MainActivity's launch also sends the home game/view
        // log that the first test reads.
        waitFor(() -> NTAvg.sAdSdkBean != null);
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        if (game != null) {
            game.destroy();
        }
        A13LogManager.log = false;
        FileUtils.sRootPath = root;
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Subscribe
    public void onAdCredit(AdCreditEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onServiceStop(ServiceStopEvent event) {
        events.add(event);
    }

    /** Plays the game as the launcher would and opens its screen. */
    private void openGame() {
        // Game 101 is the id that the log tests look for.
        NTAvg.playGame(activity, 101, "星夜来信", null);
        game = Robolectric.buildActivity(NativePlayGameActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }


    /** The bodies the log server received on /avg-log-api/{path}, once there are count of them. */
    private static List<Map<String, Object>> received(String path, int count) throws InterruptedException {
        // Waits until at least count bodies exist and then returns all of them, so extra bodies
        // may be present too.
        waitFor(() -> LogEndpoints.logs(LOG + path).size() >= count);
        return LogEndpoints.logs(LOG + path);
    }

    private static Map<?, ?> first(Map<String, Object> body, String list) {
        // First element of a list field of the body; throws if the field is absent or empty.
        return (Map<?, ?>) ((List<?>) body.get(list)).get(0);
    }

    private static int count(String dir) {
        String[] names = new File(dir).list();
        // A missing folder counts as empty.
        return names == null ? 0 : names.length;
    }

    private static int serverRequests(String request) {
        int n = 0;
        // The server keeps its request lines in its state map under requests.
        for (Object seen : (List<?>) StandInServer.state().get("requests")) {
            n += request.equals(seen) ? 1 : 0;
        }
        return n;
    }

    private static String crash(int gameId, String crashTime, String engineInfo) {
        // Records equal in all three fields are merged into one upload entry, as the crash test
        // shows.
        return "{\"gameId\":" + gameId + ",\"crashTime\":\"" + crashTime + "\",\"engineInfo\":\"" + engineInfo + "\"}";
    }

    private static void save(String dir, int files, String json) {
        for (int i = 0; i < files; i++) {
            // File names run log100, log101 and so on, one per record.
            FileUtils.saveLog(json, "log" + (100 + i), dir);
        }
    }

    @Test
    public void eachLogReachesTheLogServerAsBuilt() throws Exception {
        // The home view was sent at launch with the two listed games.
        Map<String, Object> view = received("game/view", 1).get(0);
        // Numbers in the parsed bodies come back as doubles, hence 101.0.
        assertEquals(101.0, first(view, "gameList").get("id"));
        assertEquals(2, ((List<?>) view.get("gameList")).size());
        assertEquals("page_home", view.get("pageUrl"));

        logs.logPageShow(0, 1, "", A13LogManager.URL_PAGE_GAME_DETAIL, 42);
        Map<String, Object> page = received("page/click", 1).get(0);
        // The page URL is the page constant joined with the id 42, then URL-encoded.
        assertEquals(UrlUtils.encodeUrl(A13LogManager.URL_PAGE_GAME_DETAIL + 42), page.get("pageUrl"));
        assertEquals(42.0, page.get("gameId"));
        assertEquals(NTAvg.sDeviceId, ((Map<?, ?>) page.get("clientInfo")).get("deviceId"));

        logs.logShare(0, 7, 2, 1, 1, "s-1");
        Map<String, Object> share = received("share/log", 1).get(0);
        // Channel 2 goes out as QQfriends, and this log sends the game id as a string.
        assertEquals("QQfriends", share.get("sharingChannel"));
        assertEquals("7", share.get("gameId"));

        logs.gamePlay(activity, 101, "3", "第一章");
        assertEquals("第一章", received("game/101/play", 1).get(0).get("procedureName"));
        logs.frameLog(activity, 102, "4", "第二章", "{\"sceneId\":5,\"sceneName\":\"海边\"}");
        assertEquals("海边", received("game/102/play", 1).get(0).get("sceneName"));

        logs.heartHeat(1, 101, A13LogManager.URL_PAGE_PLAYING, 5000, null, null, 0);
        Map<String, Object> beat = received("heartbeat", 1).get(0);
        assertEquals(5000.0, beat.get("duration"));
        assertEquals(1.0, first(beat, "gameList").get("engineType"));

        logs.openLog(3, 404, "page missing");
        assertEquals("page missing", received("error/android", 1).get(0).get("info"));
        logs.initIndie(9, 1);
        assertEquals(9.0, received("indie/app/init", 1).get(0).get("procedureId"));

        logs.adShowLog(2, "901000001", 1, "tag-1", 1, 0);
        assertEquals("5000001", received("ad/sdk", 1).get(0).get("appId"));
        // An ad show also raises an AdCreditEvent on EventBus, so the poll waits up to 5 s.
        AdCreditEvent credit = (AdCreditEvent) events.poll(5, TimeUnit.SECONDS);
        assertEquals(4, credit.chance);
        assertEquals(10, credit.credit);
    }

    @Test
    public void logSwitchStopsTheReportsAndAnyPageTypeStillReports() throws Exception {
        // A URL that names no known page is still sent, without a pageParam.
        logs.logPageShow(0, 5, "", "http://app.example/home/more", 9);
        Map<String, Object> page = received("page/click", 1).get(0);
        assertEquals(UrlUtils.encodeUrl("http://app.example/home/more"), page.get("pageUrl"));
        assertFalse(page.containsKey("pageParam"));
        // A page is named by the longest prefix that names it.
        assertEquals("首页搜索", A13LogManager.getPageName(A13LogManager.URL_PAGE_SEARCH));
        assertEquals("个人关注推荐", A13LogManager.getPageName(A13LogManager.URL_USER_FOLLOW_RECOM));

        // With log set to true, only the error log still goes out. Waiting for it gives the calls
        // made before it time to be sent, had they been, which makes the emptiness checks
        // meaningful.
        A13LogManager.log = true;
        logs.logPageShow(0, 0, "", "http://app.example/home/more", 0);
        logs.logShare(0, 7, 0, 1, 1, "s-1");
        logs.gamePlay(activity, 101, "3", "第一章");
        logs.heartHeat(1, 101, A13LogManager.URL_PAGE_PLAYING, 5000, null, null, 0);
        logs.openLog(1, 2, "still sent");
        received("error/android", 1);
        // The single page/click body is the one sent before the switch.
        assertEquals(1, LogEndpoints.logs(LOG + "page/click").size());
        assertTrue(LogEndpoints.logs(LOG + "share/log").isEmpty());
        assertTrue(LogEndpoints.logs(LOG + "game/101/play").isEmpty());
        assertTrue(LogEndpoints.logs(LOG + "heartbeat").isEmpty());
    }

    @Test
    public void heartbeatDurationIsClampedAndShortOnesDropped() throws Exception {
        // 300000 ms is clamped to 120000, 20 ms is dropped as too short, and 30 ms is sent, so
        // exactly two beats arrive.
        logs.heartHeat(1, 101, A13LogManager.URL_PAGE_PLAYING, 300000, null, null, 0);
        logs.heartHeat(1, 101, A13LogManager.URL_PAGE_PLAYING, 20, null, null, 0);
        logs.heartHeat(1, 101, A13LogManager.URL_PAGE_PLAYING, 30, null, null, 0);
        Set<Object> durations = new HashSet<>();
        for (Map<String, Object> beat : received("heartbeat", 2)) {
            durations.add(beat.get("duration"));
        }
        assertEquals(new HashSet<Object>(Arrays.asList(120000.0, 30.0)), durations);
    }

    @Test
    public void storedLogsGoUpInCountedBatchesAndSentOnesAreDeleted() throws Exception {
        // 35 loading files give a batch of 31 and 25 frame files a batch of 21, leaving 4 of each
        // once the sent files are deleted.
        save(FileUtils.getLoadingLogPath(), 35, "{\"gameId\":101,\"loadingLocation\":\"scene\"}");
        save(FileUtils.getFrameLogPath(), 25, "{\"gameId\":101,\"frameTime\":16}");
        logs.doLoadingReport();
        logs.doFrameLogReport();
        assertEquals(31, ((List<?>) received("game/exception/loading", 1).get(0).get("loadingInfo")).size());
        assertEquals(21, ((List<?>) received("game/frame", 1).get(0).get("list")).size());
        waitFor(() -> count(FileUtils.getLoadingLogDir()) == 4 && count(FileUtils.getFrameLogDir()) == 4);
    }

    @Test
    public void aFrameLogThatDoesNotParseGoesWithTheSentOnes() throws Exception {
        save(FileUtils.getFrameLogPath(), 3, "{\"gameId\":101,\"frameTime\":16}");
        // log099 holds cut-off JSON; it is left out of the upload but deleted along with the three
        // sent files.
        FileUtils.saveLog("{\"gameId\":", "log099", FileUtils.getFrameLogPath());
        logs.doFrameLogReport();
        assertEquals(3, ((List<?>) received("game/frame", 1).get(0).get("list")).size());
        waitFor(() -> count(FileUtils.getFrameLogDir()) == 0);
    }

    @Test
    public void crashUploadsMergeDuplicatesAndGoAtMostFourAndOnceASecond() throws Exception {
        // Files a and b hold equal records, so the three files upload as two entries.
        FileUtils.saveCrashLog(crash(101, "1700000000000", "engine 2.1"), "a");
        FileUtils.saveCrashLog(crash(101, "1700000000000", "engine 2.1"), "b");
        FileUtils.saveCrashLog(crash(101, "1700000000001", "engine 2.1"), "c");
        logs.doCrashReport();
        // Called again at once; the 300 ms pause below confirms that no second upload follows.
        logs.doCrashReport();
        assertEquals(2, ((List<?>) received("game/exception/crash", 1).get(0).get("crashInfos")).size());
        waitFor(() -> count(FileUtils.getCrashLogDir()) == 0);
        Thread.sleep(300);
        assertEquals(1, LogEndpoints.logs(LOG + "game/exception/crash").size());

        // Waits past one second before the next report is allowed.
        Thread.sleep(1000);
        for (int i = 0; i < 6; i++) {
            // Six records give one upload of four, and two files remain.
            FileUtils.saveCrashInfo(crash(101, "t" + i, "engine 2.1"), "log" + (100 + i));
        }
        logs.doCrashReport();
        assertEquals(4, ((List<?>) received("game/exception/crash", 2).get(1).get("crashInfos")).size());
        waitFor(() -> count(FileUtils.getCrashLogDir()) == 2);

        Thread.sleep(1000);
        // 51 files are all deleted but no new upload arrives, so the total stays at 2.
        save(FileUtils.getCrashLogDir(), 51, crash(101, "1", "engine 2.1"));
        logs.doCrashReport();
        waitFor(() -> count(FileUtils.getCrashLogDir()) == 0);
        Thread.sleep(300);
        assertEquals(2, LogEndpoints.logs(LOG + "game/exception/crash").size());
    }

    @Test
    public void engineLogCommandsStoreTheirRecordsAndSendThemInBatches() throws Exception {
        // Set directly because no game screen is open.
        AvgSdkUtils.mGameId = 101;
        AvgSdkUtils.cpp2SDKWithCmdHandler("avgGamePlayLog", "r1",
                "{\"id\":3,\"name\":\"第一章\",\"param\":{\"sceneId\":5,\"sessionId\":\"s-9\"}}");
        Map<String, Object> play = received("game/101/play", 1).get(0);
        assertEquals("3", play.get("procedureId"));
        assertEquals("s-9", play.get("sessionId"));

        // reportCrash writes one crash file and sends nothing, which the last assertion confirms.
        AvgSdkUtils.cpp2SDKWithCmdHandler("reportCrash", "r2", "engine died");
        assertEquals(1, count(FileUtils.getCrashLogDir()));
        for (int i = 1; i <= 30; i++) {
            if (i <= 20) {
                AvgSdkUtils.cpp2SDKWithCmdHandler("avgGameFrameLog", "f" + i,
                        "{\"frameTime\":" + i + ",\"sceneId\":5,\"sceneName\":\"海边\",\"currentLine\":7}");
            }
            AvgSdkUtils.cpp2SDKWithCmdHandler("reportLoading", "l" + i,
                    "{\"location\":\"scene\",\"info\":\"slow\",\"startTime\":1000,\"endTime\":2000}");
            // Spaces the commands a few milliseconds apart.
            Thread.sleep(3);
        }
        assertEquals(20, count(FileUtils.getFrameLogDir()));
        assertEquals(30, count(FileUtils.getLoadingLogDir()));
        // Only after the main looper advances 2 s do the frame and loading batches go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Map<?, ?> frame = first(received("game/frame", 1).get(0), "list");
        assertEquals(101.0, frame.get("gameId"));
        assertEquals(7.0, frame.get("currentLine"));
        Map<String, Object> loading = received("game/exception/loading", 1).get(0);
        // All 30 loading records go in one batch, and both folders are emptied afterwards.
        assertEquals(30, ((List<?>) loading.get("loadingInfo")).size());
        assertEquals("scene", first(loading, "loadingInfo").get("loadingLocation"));
        waitFor(() -> count(FileUtils.getFrameLogDir()) == 0 && count(FileUtils.getLoadingLogDir()) == 0);
        assertTrue(LogEndpoints.logs(LOG + "game/exception/crash").isEmpty());
    }

    @Test
    public void crashReportsGetTheEngineInfoAndGoUpAfterInit() throws Exception {
        openGame();
        // A no-op default handler keeps the deliberate crash from failing the run. The handler set
        // up by onCreate then writes the crash to a file, as the count of 2 below shows.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> { });
        ((com.netease.avg.qv.Application) RuntimeEnvironment.getApplication()).onCreate();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("game crashed");
        });
        crashing.start();
        crashing.join();
        AvgSdkUtils.mGameId = 101;
        AvgSdkUtils.cpp2SDKWithCmdHandler("reportCrash", "r1", "engine died");
        // The engine info is read from localStorage under ENGINE_INFO_KEY.
        AvgSdkUtils.avgLocalStorageSetItem(SessionUtil.ENGINE_INFO_KEY, "engine 2.1");
        SessionUtil.setLocalStorageCopied(true);
        assertEquals(2, count(FileUtils.getCrashLogDir()));

        // The sweep 6 s after init fills in the engine info and uploads; the engine's own record,
        // which has its engine info, is swept away with the rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        List<?> sent = (List<?>) received("game/exception/crash", 1).get(0).get("crashInfos");
        // Only one entry is sent: the app crash, filled in with engine 2.1 and game 101.
        assertEquals(1, sent.size());
        Map<?, ?> report = (Map<?, ?>) sent.get(0);
        assertEquals("engine 2.1", report.get("engineInfo"));
        assertEquals(101.0, report.get("gameId"));
        assertTrue(String.valueOf(report.get("appErrorInfo")).contains("IllegalStateException: game crashed"));
        waitFor(() -> count(FileUtils.getCrashLogDir()) == 0);
    }

    @Test
    public void unavailableServerIsAskedWhetherItPausedAndTheGameShowsItsNotice() throws Exception {
        openGame();
        // The recommend list fails with 503, while the pause endpoint answers with a notice.
        LogEndpoints.fail("GET /avg-portal-api/third-party/game/recommend", 503);
        LogEndpoints.pause("服务器维护中，10:00 恢复");
        // The list callback and the ServiceStopEvent may arrive in either order, so both are
        // polled and told apart afterwards.
        NTAvg.getGameList(1, 20, list -> events.add(list), false);
        // The listener hears of the failure, and the server is asked whether it paused.
        List<Object> heard = Arrays.asList(events.poll(5, TimeUnit.SECONDS), events.poll(5, TimeUnit.SECONDS));
        // A failed load gives the listener an empty list.
        assertTrue(heard.contains(Arrays.asList()));
        ServiceStopEvent stop = (ServiceStopEvent) heard.get(heard.get(0) instanceof ServiceStopEvent ? 0 : 1);
        assertEquals("服务器维护中，10:00 恢复", stop.data.getNotice());
        // The open game screen shows the notice in a dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("服务器维护中，10:00 恢复", shadowOf(shown).getMessage().toString());

        // At most one check a second, and a running server raises nothing.
        LogEndpoints.pause(null);
        // The heartbeat now fails with 502, and each failure may ask the pause endpoint.
        LogEndpoints.fail("POST " + LOG + "heartbeat", 502);
        // Waits past one second since the first check so the next failure may ask again.
        Thread.sleep(1000);
        logs.heartHeat(1, 101, A13LogManager.URL_PAGE_PLAYING, 5000, null, null, 0);
        waitFor(() -> serverRequests(PAUSE) == 2);
        logs.heartHeat(1, 101, A13LogManager.URL_PAGE_PLAYING, 5000, null, null, 0);
        waitFor(() -> serverRequests("POST app.example" + LOG + "heartbeat") == 2);
        Thread.sleep(300);
        // The second failure within a second asks nothing, and with no pause set, no event is
        // posted.
        assertEquals(2, serverRequests(PAUSE));
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
    }
}
