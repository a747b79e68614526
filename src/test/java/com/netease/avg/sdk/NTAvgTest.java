/*
 * Exercises NTAvg's static host API against StandInServer after MainActivity has initialised it.
 * Callbacks all push into one blocking queue, results, and next() takes the next entry while
 * running the main looper, since callbacks may be delivered through it. loginAsked records each
 * request id the SDK passes to onShowLogin. NTAvg keeps its state in static fields, so setup
 * clears sAdSdkBean and waits for init to fill it again, and some tests set static counters
 * through ReflectionHelpers to reach a retry limit. server() reads the sessions and orders
 * StandInServer keeps, whether stored as a map or a list.
 */
package com.netease.avg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.standin.StandInServer;
import com.netease.avg.qv.MainActivity;
import com.netease.avg.qv.R;
import com.netease.avg.sdk.bean.GameBean;
import com.netease.avg.sdk.bean.OrderParam;
import com.netease.avg.sdk.callback.LoginCallback2;
import com.netease.avg.sdk.callback.TokenCallback;
import com.netease.avg.sdk.event.PayResultEvent;
import com.netease.avg.sdk.listener.OnPayListener;
import com.netease.avg.sdk.listener.OnShowLoginListener;
import com.netease.avg.sdk.util.FileUtils;
import com.netease.avg.sdk.util.SessionUtil;
import com.netease.avg.util.NtLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The game SDK's host calls, made on NTAvg as MainActivity sets it going, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NTAvgTest {

    /**
     * Typed Object because the callbacks hand over Booleans, Longs, game lists, OrderParam and
     * PayResultEvent alike.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> loginAsked = new LinkedBlockingQueue<>();
    private MainActivity activity;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void startApp() throws Exception {
        StandInServer.reset();
        NTAvg.sAdSdkBean = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Up to 200 rounds of idle(50), about 10 s, for the ad config to load; sAdSdkBean was
        // nulled just before, so a value from an earlier test cannot end the wait early.
        for (int i = 0; i < 200 && NTAvg.sAdSdkBean == null; i++) {
            idle(50);
        }
        NTAvg.mOnShowLoginListener = new OnShowLoginListener() {
            @Override
            public void onShowLogin(String requestId, LoginCallback2 callback) {
                loginAsked.add(requestId);
            }

            @Override
            public void showLogin(String requestId, LoginCallback2 callback) {
            }

            @Override
            public void updateToken(TokenCallback callback) {
            }
        };
    }

    private static void idle(long millis) throws InterruptedException {
        // Runs everything queued on the main looper, then sleeps so background threads can get on.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
    }

    /** The next result a callback handed over, waiting for it while the main looper runs. */
    private Object next() throws Exception {
        // Up to 200 rounds of a 50 ms poll followed by running the main looper, about 10 s in all,
        // before failing with "no result".
        for (int i = 0; i < 200; i++) {
            Object result = results.poll(50, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no result");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> server(String key) {
        Object kept = StandInServer.state().get(key);
        // A map yields its values, a list is taken as is; either way a copy is returned, so later
        // server changes do not alter it.
        return new ArrayList<>(kept instanceof Map ? ((Map<String, Map<String, Object>>) kept).values()
                : (List<Map<String, Object>>) kept);
    }

    private void login(String uid, String token) throws Exception {
        // The callback is results::add, so the sign-in's Boolean result lands in results.
        NTAvg.loginIn(uid, token, results::add);
    }

    @Test
    public void initSetsUpTheSdkAndReadsTheAdConfig() {
        assertSame(RuntimeEnvironment.getApplication(), NTAvg.getContext());
        assertEquals("5000001", NTAvg.sAdSdkBean.getData().getAppId());
        assertEquals(4, NTAvg.sSlotListBean.size());
        assertTrue(NTAvg.sADInitEd);
        NTAvg.setLogListener((tag, message) -> results.add(tag + ":" + message));
        NtLog.info("hello");
        // The log listener gets the tag and message separately; the lambda above joins them with a
        // colon.
        assertEquals("NT_AVG_SDK:hello", results.poll());
    }

    @Test
    public void portalSessionSignsInRefreshesAndSignsOut() throws Exception {
        login("1001", "tok-a");
        assertEquals(true, next());
        assertTrue(NTAvg.getLoginStatus());
        assertEquals(1, server("sessions").size());

        NTAvg.updateToken("1001", "tok-b", results::add);
        assertEquals(true, next());
        // Refreshing the token adds a second session rather than replacing the first.
        assertEquals(2, server("sessions").size());

        NTAvg.loginOut(results::add);
        assertEquals(true, next());
        // The login status clears some time after the sign-out callback, so it is polled for up to
        // 100 rounds of 20 ms.
        for (int i = 0; i < 100 && NTAvg.getLoginStatus(); i++) {
            idle(20);
        }
        assertFalse(NTAvg.getLoginStatus());
        // Signing out removes one session, leaving one of the two.
        assertEquals(1, server("sessions").size());

        NTAvg.retry();
        // retry asks the host to log in with an empty request id.
        assertEquals("", loginAsked.poll());
        NTAvg.setEmpty();
        assertFalse(NTAvg.getLoginStatus());
    }

    @Test
    public void refusedSignInClearsTheSessionAndAsksTheHostToLogIn() throws Exception {
        // The server refuses the revoked token, so the sign-in fails and the host is asked to log
        // in.
        StandInServer.revokeToken("stale");
        login("1002", "stale");
        assertEquals(false, next());
        assertEquals("", loginAsked.poll(10, TimeUnit.SECONDS));
        assertFalse(NTAvg.getLoginStatus());

        // A uid of "0" is refused the same way.
        login("0", "tok");
        assertEquals(false, next());
        assertEquals("", loginAsked.poll(10, TimeUnit.SECONDS));

        // A uid that is no number fails the sign-in without a request.
        login("1002a", "tok");
        assertEquals(false, next());
        assertEquals("", SessionUtil.getToken());

        // With mLoginTimes at 10 the sign-in sends no request and calls no callback; the 300 ms
        // sleep gives a stray request time to show up.
        ReflectionHelpers.setStaticField(NTAvg.class, "mLoginTimes", 10);
        int requests = ((List<?>) StandInServer.state().get("requests")).size();
        login("1003", "tok");
        Thread.sleep(300);
        assertEquals(requests, ((List<?>) StandInServer.state().get("requests")).size());
        assertTrue(results.isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void gamesComeFromTheServerAndShowOnTheLauncher() throws Exception {
        LinearLayout shown = activity.findViewById(R.id.game_list);
        // The launcher's first row shows the first game the server lists.
        assertEquals("星夜来信", ((TextView) shown.getChildAt(0)).getText().toString());

        NTAvg.getGameList(1, 20, results::add, true);
        assertEquals(3, ((List<GameBean>) next()).size());
        NTAvg.getGame("雨巷旧事", results::add, false);
        // Looking a game up by name returns game 102.
        assertEquals(102, ((List<GameBean>) next()).get(0).getId());
        assertTrue(NTAvg.canPlay());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void oldSystemsGetNoGamesAndTheListRetryChainStops() throws Exception {
        // With mGetGameListTimeNum at 4 the list call hands over an empty list.
        ReflectionHelpers.setStaticField(NTAvg.class, "mGetGameListTimeNum", 4);
        NTAvg.getGameList(1, 20, results::add, false);
        assertTrue(((List<GameBean>) next()).isEmpty());

        int sdk = Build.VERSION.SDK_INT;
        // Below the supported level the list is empty, canPlay is false and no request is sent;
        // the real level is restored in finally so later tests see it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            int requests = ((List<?>) StandInServer.state().get("requests")).size();
            NTAvg.getGameList(1, 20, results::add, false);
            assertTrue(((List<GameBean>) next()).isEmpty());
            assertFalse(NTAvg.canPlay());
            assertEquals(requests, ((List<?>) StandInServer.state().get("requests")).size());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void cacheSizeCountsTheCacheFolderThatClearCacheEmpties() throws Exception {
        FileUtils.deleteRecursive(new File(FileUtils.getCacheDir()));
        File cached = new File(FileUtils.getCacheDir(), "filedone/scene_1");
        cached.getParentFile().mkdirs();
        // 1500 bytes in a nested folder plus 700 at the top give 2200, so the size counts
        // subfolders.
        Files.write(cached.toPath(), new byte[1500]);
        Files.write(new File(FileUtils.getCacheDir(), "temp_2").toPath(), new byte[700]);
        assertEquals(2200L, NTAvg.getCacheSize());
        NTAvg.getCacheSize(results::add);
        assertEquals(2200L, next());
        NTAvg.clearCache(results::add);
        assertEquals(true, next());
        // clearCache removes the cache folder itself, not only its contents.
        assertFalse(new File(FileUtils.getCacheDir()).exists());
        assertEquals(0L, NTAvg.getCacheSize());
        NTAvg.getCacheSize(results::add);
        assertEquals(0L, next());
    }

    /**
     * Receives PayResultEvent only while this test object is registered with EventBus.
     */
    @Subscribe
    public void onPayResult(PayResultEvent event) {
        results.add(event);
    }

    @Test
    public void createOrderHandsTheServersOrderToThePayListener() throws Exception {
        login("1004", "tok");
        assertEquals(true, next());
        NTAvg.mOnPayListener = new OnPayListener() {
            @Override
            public void onPayResult(OrderParam orderParam) {
                results.add(orderParam);
            }

            @Override
            public void showRecharge(String params) {
            }
        };
        // The host switches to the test servers after init.
        NTAvg.setNet(1);
        NTAvg.createOrder(1, 101, "uni", 600, "CNY", 1, "gem-6", "6 gems", 1, 600, "CNY", "星夜来信");
        OrderParam order = (OrderParam) next();
        NTAvg.setNet(0);
        Map<String, Object> kept = server("orders").get(0);
        assertEquals("pay-test.example", kept.get("host"));
        assertTrue(order.getTest());
        // The order id the server kept ("sn") is the one handed to the pay listener.
        assertEquals(kept.get("sn"), order.getCporderId());
        assertEquals("gem-6", kept.get("goodsid"));
        assertEquals(101, order.getA13GameId());

        EventBus.getDefault().register(this);
        // The event is read with a plain poll, so it must already be in results when setPayStatus
        // returns, delivered on the posting thread.
        NTAvg.setPayStatus(true);
        EventBus.getDefault().unregister(this);
        assertTrue(((PayResultEvent) results.poll()).status);
    }
}
