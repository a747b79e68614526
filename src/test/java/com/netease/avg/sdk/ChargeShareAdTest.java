/*
 * Each test reopens MainActivity, waits for the ad SDK init and the game list, clicks the first
 * game and builds NativePlayGameActivity from the intent that click started. Engine commands go in
 * through AvgSdkUtils.cpp2SDKWithCmdHandler and come back as AVGHelper.sReplies entries. Their
 * "response" field is read either as a boolean or as a nested JSON string carrying result and id.
 * Charges need a portal sign-in, then poll the order's status while the main looper's clock is
 * moved on, and marking the server's order map paid is what lets a poll succeed. Static fields of
 * NTAvg, AdConfig and AvgSdkUtils are set back before every test.
 */
package com.netease.avg.sdk;

import static com.netease.a14.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.LinearLayout;

import com.example.billing.PayTask;
import com.example.standin.LogEndpoints;
import com.example.standin.StandInServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.avg.qv.MainActivity;
import com.netease.avg.qv.R;
import com.netease.avg.sdk.util.AdConfig;
import com.netease.avg.sdk.util.FileUtils;
import com.netease.avg.sdk.util.SessionUtil;
import com.netease.avg.sdk.view.ShareDialog;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import org.cocos2dx.lib.AVGHelper;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The engine's charge, share and reward video commands while a game plays, as the launcher's game
 * list opens it, against the stand-in server and the billing, QQ, Weibo and ad stand-ins; the
 * engine stand-in keeps the SDK's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeShareAdTest {

    /**
     * Where a share writes the game picture; the share tests check it is filled before sharing and
     * deleted after a cancel.
     */
    private static final String PICTURE = FileUtils.getShareImagePath() + "A13_gameShare.PNG";

    private MainActivity main;
    private ActivityController<NativePlayGameActivity> game;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void playAGame() throws Exception {
        StandInServer.reset();
        LogEndpoints.reset();
        // Replies pile up across tests, so stale answers would shift the counts that answers()
        // waits for.
        AVGHelper.sReplies.clear();
        NTAvg.sAdSdkBean = null;
        NTAvg.sAppNoAds = false;
        NTAvg.sADInitEd = false;
        AdConfig.sOrientation = 1;
        // A fresh process's order state: the server's order numbers start again after reset.
        AvgSdkUtils.mOrderId = null;
        AvgSdkUtils.mLastOrderId = "0";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout games = main.findViewById(R.id.game_list);
        // Both are needed: clicking before the list fills would find no child, and the ad tests
        // rely on the init having run.
        waitFor(() -> NTAvg.sADInitEd && games.getChildCount() > 0);
        games.getChildAt(0).performClick();
        // Building from the intent the click started gives the game activity the extras the
        // launcher chose.
        game = Robolectric.buildActivity(NativePlayGameActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @After
    public void closeTheGame() {
        // The billing flag is static, so it is turned off before the next test.
        PayTask.setPaid(false);
        game.destroy();
    }

    private static void engine(String command, String requestId, String params) {
        AvgSdkUtils.cpp2SDKWithCmdHandler(command, requestId, params);
    }

    /** The engine's answers of this name, oldest first, once there are this many. */
    private static List<JsonObject> answers(String name, int count) throws InterruptedException {
        List<JsonObject> found = new ArrayList<>();
        // waitFor reruns this supplier, so the list is cleared each round to avoid counting a
        // reply twice.
        waitFor(() -> {
            found.clear();
            // The scan holds the reply list's own lock, so entries are read while no other holder
            // of that lock is changing it.
            synchronized (AVGHelper.sReplies) {
                for (AVGHelper.Reply reply : AVGHelper.sReplies) {
                    if (reply.callBackName.equals(name)) {
                        found.add(new JsonParser().parse(reply.params).getAsJsonObject());
                    }
                }
            }
            return found.size() >= count;
        });
        return found;
    }

    /** The last of these share or ad answers: its result and the request id. */
    private static String result(String name, int count) throws InterruptedException {
        JsonObject answer = answers(name, count).get(count - 1);
        // The response is itself a JSON string; for example, result 1 and id "a1" become "1 a1".
        JsonObject result = new JsonParser().parse(answer.get("response").getAsString()).getAsJsonObject();
        return result.get("result").getAsInt() + " " + result.get("id").getAsString();
    }

    /** Like LoginTest.waitFor, but the main looper's clock moves on half a second a round (the order's polls). */
    private static void waitPolling(BooleanSupplier done) throws InterruptedException {
        // 400 rounds move the looper clock 200 seconds in all, so every scheduled poll of an order
        // can run, while the real wait stays near eight seconds.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> server(String key) {
        // A copy of the list, so callers can count or iterate while the server appends. The maps
        // inside are the server's own, so a put into one changes the server's state.
        return new ArrayList<>((List<Map<String, Object>>) StandInServer.state().get(key));
    }

    /** The player's portal sign-in, which orders need. */
    private static void signIn() throws InterruptedException {
        // A one-element array, so the callback lambda can write the result.
        boolean[] in = new boolean[1];
        NTAvg.loginIn("1004", "tok", isSuccess -> in[0] = isSuccess);
        waitFor(() -> in[0]);
    }

    /** The engine's charge for gems; the server's order once it is made. */
    private static Map<String, Object> charge(int orders) throws InterruptedException {
        // Pay method 4, goods "gem-6", one unit; the request id follows the order count, so each
        // charge is a separate request.
        engine("avgStartCharge", "c" + orders, "{\"payMethodId\":4,\"goodsId\":\"gem-6\",\"number\":1}");
        // Waits for both the server's new order and the SDK's stored order id, so sn and order id
        // can be compared at once.
        waitFor(() -> server("orders").size() == orders && !SessionUtil.getOrderId().isEmpty());
        return server("orders").get(orders - 1);
    }

    private static void installed(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package makes that client count as installed for the share dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void aChargeIsPaidThroughTheAccountSdkAndCheckedWithTheServer() throws Exception {
        signIn();
        PayTask.setPaid(true);
        Map<String, Object> order = charge(1);
        // sPayType holds the pay method the game activity was given.
        assertEquals(4, NativePlayGameActivity.sPayType);
        assertEquals("gem-6", order.get("goodsid"));
        assertEquals(order.get("sn"), SessionUtil.getOrderId());
        // The order is marked paid only after it was made, so early polls see it unpaid and a
        // later one sees it paid.
        order.put("status", "paid");
        waitPolling(() -> !AVGHelper.sReplies.isEmpty());
        assertTrue(answers("avgGameChargeFinished", 1).get(0).get("response").getAsBoolean());
        // Status polls go to the order's sn; at least one must have reached the server.
        assertTrue(server("requests").contains("GET portal.example/avg-portal-api/charge/order/gas3/" + order.get("sn") + "/status"));

        // The billing stand-in answers unpaid: the engine hears it at once.
        PayTask.setPaid(false);
        charge(2);
        // No clock moving is needed here: the unpaid billing answer reaches the engine without any
        // status poll.
        assertFalse(answers("avgGameChargeFinished", 2).get(1).get("response").getAsBoolean());

        engine("avgGamePlayerShowRecharge", "r1", "");
        // Recharge from the player screen only shows a toast and starts no charge.
        assertEquals("请在游戏内选择商品充值", ShadowToast.getTextOfLatestToast());
        engine("avgPayMethod", "m1", "");
        // The pay method answer is a JSON string whose data array lists exactly one method.
        assertEquals(1, new JsonParser().parse(answers("avgPayMethod", 1).get(0).get("response").getAsString())
                .getAsJsonObject().getAsJsonArray("data").size());
    }

    @Test
    public void anOrderTheServerNeverConfirmsFailsAtThePollLimitAndTheNextOrderPollsAfresh() throws Exception {
        signIn();
        PayTask.setPaid(true);
        String first = String.valueOf(charge(1).get("sn"));
        waitPolling(() -> !AVGHelper.sReplies.isEmpty());
        // The order is never marked paid, so once the polls run out the engine hears false.
        assertFalse(answers("avgGameChargeFinished", 1).get(0).get("response").getAsBoolean());
        int polls = 0;
        for (Object request : server("requests")) {
            polls += request.equals("GET portal.example/avg-portal-api/charge/order/gas3/" + first + "/status") ? 1 : 0;
        }
        // Exactly 19 status requests for this sn are expected; changing the poll count or interval
        // changes this number.
        assertEquals(19, polls);

        // The second order gets its own sn and a full new run of polls, and succeeds once marked
        // paid.
        Map<String, Object> second = charge(2);
        second.put("status", "paid");
        waitPolling(() -> AVGHelper.sReplies.size() > 1);
        assertTrue(answers("avgGameChargeFinished", 2).get(1).get("response").getAsBoolean());
    }

    @Test
    public void theGamePictureGoesToAnInstalledClientAndCancelTellsTheEngine() throws Exception {
        // Only this one client package is installed for the first share.
        installed("com.sina.weibo");
        engine("avgStartShare", "s1", "{\"img\":\"星夜来信 第一章\"}");
        waitPolling(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // The picture is written before the dialog is used.
        assertTrue(new File(PICTURE).length() > 0);
        ShadowDialog.getLatestDialog().findViewById(com.netease.avg.sdk.R.id.wb).performClick();
        assertEquals(PICTURE, WbShareHandler.sLastMessage.imageObject.imagePath);
        // Picking a client shares the picture's path and closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        engine("avgStartShare", "s2", "{\"img\":\"星夜来信 第一章\"}");
        waitPolling(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.netease.avg.sdk.R.id.cancel_share).performClick();
        // The cancel's answer is the first avgStartShare answer, so the first share's client click
        // sent none; -1 marks the cancel.
        assertEquals("-1 s2", result("avgStartShare", 1));
        // A cancelled share deletes the picture.
        assertFalse(new File(PICTURE).exists());
    }

    @Test
    public void aClientNotOnTheDeviceIsNotSharedTo() throws Exception {
        // Cleared because this static field keeps the last share from earlier tests.
        Tencent.sLastShare = null;
        engine("avgStartShare", "s1", "{\"img\":\"星夜来信\"}");
        waitPolling(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShadowDialog.getLatestDialog().findViewById(com.netease.avg.sdk.R.id.qqhy).performClick();
        // Without the client package there is a toast, no share call, and the dialog stays open
        // for another choice.
        assertEquals("未安装QQ客户端", ShadowToast.getTextOfLatestToast());
        assertNull(Tencent.sLastShare);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        installed("com.tencent.mobileqq");
        // Once the package is installed, the other button for that client shares the picture's
        // path.
        ShadowDialog.getLatestDialog().findViewById(com.netease.avg.sdk.R.id.qqzn).performClick();
        assertEquals(PICTURE, Tencent.sLastShare.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL));
    }

    @Test
    public void aRewardVideoForTheGamePlaysFromItsSlotAndTheEngineHearsItWasWatched() throws Exception {
        engine("avgStartAD", "a1", "{\"type\":1}");
        // Type 1 answers result 1, and the ad log records the slot it played from with location 0.
        assertEquals("1 a1", result("avgStartAD", 1));
        waitFor(() -> !LogEndpoints.logs("/avg-log-api/ad/sdk").isEmpty());
        Map<String, Object> log = LogEndpoints.logs("/avg-log-api/ad/sdk").get(0);
        assertEquals("901000001", log.get("slotId"));
        assertEquals(0.0, log.get("location"));

        // Other types are not the engine's to start.
        engine("avgStartAD", "a2", "{\"type\":0}");
        // Type 0 answers result 4.
        assertEquals("4 a2", result("avgStartAD", 2));
    }

    @Test
    public void theHostsRewardVideoTakesAPortraitLocation1SlotAndEarnsCredit() throws Exception {
        // Called from the host side with the running game activity, not through an engine command;
        // it uses a different slot and location 1.
        AvgSdkUtils.loadRewardVideoAdA(game.get(), 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        Map<String, Object> log = LogEndpoints.logs("/avg-log-api/ad/sdk").get(0);
        assertEquals("901000004", log.get("slotId"));
        assertEquals(1.0, log.get("location"));
        assertEquals("积分 10，剩余 4 次", ShadowToast.getTextOfLatestToast());

        // Reset first, so the waitFor below waits for a new toast rather than the old one.
        ShadowToast.reset();
        AvgSdkUtils.getVideoChance(0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("积分 10，剩余 4 次", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoAdConfigTheEngineHearsThereAreNoAds() throws Exception {
        ((Map<?, ?>) StandInServer.state().get("adApps")).clear();
        NTAvg.sADInitEd = false;
        NTAvg.initAdSdk(main);
        waitFor(() -> NTAvg.sAppNoAds);
        engine("avgStartAD", "a1", "{\"type\":1}");
        // Result 3 tells the engine there are no ads.
        assertEquals("3 a1", result("avgStartAD", 1));
    }
}
