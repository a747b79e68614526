/*
 * Drives the game pre-download end to end under Robolectric. Each test resets StandInServer, the
 * cache and storage folders and the static singletons, starts MainActivity, then gets the
 * GameDownloadManager through the service MainActivity asked to start. A dynamic-proxy
 * OnDataOperateListener records each onDownloaded call as "name gameId" and answers
 * getGameConfigList with hostGames. Progress is read from three places: the status kept in
 * DBCacheManager, the names in the done folder and the request log StandInServer keeps. tick runs
 * the main looper so finished tasks hand on to the next, while poll does not, which holds the
 * pipeline after its first batch.
 */
package com.netease.avg.sdk;

import static com.netease.a14.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.standin.StandInServer;
import com.netease.avg.qv.MainActivity;
import com.netease.avg.sdk.db.entity.GameConfigBean;
import com.netease.avg.sdk.download.DownLoadService;
import com.netease.avg.sdk.download.GameDownloadManager;
import com.netease.avg.sdk.download.config.DownloadPaths;
import com.netease.avg.sdk.download.storage.model.DownloadInfo;
import com.netease.avg.sdk.listener.OnDataOperateListener;
import com.netease.avg.sdk.manager.DBCacheManager;
import com.netease.avg.sdk.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * The game pre-download: the launcher starts DownLoadService when the SDK asks for it, and its
 * GameDownloadManager fetches a game's total config, configs, scenes and files from the stand-in
 * server into the done folder the engine bridge reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The seven names game 101's files end up under in the done folder, sorted so Arrays.toString
     * matches done(); the music is stored as "bgm.avgmc1" though onDownloaded reports it as
     * "bgm.mp3".
     */
    private static final String[] GAME_101 = {"bg", "bgm.avgmc1", "cg01", "config_101_1", "op", "scene_101_1_1",
            "scene_101_2_1"};

    /**
     * Synchronized because onDownloaded may arrive off the test thread while waitFor reads the
     * size.
     */
    private final List<String> downloaded = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Handed back for every getGameConfigList call; tests fill it before resumeAllGames to give
     * the host's list of games and its order.
     */
    private final List<GameConfigBean> hostGames = new ArrayList<>();
    private MainActivity main;
    private ServiceController<DownLoadService> serviceController;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void startApp() {
        StandInServer.reset();
        FileUtils.deleteRecursive(new File(FileUtils.getCacheDir()));
        FileUtils.deleteRecursive(new File(FileUtils.getStorageRoot() + "/other"));
        // Nulling these statics makes DBCacheManager and DownLoadService build fresh instances, so
        // no game status or manager carries over from an earlier test; service() asserts the
        // manager is null.
        ReflectionHelpers.setStaticField(DBCacheManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DownLoadService.class, "downloadManager", null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NTAvg.setOnDataOperateListener((OnDataOperateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{OnDataOperateListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onDownloaded")) {
                        downloaded.add(args[0] + " " + args[1]);
                    }
                    // Every other listener method gets null back, so only the two methods above
                    // have any effect.
                    return method.getName().equals("getGameConfigList") ? hostGames : null;
                }));
    }

    @After
    public void stopPlaying() {
        // IS_PLAYING is static, so it is cleared here; otherwise later tests would keep dropping
        // finished files.
        NTAvg.IS_PLAYING = false;
        NTAvg.setOnDataOperateListener(null);
    }

    /** Asks for the manager as the SDK does; the launcher starts the service that makes it. */
    private GameDownloadManager service() {
        // The manager exists only once the service runs: the intent MainActivity queued is popped,
        // checked to target DownLoadService, and create plus startCommand build the manager from
        // it.
        assertNull(DownLoadService.getDownloadManager());
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), started.getComponent().getClassName());
        serviceController = Robolectric.buildService(DownLoadService.class, started).create().startCommand(0, 1);
        return DownLoadService.getDownloadManager();
    }

    private static int status(long gameId) {
        GameConfigBean bean = DBCacheManager.getInstance().getGameConfigBean(gameId);
        // 0 when no bean is stored for the game yet. In these tests 2 follows a finished download
        // and 7 a game put back to waiting.
        return bean == null ? 0 : bean.getStatus();
    }

    private static String done() {
        String[] names = new File(DownloadPaths.getDonePath()).list();
        // The TreeSet sorts the names so the result does not depend on listing order; a missing
        // folder lists as null and gives "[]".
        return String.valueOf(new TreeSet<>(names == null ? Collections.<String>emptyList() : Arrays.asList(names)));
    }

    private static long requests(String part) {
        // Counts logged requests whose text contains part; "/101/" matches every request for game
        // 101.
        return ((List<?>) StandInServer.state().get("requests")).stream().filter(r -> String.valueOf(r).contains(part)).count();
    }

    /** Runs the main looper's next 50 ms, where finished tasks hand on to the next ones. */
    private static boolean tick() {
        // Advances the paused main looper 50 ms and runs what falls due; it returns true so it can
        // lead a && chain inside waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    /** Waits without running the main looper, so no finished task hands on. */
    private static void poll(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s; the trailing 300 ms lets in-flight writes land
        // whether or not the condition was met.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
    }

    @Test
    public void aGameDownloadsEachFileOnceAndIsDone() throws Exception {
        GameDownloadManager manager = service();
        manager.startGameDownload(101, 1, "第一个游戏", "", 0, null);
        // Both conditions are needed: status 2 alone could be seen before the last onDownloaded
        // call arrives.
        waitFor(() -> tick() && status(101) == 2 && downloaded.size() == 7);
        assertEquals(Arrays.toString(GAME_101), done());
        assertTrue(downloaded.contains("bgm.mp3 101") && downloaded.contains("config_101_1 101"));
        assertEquals(7, DBCacheManager.getInstance().getGameConfigBean(101).getTotalNum());

        boolean[] finished = new boolean[1];
        // Asking again for a game that is done still calls the finished callback.
        manager.startGameDownload(101, 1, "第一个游戏", "", 0, () -> finished[0] = true);
        waitFor(() -> tick() && finished[0]);
        Thread.sleep(300);
        // 8 = the seven downloaded files plus one total-config request; the second run adds none,
        // since the total config is cached and every file is already done.
        assertEquals(8, requests("/101/"));
        assertEquals(7, downloaded.size());
    }

    @Test
    public void fiveFilesDownloadAtOnceAndEachFinishedOneStartsTheNext() throws Exception {
        service().startGameDownload(101, 1, "第一个游戏", "", 0, null);
        // Six requests = the total config plus the five files that start at once; without the main
        // looper running none hands on, so bg and cg01 stay unfetched and no onDownloaded arrives.
        poll(() -> requests("/101/") == 6);
        assertEquals("[bgm.avgmc1, config_101_1, op, scene_101_1_1, scene_101_2_1]", done());
        assertEquals(0, downloaded.size());
        waitFor(() -> tick() && downloaded.size() == 7);
        assertEquals(Arrays.toString(GAME_101), done());
    }

    @Test
    public void whileAGamePlaysFinishedFilesAreDropped() throws Exception {
        NTAvg.IS_PLAYING = true;
        service().startGameDownload(101, 1, "第一个游戏", "", 0, null);
        poll(() -> requests("/101/") == 6);
        // While IS_PLAYING is set the fetched files never reach the done folder and the game stays
        // at status 1.
        assertEquals("[]", done());
        assertEquals(1, status(101));

        // Closing the service puts the game back to waiting and stops its downloads.
        serviceController.destroy();
        // Destroying the service sets the game to 7 and clears the manager, so the next service()
        // call can start over.
        assertEquals(7, status(101));
        assertNull(DownLoadService.getDownloadManager());
    }

    @Test
    public void theTotalConfigIsCachedUntilClearedAndAMissingGameFinishes() throws Exception {
        GameDownloadManager manager = service();
        boolean[] finished = new boolean[3];
        manager.startGameDownload(101, 1, "第一个游戏", "", 0, () -> finished[0] = true);
        waitFor(() -> tick() && finished[0] && downloaded.size() == 7);
        manager.startGameDownload(101, 1, "第一个游戏", "", 0, () -> finished[1] = true);
        waitFor(() -> tick() && finished[1]);
        // Two runs of game 101 fetched the total config only once; passing 1 as the fifth argument
        // below makes the manager fetch it again.
        assertEquals(1, requests("/game/101/config/total"));
        manager.startGameDownload(101, 1, "第一个游戏", "", 1, null);
        waitFor(() -> tick() && requests("/game/101/config/total") == 2);

        // Game 999 is not one the server knows; the finished callback still fires and its status
        // ends at 1.
        manager.startGameDownload(999, 1, "没有的游戏", "", 0, () -> finished[2] = true);
        waitFor(() -> tick() && finished[2]);
        assertEquals(1, status(999));
    }

    @Test
    public void startingAnotherGameQueuesTheActiveOneAndRemovingAGameStartsTheNext() throws Exception {
        GameDownloadManager manager = service();
        manager.startGameDownload(101, 1, "第一个游戏", "", 0, null);
        waitFor(() -> tick() && !downloaded.isEmpty());
        // Starting game 102 while 101 is active sets 101 to waiting at once, before 102 has
        // fetched anything.
        manager.startGameDownload(102, 1, "第二个游戏", "", 0, null);
        assertEquals(7, status(101));
        waitFor(() -> tick() && status(102) == 2);

        // Once 102 is reset to 4, the waiting game 101 is resumed and finishes.
        manager.resetGameStatus(102, 4, null, 0);
        assertEquals(4, status(102));
        waitFor(() -> tick() && status(101) == 2);

        // The host's list: the first unfinished game becomes active, the next waits.
        GameConfigBean third = new GameConfigBean();
        third.setGameId(103);
        third.setGameVersion(1);
        GameConfigBean second = new GameConfigBean();
        second.setGameId(102);
        second.setGameVersion(1);
        // Order matters: 103 comes first, so it becomes active and 102 is set to waiting.
        hostGames.addAll(Arrays.asList(third, second));
        manager.resumeAllGames(null);
        assertEquals(7, status(102));
        waitFor(() -> tick() && status(103) == 2);
        // Emptying the done folder leaves 102 with files to fetch, so startFirstPendingGame sets
        // it going (status 1).
        FileUtils.deleteRecursive(new File(DownloadPaths.getDonePath()));
        manager.startFirstPendingGame(null);
        poll(() -> status(102) == 1);

        // Pausing the active game keeps a pool for the tasks started after it.
        manager.resumeActiveGame();
        assertEquals(7, status(102));
        DownloadInfo info = new DownloadInfo();
        info.setGameId("103");
        info.setFileName("extra.png");
        // Game 103's bg file saved under the new name extra.png, which done() then lists.
        info.setUrl("https://portal.example/fp/file/103/bg.png");
        info.setFilePath(DownloadPaths.getDonePath() + "/extra.png");
        manager.startTask(info);
        waitFor(() -> tick() && done().contains("extra"));
    }
}
