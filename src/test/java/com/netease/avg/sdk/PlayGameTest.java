/*
 * Plays games as the launcher starts them and sends the engine's commands straight to
 * AvgSdkUtils.cpp2SDKWithCmdHandler, checking the replies the SDK puts into AVGHelper.sReplies,
 * the files in the done folder and the requests StandInServer logs. play() taps a row of
 * MainActivity's game list and builds NativePlayGameActivity from the intent it started; each
 * screen is kept in screens so closeScreens can destroy any left open. Replies arrive
 * asynchronously, so reply() scans sReplies inside waitFor until one matching the callback name
 * and request id appears. http() wraps an avgHttpHandler request with a 1000 ms timeout; code()
 * and body() read its state code and parsed response.
 */
package com.netease.avg.sdk;

import static com.netease.a14.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.standin.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.a14.activity.A13SdkFragmentActivity;
import com.netease.a14.activity.LoginMainActivity;
import com.netease.avg.qv.MainActivity;
import com.netease.avg.qv.R;
import com.netease.avg.sdk.download.config.DownloadPaths;
import com.netease.avg.sdk.listener.OnGamePlayListener;
import com.netease.avg.sdk.manager.A13LogManager;
import com.netease.avg.sdk.util.FileUtils;
import com.netease.avg.sdk.util.SessionUtil;
import com.netease.avg.sdk.util.UrlUtils;

import org.cocos2dx.lib.AVGHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Playing a game as the launcher's game list starts it, and the engine's commands as the engine
 * sends them (AvgSdkUtils.cpp2SDKWithCmdHandler) while the game screen is up, against the stand-in
 * server; the engine stand-in keeps the SDK's replies.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGameTest {

    /**
     * Base of game 101's portal API; FILES is the base of its file downloads.
     */
    private static final String GAME = "https://portal.example/avg-portal-api/game/101/";
    private static final String FILES = "https://portal.example/fp/file/101/";

    private final List<String> played = new ArrayList<>();
    private final List<ActivityController<NativePlayGameActivity>> screens = new ArrayList<>();
    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void startApp() throws Exception {
        StandInServer.reset();
        // sReplies is static and request ids such as "g1" repeat across tests, so it is cleared
        // before reply() can match anything.
        AVGHelper.sReplies.clear();
        FileUtils.deleteRecursive(new File(FileUtils.getCacheDir()));
        NTAvg.sAdSdkBean = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout games = main.findViewById(R.id.game_list);
        // Waits for both the ad config and the launcher's rows, since play() clicks a row.
        waitFor(() -> NTAvg.sAdSdkBean != null && games.getChildCount() > 0);
        NTAvg.setOnGamePlayListener(new OnGamePlayListener() {
            @Override
            public void onPlayStart(int gameId) {
                played.add("start " + gameId);
            }

            @Override
            public void onPlayEnd(int gameId) {
                played.add("end " + gameId);
            }
        });
    }

    /** Closes the game screens a test left open, so none stays subscribed to the engine's events. */
    @After
    public void closeScreens() {
        for (ActivityController<NativePlayGameActivity> screen : screens) {
            // Tests may have destroyed a screen already; destroying it twice is avoided.
            if (!screen.get().isDestroyed()) {
                screen.destroy();
            }
        }
    }


    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the game in this row of the launcher's list and opens the game screen it starts. */
    private ActivityController<NativePlayGameActivity> play(int row) {
        ((LinearLayout) main.findViewById(R.id.game_list)).getChildAt(row).performClick();
        // getNextStartedActivity pops the intent the click started; setup takes the screen through
        // create, start and resume.
        screens.add(Robolectric.buildActivity(NativePlayGameActivity.class, shadowOf(main).getNextStartedActivity()).setup());
        return screens.get(screens.size() - 1);
    }

    private static void engine(String command, String requestId, String params) {
        AvgSdkUtils.cpp2SDKWithCmdHandler(command, requestId, params);
    }

    /** The reply of this name to the request, waiting for it while the main looper runs. */
    private static JsonObject reply(String name, String requestId) throws InterruptedException {
        JsonObject[] found = new JsonObject[1];
        waitFor(() -> {
            // The scan holds sReplies' lock; the first reply matching both name and request id
            // wins, and its params text is parsed as the reply object.
            synchronized (AVGHelper.sReplies) {
                for (AVGHelper.Reply reply : AVGHelper.sReplies) {
                    if (reply.callBackName.equals(name) && requestId.equals(reply.requestId)) {
                        found[0] = json(reply.params).getAsJsonObject();
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private static JsonElement json(String text) {
        return new JsonParser().parse(text);
    }

    /** An engine HTTP request (avgHttpHandler) and its reply. */
    private static JsonObject http(String requestId, String method, String url, String params) throws Exception {
        JsonObject param = new JsonObject();
        param.addProperty("url", url);
        param.addProperty("method", method);
        // If the SDK does not answer within this time the reply carries code -1, as the last test
        // shows.
        param.addProperty("timeout", 1000);
        param.addProperty("params", params);
        engine("avgHttpHandler", requestId, param.toString());
        return reply("avgHttpHandler", requestId);
    }

    private static int code(JsonObject reply) {
        return reply.getAsJsonObject("state").get("code").getAsInt();
    }

    /** The reply's response, which is the server's JSON as text, read as JSON. */
    private static JsonObject body(JsonObject reply) {
        return json(reply.get("response").getAsString()).getAsJsonObject();
    }

    private static List<?> requests() {
        // A copy, so requests made later do not change a count already taken.
        return new ArrayList<>((List<?>) StandInServer.state().get("requests"));
    }

    private static String text(ActivityController<NativePlayGameActivity> game) {
        // The content view's first child is the game view, whose first child is the status
        // TextView.
        ViewGroup gameView = (ViewGroup) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) gameView.getChildAt(0)).getText().toString();
    }

    private static void swipe(NativePlayGameActivity game, float fromX, float toX) {
        // A down at x fromX and an up 10 ms later at toX, both at y 100, make one horizontal
        // swipe.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void aTappedGamePlaysOnTheGameScreenAndClosingItEndsThePlay() throws Exception {
        ActivityController<NativePlayGameActivity> game = play(0);
        assertEquals("[start 101]", played.toString());
        assertTrue(NTAvg.IS_PLAYING);
        assertEquals(101, SessionUtil.getGameId());
        // The status text reads as loading until the engine reports the game loaded.
        assertEquals("游戏 101 加载中", text(game));
        engine("avgGameFrameLog", "f1", "{\"frameTime\":16,\"sceneId\":1,\"sceneName\":\"s1\",\"currentLine\":3}");
        engine("reportLoading", "l1", "{\"location\":\"scene1\",\"startTime\":1000,\"endTime\":2000}");
        // Uploads go at most once a second; another test's screen may just have sent its logs.
        ReflectionHelpers.setField(A13LogManager.getInstance(), "mLastFrameTime", 0L);
        ReflectionHelpers.setField(A13LogManager.getInstance(), "mLastLoadingTime", 0L);

        // avgExitGame only finishes the screen; onPlayEnd and the IS_PLAYING reset follow its
        // destroy.
        engine("avgExitGame", "x1", "");
        assertTrue(game.get().isFinishing());
        game.destroy();
        assertEquals("[start 101, end 101]", played.toString());
        assertFalse(NTAvg.IS_PLAYING);
        // Logged requests read as "METHOD host/path"; both engine logs must have been uploaded.
        waitFor(() -> requests().contains("POST app.example/avg-log-api/game/frame")
                && requests().contains("POST app.example/avg-log-api/game/exception/loading"));

        // The next game gets its own download pool once the last one has stopped.
        waitFor(() -> ReflectionHelpers.getStaticField(AvgSdkUtils.class, "pool") == null);
        play(1);
        // Game 102's file is saved in the done folder as "bg", and its content shows it came from
        // game 102.
        JsonObject file = http("f2", "GET", "https://portal.example/fp/file/102/bg.png", "");
        assertEquals("bg", file.get("path").getAsString());
        assertEquals("game 102 file bg.png 雨巷旧事", FileUtils.readFile(new File(DownloadPaths.getDonePath(), "bg")));

        // unInit clears the host listeners and the context.
        NTAvg.unInit();
        assertNull(NTAvg.mOnShowLoginListener);
        assertNull(NTAvg.getContext());
    }

    @Test
    public void httpHandlerSendsEachMethodToTheServer() throws Exception {
        play(0);
        String url = GAME + "data/chapter";
        JsonObject post = http("h1", "POST", url, "{\"value\":\"第一章\"}");
        assertEquals(200, code(post));
        // API calls reply with urlType 1; file downloads below reply with 0.
        assertEquals(1, post.get("urlType").getAsInt());
        assertEquals("第一章", body(post).get("data").getAsString());
        http("h2", "PUT", url, "{\"value\":\"第二章\"}");
        assertEquals("第二章", body(http("h3", "GET", url, "")).get("data").getAsString());
        http("h4", "DELETE", url, "");
        // After DELETE the server's JSON body carries state code 404000 for the missing data.
        assertEquals(404000, body(http("h5", "GET", url, "")).getAsJsonObject("state").get("code").getAsInt());
        // All five calls reached the server; none was served from a cache.
        assertEquals(5, requests().stream().filter(r -> String.valueOf(r).endsWith("/game/101/data/chapter")).count());
    }

    @Test
    public void configScenesAndFilesComeFromTheServerOnceThenFromTheCache() throws Exception {
        play(0);
        JsonObject config = http("c1", "GET", GAME + "config", "");
        assertEquals(GAME + "config/scene/1", body(config).getAsJsonObject("data").getAsJsonArray("scenes")
                .get(0).getAsJsonObject().get("url").getAsString());
        http("s1", "GET", GAME + "config/scene/1", "");
        JsonObject bg = http("b1", "GET", FILES + "bg.png", "");
        JsonObject bgm = http("m1", "GET", FILES + "bgm.mp3", "");
        assertEquals(0, bg.get("urlType").getAsInt());
        assertEquals("bg", bg.get("path").getAsString());
        // The music file is stored under "bgm.avgmc1", not under the name in its URL.
        assertEquals("bgm.avgmc1", bgm.get("path").getAsString());
        int fetched = requests().size();

        // The repeats are served from the cache: same response, and the request count is unchanged
        // below.
        assertEquals(config.get("response"), http("c2", "GET", GAME + "config", "").get("response"));
        assertEquals(200, code(http("s2", "GET", GAME + "config/scene/1", "")));
        assertEquals("bg", http("b2", "GET", FILES + "bg.png", "").get("path").getAsString());
        assertEquals("bgm.avgmc1", http("m2", "GET", FILES + "bgm.mp3", "").get("path").getAsString());
        assertEquals(fetched, requests().size());

        // A cached scene too short to be whole is fetched again.
        File scene = new File(DownloadPaths.getDonePath(), "scene_101_1_0");
        // A whole scene is at least 200 bytes; overwriting it with "{}" (2 bytes) makes it too
        // short, so the next request fetches it again, adding exactly one request.
        assertTrue(scene.length() >= 200);
        UrlUtils.writeFile(scene.getPath(), "{}");
        http("s3", "GET", GAME + "config/scene/1", "");
        assertEquals(fetched + 1, requests().size());
    }

    @Test
    public void filesArePreloadedPlayedAsVideoReportedDamagedAndCopiedUnderSpecialNames() throws Exception {
        play(0);
        File done = new File(DownloadPaths.getDonePath());
        // preloadResource sends no reply; the file just appears in the done folder once the looper
        // has run.
        engine("preloadResource", "p1", "{\"urls\":[{\"src\":\"" + FILES + "bg.png\"}]}");
        idleFor(1500);
        waitFor(() -> new File(done, "bg").exists());
        assertTrue(AVGHelper.sReplies.isEmpty());

        String video = "{\"url\":\"" + FILES + "op.mp4\"}";
        engine("getVideoUrl", "v1", video);
        // The first ask gives an empty response while the video is not yet local; once it has
        // downloaded, the same ask answers with its name "op".
        assertEquals("", reply("getVideoUrl", "v1").get("response").getAsString());
        idleFor(3000);
        waitFor(() -> new File(done, "op").exists());
        engine("getVideoUrl", "v2", video);
        assertEquals("op", reply("getVideoUrl", "v2").get("response").getAsString());

        // Reporting the file damaged deletes the local copy and answers true.
        engine("avgFileDamaged", "d1", video);
        assertTrue(reply("avgFileDamaged", "d1").get("response").getAsBoolean());
        assertFalse(new File(done, "op").exists());

        // cg01 is fetched first so the special-name copy has a local file to copy from.
        http("g0", "GET", FILES + "cg01", "");
        engine("getFileWithSpecialName", "g1", "{\"url\":\"" + FILES + "cg01\",\"name\":\"cg.png\"}");
        // The copy goes to a folder named after the file, under getSpecialNamePath.
        assertEquals("cg01/cg.png", reply("getFileWithSpecialName", "g1").get("path").getAsString());
        assertTrue(new File(FileUtils.getSpecialNamePath(), "cg01/cg.png").exists());
        // A name that climbs out with "../" is refused with code -1.
        engine("getFileWithSpecialName", "g2", "{\"url\":\"" + FILES + "cg01\",\"name\":\"../../x\"}");
        assertEquals(-1, code(reply("getFileWithSpecialName", "g2")));
    }

    @Test
    public void getAppInfoDescribesTheApp() throws Exception {
        play(0);
        engine("getAppInfo", "a1", "");
        JsonObject info = json(reply("getAppInfo", "a1").get("response").getAsString()).getAsJsonObject();
        assertEquals("manhua", info.get("appChannel").getAsString());
        assertEquals("1.2.1", info.get("appVersion").getAsString());
        assertEquals(NTAvg.sDeviceId, info.get("deviceId").getAsString());
        assertEquals(0, info.get("serverType").getAsInt());
        // Any network type of 0 or more passes, since Robolectric's network state may vary.
        assertTrue(info.get("network").getAsInt() >= 0);
    }

    @Test
    public void theGameScreenDoesWhatTheEnginesUiCommandsAsk() throws Exception {
        ActivityController<NativePlayGameActivity> game = play(0);
        engine("avgGameLoadFinished", "u1", "");
        // avgGameLoadFinished changes the status text from loading to running.
        assertEquals("游戏 101 运行中", text(game));
        engine("openNativeAppStore", "u2", "{\"url\":\"market://details?id=com.example.game\"}");
        Intent store = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.game", store.getDataString());

        // With isExit 0 a left-edge swipe does nothing; with isExit 1 only a swipe starting near
        // the left edge (x 5, not x 100) closes the screen.
        engine("setLeftSlideExitGame", "u3", "{\"isExit\":0}");
        swipe(game.get(), 5, 300);
        assertFalse(game.get().isFinishing());
        engine("setLeftSlideExitGame", "u4", "{\"isExit\":1}");
        swipe(game.get(), 100, 300);
        assertFalse(game.get().isFinishing());
        swipe(game.get(), 5, 300);
        assertTrue(game.get().isFinishing());
        game.destroy();

        // Each of these commands closes the screen; the platform menu first opens a dialog, and
        // its first item closes it.
        for (String command : new String[]{"avgExitGame", "closeCocosEngineFinish", "avgGamePlayerShowPlatformMenu"}) {
            game = play(0);
            engine(command, "u5", "");
            if (command.equals("avgGamePlayerShowPlatformMenu")) {
                assertFalse(game.get().isFinishing());
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            }
            assertTrue(command, game.get().isFinishing());
            game.destroy();
        }
    }

    @Test
    public void showLoginLogsInThroughTheHostAndTellsTheEngine() throws Exception {
        // The account the login below signs in with; its id should come back to the engine.
        int id = StandInServer.addMobileAccount("13800000011", "secret11");
        play(0);
        engine("showLogin", "g1", "");
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The login screen's login click opens A13SdkFragmentActivity for a result, which takes
        // the phone number and password.
        login.findViewById(com.netease.a14.R.id.check_box1).performClick();
        login.findViewById(com.netease.a14.R.id.login).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
        A13SdkFragmentActivity phone = Robolectric.buildActivity(A13SdkFragmentActivity.class, next[0].intent).setup().get();
        ((EditText) phone.findViewById(com.netease.a14.R.id.phone_edit)).setText("13800000011");
        ((EditText) phone.findViewById(com.netease.a14.R.id.password_edit)).setText("secret11");
        phone.findViewById(com.netease.a14.R.id.login).performClick();

        // The status reply reuses showLogin's request id g1, and its TOKEN is a session the server
        // holds.
        JsonObject status = json(reply("avgUpdateLoginStatus", "g1").get("response").getAsString()).getAsJsonObject();
        assertTrue(status.get("isLogin").getAsBoolean());
        assertEquals(id, status.get("AVGLOGINUSERID").getAsInt());
        Map<?, ?> sessions = (Map<?, ?>) StandInServer.state().get("sessions");
        assertTrue(sessions.containsKey(status.get("TOKEN").getAsString()));

        // updateToken answers true, sends another status reply and leaves the server with a second
        // session.
        engine("updateToken", "g2", "");
        assertTrue(reply("updateToken", "g2").get("response").getAsBoolean());
        assertTrue(json(reply("avgUpdateLoginStatus", "g2").get("response").getAsString()).getAsJsonObject()
                .get("isLogin").getAsBoolean());
        assertEquals(2, ((Map<?, ?>) StandInServer.state().get("sessions")).size());
    }

    @Test
    public void unknownCommandsAnswer4004() throws Exception {
        // No game screen is needed: an unknown command is answered with 4004 and "No method
        // found".
        engine("avgNoSuchCommand", "n1", "{}");
        JsonObject reply = reply("avgNoSuchCommand", "n1");
        assertEquals(4004, code(reply));
        assertEquals("No method found", reply.getAsJsonObject("state").get("message").getAsString());
    }

    @Test
    public void anUnansweredRequestTimesOutWithMinusOneAndAnAnsweredOneDoesNot() throws Exception {
        play(0);
        // t0 is answered normally first, so the count at the end can show it got no timeout reply
        // too.
        http("t0", "GET", GAME + "config", "");
        // No request goes out for a method the SDK does not know, so only the timeout answers.
        JsonObject param = new JsonObject();
        param.addProperty("url", GAME + "data/chapter");
        param.addProperty("method", "PATCH");
        param.addProperty("timeout", 1000);
        engine("avgHttpHandler", "t1", param.toString());
        // Matches the 1000 ms timeout, so the timeout reply is due once the looper has run this
        // long.
        idleFor(1000);
        JsonObject timeout = reply("avgHttpHandler", "t1");
        assertEquals("t1", timeout.get("requestId").getAsString());
        assertEquals(-1, code(timeout));
        assertEquals("失败", timeout.getAsJsonObject("state").get("message").getAsString());
        // An answered request gets exactly one reply; the timeout never adds a second.
        assertEquals(1, AVGHelper.sReplies.stream().filter(r -> r.requestId.equals("t0")).count());
    }
}
