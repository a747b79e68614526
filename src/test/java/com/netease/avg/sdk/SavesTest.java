/*
 * Drives the SDK's save and localStorage commands through AvgSdkUtils.cpp2SDKWithCmdHandler under
 * Robolectric and reads each reply back from AVGHelper.sReplies, matched by command name and
 * request id. Each test first builds MainActivity and waits until init has set NTAvg.sAdSdkBean
 * and the game list has at least two rows. It then logs in through NTAvg.loginIn and opens a
 * NativePlayGameActivity by clicking a row, so the commands see a current user and game. Static
 * SDK state outlives a single test, so the listener, app type, login flag, DaoManager singleton
 * and captured WebViews are reset before or after each one.
 */
package com.netease.avg.sdk;

import static com.netease.a14.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.example.standin.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.avg.qv.MainActivity;
import com.netease.avg.qv.R;
import com.netease.avg.sdk.callback.DataCopyCallback;
import com.netease.avg.sdk.db.DaoManager;
import com.netease.avg.sdk.db.GameSaveUtils;
import com.netease.avg.sdk.db.LocalStorageFileUtils;
import com.netease.avg.sdk.db.entity.ArchiveDataBean;
import com.netease.avg.sdk.db.entity.GameConfigBean;
import com.netease.avg.sdk.listener.OnDataOperateListener;
import com.netease.avg.sdk.util.SessionUtil;

import org.cocos2dx.lib.AVGHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Game saves and the engine's localStorage as the engine asks for them
 * (AvgSdkUtils.cpp2SDKWithCmdHandler) while a game of the launcher's list is on screen: the local
 * archive table (greenDAO) or the host's OnDataOperateListener, and the files under local/ and save/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SavesTest.WebViews.class)
public class SavesTest {

    /** Keeps each WebView the code makes, whose pages then load, so a test can answer their script. */
    @Implements(android.webkit.WebView.class)
    public static class WebViews extends ShadowWebView {
        /**
         * Shared by all tests and filled in creation order; startApp clears it, and
         * theWebViewsLocalStorageIsCopiedOnce indexes it to tell the first WebView from the
         * second.
         */
        static final List<ShadowWebView> MADE = new ArrayList<>();

        @Implementation
        @Override
        protected void setWebViewClient(WebViewClient client) {
            super.setWebViewClient(client);
            // Fires the client's page-load callbacks at once, so the WebView acts as if its page
            // had loaded before it is recorded.
            performSuccessfulPageLoadClientCallbacks();
            MADE.add(this);
        }
    }

    /**
     * Collects login callbacks and DataCopyCallback results; login polls it with a timeout, while
     * the copy assertions poll it without waiting.
     */
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Every game screen a test opens, so closeScreens can destroy the ones still alive.
     */
    private final List<ActivityController<NativePlayGameActivity>> screens = new ArrayList<>();
    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void startApp() throws Exception {
        StandInServer.reset();
        AVGHelper.sReplies.clear();
        WebViews.MADE.clear();
        // A listener left by aHostListenerKeepsTheSavesInstead would otherwise take the saves away
        // from the local table.
        NTAvg.mOnDataOperateListener = null;
        NTAvg.sAdSdkBean = null; // set last by init's worker, after the storage folders
        // The database of an earlier test's application is gone; the app opens its own.
        ReflectionHelpers.setStaticField(DaoManager.class, "sInstance", null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout games = main.findViewById(R.id.game_list);
        // Two rows must exist because tests open both play(0) and play(1).
        waitFor(() -> NTAvg.sAdSdkBean != null && games.getChildCount() > 1);
    }

    @After
    public void closeScreens() {
        NTAvg.mOnDataOperateListener = null;
        // Puts back the app type and login flag that anotherUserAndAnotherGameSeeNoneOfThem
        // changes.
        NTAvg.sAppType = 1;
        NTAvg.sMustLogin = false;
        for (ActivityController<NativePlayGameActivity> screen : screens) {
            // A test may open several screens, and only those still alive are destroyed.
            if (!screen.get().isDestroyed()) {
                screen.destroy();
            }
        }
    }

    private void play(int row) {
        ((LinearLayout) main.findViewById(R.id.game_list)).getChildAt(row).performClick();
        // The click only records an intent on the shadow, and the screen is built from that
        // intent, so the row clicked decides which game later commands act on.
        screens.add(Robolectric.buildActivity(NativePlayGameActivity.class, shadowOf(main).getNextStartedActivity()).setup());
    }

    private void login(String uid) throws Exception {
        // The token is made from the uid, so uid 1001 logs in with tok-1001.
        NTAvg.loginIn(uid, "tok-" + uid, results::add);
        // Waits at most 200 rounds of 50 ms, about 10 s, for the callback, idling the main looper
        // between polls so posted work can run.
        for (int i = 0; i < 200 && results.poll(50, TimeUnit.MILLISECONDS) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // uid must be numeric, since Integer.parseInt throws on anything else; the session's user
        // id must now equal it.
        assertEquals(Integer.parseInt(uid), SessionUtil.getUserId());
    }

    /** Sends the command as the engine does and answers the response of its reply. */
    private static JsonElement engine(String command, String requestId, String params) {
        // The reply is looked up only after the call returns, so a command must answer into
        // AVGHelper.sReplies before returning, or null is returned.
        AvgSdkUtils.cpp2SDKWithCmdHandler(command, requestId, params);
        // Scans under the list's own monitor so that writers synchronizing on it do not change it
        // mid-scan.
        synchronized (AVGHelper.sReplies) {
            for (AVGHelper.Reply reply : AVGHelper.sReplies) {
                // Request ids differ within a test, so the first match is this call's reply;
                // reusing an id would return an older reply.
                if (reply.callBackName.equals(command) && reply.requestId.equals(requestId)) {
                    JsonObject answer = json(reply.params).getAsJsonObject();
                    // Every command must report state code 200; the payload under response is then
                    // returned as it is.
                    assertEquals(200, answer.getAsJsonObject("state").get("code").getAsInt());
                    return answer.get("response");
                }
            }
        }
        return null;
    }

    /** A reply whose response is JSON as text, read as JSON. */
    private static JsonElement engineJson(String command, String requestId, String params) {
        // Save commands answer JSON as a string, so the string is parsed a second time.
        return json(engine(command, requestId, params).getAsString());
    }

    private static JsonElement json(String text) {
        return new JsonParser().parse(text);
    }

    private static String save(String id, String data, String name, long modifyTime) {
        // Built by concatenation with no escaping, so id, data and name must hold no quotes. index
        // is the id's length, so a1 gets index 2, as the first test asserts.
        return "{\"saveId\":\"" + id + "\",\"image\":\"img-" + id + "\",\"save\":\"" + data + "\",\"saveName\":\""
                + name + "\",\"isAuto\":0,\"isZip\":1,\"createTime\":1000,\"modifyTime\":" + modifyTime + ",\"index\":"
                + id.length() + "}";
    }

    /**
     * Keeps the list order, so a test can compare it as text such as [a22, a1].
     */
    private static List<String> ids(JsonElement list) {
        List<String> ids = new ArrayList<>();
        for (JsonElement save : list.getAsJsonArray()) {
            ids.add(save.getAsJsonObject().get("saveId").getAsString());
        }
        return ids;
    }

    @Test
    public void twoSlotsAreSavedListedReadBackAndOverwritten() throws Exception {
        login("1001");
        play(0);
        // A successful save answers status 200 with the saveId as data.
        JsonObject saved = engineJson("saveGameToLocalStorage", "s1", save("a1", "第一章", "slot 1", 2000)).getAsJsonObject();
        assertEquals(200, saved.get("status").getAsInt());
        assertEquals("a1", saved.get("data").getAsString());
        engineJson("saveGameToLocalStorage", "s2", save("a22", "第二章", "slot 2", 3000));

        JsonArray list = engineJson("getGameSaveList", "l1", "").getAsJsonArray();
        // The list puts the newest modifyTime first: a22 at 3000 comes before a1 at 2000.
        assertEquals("[a22, a1]", ids(list).toString());
        JsonObject first = list.get(1).getAsJsonObject();
        assertEquals("slot 1", first.get("saveName").getAsString());
        assertEquals("img-a1", first.get("image").getAsString());
        assertEquals(2000, first.get("modifyTime").getAsLong());
        // A listing leaves out the save body, which is fetched by id through getGameSave.
        assertFalse(first.has("save"));

        JsonObject one = engineJson("getGameSave", "g1", "{\"saveId\":\"a1\"}").getAsJsonObject();
        assertEquals("第一章", one.get("save").getAsString());
        assertEquals(1, one.get("isZip").getAsInt());
        assertEquals(2, one.get("index").getAsInt());

        // Saving a1 again with modifyTime 4000 replaces its slot instead of adding one, and it
        // moves to the front.
        engineJson("saveGameToLocalStorage", "s3", save("a1", "第三章", "slot 1", 4000));
        assertEquals("[a1, a22]", ids(engineJson("getGameSaveList", "l2", "")).toString());
        assertEquals("第三章", engineJson("getGameSave", "g2", "{\"saveId\":\"a1\"}").getAsJsonObject().get("save").getAsString());
        // An unknown id answers an empty string rather than JSON, so engine is used here instead
        // of engineJson.
        assertEquals("", engine("getGameSave", "g3", "{\"saveId\":\"none\"}").getAsString());
    }

    @Test
    public void anotherUserAndAnotherGameSeeNoneOfThem() throws Exception {
        login("1001");
        play(0);
        engine("saveGameToLocalStorage", "s1", save("b1", "data", "slot 1", 2000));
        // Saves are kept per user: user 1002 sees none of user 1001's saves in the same game.
        login("1002");
        assertEquals(0, engineJson("getGameSaveList", "l1", "").getAsJsonArray().size());
        login("1001");
        assertEquals("[b1]", ids(engineJson("getGameSaveList", "l2", "")).toString());
        // Row 1 is another game, so the same user sees none of row 0's saves.
        play(1);
        assertEquals(0, engineJson("getGameSaveList", "l3", "").getAsJsonArray().size());

        // An app of type 2 that plays without login lists the game's saves of every user.
        play(0);
        login("1002");
        // The flags are set after login so they apply to the next listings only; turning
        // sMustLogin on filters the list by user again.
        NTAvg.sAppType = 2;
        NTAvg.sMustLogin = false;
        assertEquals("[b1]", ids(engineJson("getGameSaveList", "l4", "")).toString());
        NTAvg.sMustLogin = true;
        assertEquals(0, engineJson("getGameSaveList", "l5", "").getAsJsonArray().size());
    }

    @Test
    public void oldSavesAreCopiedToTheLoggedInUserAndAllSavesListed() throws Exception {
        // No one is logged in, so the save is stored with user id 0.
        play(0);
        engine("saveGameToLocalStorage", "s1", save("c1", "guest save", "slot 1", 2000));
        List<ArchiveDataBean> all = AvgSdkUtils.getAllGameSaveList();
        assertEquals(1, all.size());
        assertEquals(0, all.get(0).getUserid());

        // No user yet: the copy is refused.
        DataCopyCallback callback = (gameId, ok) -> results.add(gameId + " " + ok);
        // results.poll does not wait, so the callback must run before copyOldArchive returns.
        AvgSdkUtils.copyOldArchive("101", all, callback);
        assertEquals("101 false", results.poll());
        login("1003");
        // Before the copy, the new user sees none of the user-0 save.
        assertEquals(0, engineJson("getGameSaveList", "l1", "").getAsJsonArray().size());
        AvgSdkUtils.copyOldArchive("101", all, callback);
        assertEquals("101 true", results.poll());
        assertEquals("[c1]", ids(engineJson("getGameSaveList", "l2", "")).toString());
        // The row read back now belongs to user 1003.
        assertEquals(1003, AvgSdkUtils.getAllGameSaveList().get(0).getUserid());

        // saveGameNoMemory builds the reply for full storage: status 500 with a fixed message.
        JsonObject full = json(AvgSdkUtils.saveGameNoMemory()).getAsJsonObject();
        assertEquals(500, full.get("status").getAsInt());
        assertEquals("手机存储不足", full.get("data").getAsString());
    }

    @Test
    public void aHostListenerKeepsTheSavesInstead() throws Exception {
        List<String> asked = new ArrayList<>();
        // With a listener set, every save command goes to it instead of the local table, and each
        // method below records its call in asked.
        NTAvg.setOnDataOperateListener(new OnDataOperateListener() {
            @Override
            public void onDownloaded(String fileName, String id) {
            }

            @Override
            public List<GameConfigBean> getGameConfigList() {
                return new ArrayList<>();
            }

            @Override
            public String saveGameToLocalStorage(int gameId, String saveId, String saveData, String buffer, String saveName,
                                                 int type, int zip, long ts, long ts2, int index) {
                // buffer receives the save body x, ts2 the modifyTime 5, and index 2 from the id's
                // length.
                asked.add("save " + gameId + " " + saveId + " " + buffer + " " + saveName + " " + ts2 + " " + index);
                return "saved";
            }

            @Override
            public String getGameSaveList(int gameId) {
                asked.add("list " + gameId);
                return "[]";
            }

            @Override
            public List<ArchiveDataBean> getAllGameSaveList() {
                asked.add("all");
                return new ArrayList<>();
            }

            @Override
            public void copyOldArchive(String gameId, String userId, List<ArchiveDataBean> list, DataCopyCallback callback) {
                // userId comes from the session, 1004 after login, because the caller passes only
                // the game id.
                asked.add("copy " + gameId + " " + userId);
            }

            @Override
            public String getGameSave(String saveId) {
                asked.add("get " + saveId);
                return "one";
            }

            @Override
            public void onFileSaved(String fileName, String gameId) {
            }
        });
        login("1004");
        play(0);
        // The listener's return values come back unchanged as the responses.
        assertEquals("saved", engine("saveGameToLocalStorage", "s1", save("d1", "x", "slot", 5)).getAsString());
        assertEquals("[]", engine("getGameSaveList", "l1", "").getAsString());
        assertEquals("one", engine("getGameSave", "g1", "{\"saveId\":\"d1\"}").getAsString());
        AvgSdkUtils.getAllGameSaveList();
        // A null callback is passed, and the copy still reaches the listener.
        AvgSdkUtils.copyOldArchive("101", new ArrayList<ArchiveDataBean>(), null);
        // Game 101 is the game of row 0.
        assertEquals("[save 101 d1 x slot 5 2, list 101, get d1, all, copy 101 1004]", asked.toString());
        NTAvg.mOnDataOperateListener = null;
        // Once the listener is removed, the local table answers again and holds none of the saves
        // the listener took.
        assertEquals(0, engineJson("getGameSaveList", "l2", "").getAsJsonArray().size());
    }

    @Test
    public void localStorageSetsGetsRemovesAndListsItems() throws Exception {
        play(0);
        // A set answers a boolean, and setting a key again replaces its value.
        assertTrue(engine("avgLocalStorageSetItem", "i1", "{\"key\":\"volume\",\"value\":\"80\"}").getAsBoolean());
        assertTrue(engine("avgLocalStorageSetItem", "i2", "{\"key\":\"name\",\"value\":\"小雨\"}").getAsBoolean());
        assertEquals("80", engine("avgLocalStorageGetItem", "i3", "{\"key\":\"volume\"}").getAsString());
        engine("avgLocalStorageSetItem", "i4", "{\"key\":\"volume\",\"value\":\"60\"}");
        assertEquals("60", engine("avgLocalStorageGetItem", "i5", "{\"key\":\"volume\"}").getAsString());
        // Lists the key/value objects; their order is not asserted, only that they are present.
        JsonArray all = json(AvgSdkUtils.avgLocalStorageAll()).getAsJsonArray();
        assertEquals(2, all.size());
        assertTrue(all.contains(json("{\"key\":\"name\",\"value\":\"小雨\"}")));

        assertTrue(engine("avgLocalStorageRemoveItem", "i6", "{\"key\":\"volume\"}").getAsBoolean());
        // A removed or missing key reads as an empty string.
        assertEquals("", engine("avgLocalStorageGetItem", "i7", "{\"key\":\"volume\"}").getAsString());
        assertEquals(1, json(AvgSdkUtils.avgLocalStorageAll()).getAsJsonArray().size());
        // An empty key is refused, and params with no key read as empty.
        assertFalse(engine("avgLocalStorageSetItem", "i8", "{\"key\":\"\",\"value\":\"x\"}").getAsBoolean());
        assertEquals("", engine("avgLocalStorageGetItem", "i9", "{}").getAsString());
    }

    @Test
    public void keysThatLeaveTheirFolderAreRefused() throws Exception {
        play(0);
        // Keys whose .. would leave the storage folder are refused for both set and remove.
        assertFalse(engine("avgLocalStorageSetItem", "p1", "{\"key\":\"../x\",\"value\":\"v\"}").getAsBoolean());
        assertFalse(engine("avgLocalStorageRemoveItem", "p2", "{\"key\":\"../../x\"}").getAsBoolean());
        assertNull(LocalStorageFileUtils.queryOne("../local2/x"));
        // Nothing was written next to ROOT, so the refused set did not escape the folder.
        assertFalse(new File(new File(LocalStorageFileUtils.ROOT).getParentFile(), "x").exists());

        // GameSaveUtils follows the same rules. An insert overwrites and a delete removes, after
        // which a query answers null, while a refused name queries as an empty string.
        assertTrue(GameSaveUtils.insertData("slot1", "存档"));
        assertEquals("存档", GameSaveUtils.queryOne("slot1"));
        assertTrue(GameSaveUtils.insertData("slot1", "new"));
        assertEquals("new", GameSaveUtils.queryOne("slot1"));
        assertTrue(GameSaveUtils.deleteOne("slot1"));
        assertNull(GameSaveUtils.queryOne("slot1"));
        assertFalse(GameSaveUtils.insertData("../x", "v"));
        assertFalse(GameSaveUtils.insertData("../save2/x", "v"));
        assertFalse(GameSaveUtils.deleteOne("../x"));
        assertEquals("", GameSaveUtils.queryOne("../x"));
        assertFalse(GameSaveUtils.insertData("", "v"));
        // A save whose write fails is not reported as written.
        assertFalse(GameSaveUtils.insertData("slot2", null));
    }

    @Test
    public void theWebViewsLocalStorageIsCopiedOnce() throws Exception {
        // As NTAvg.init's X5 set-up calls it once X5 has answered (X5 answers once a process).
        AvgSdkUtils.copyH5LocalStorage(main);
        // The second WebView is only made after the first one's answer is handled.
        waitFor(() -> WebViews.MADE.size() == 1);
        answer(WebViews.MADE.get(0), "{\"volume\":\"80\",\"name\":\"h5\"}");
        waitFor(() -> WebViews.MADE.size() == 2);
        // The second answer overrides the first where keys overlap: name becomes x5 while volume
        // keeps 80.
        answer(WebViews.MADE.get(1), "{\"name\":\"x5\"}");
        assertTrue(SessionUtil.isLocalStorageCopied());
        play(0);
        assertEquals("80", engine("avgLocalStorageGetItem", "w1", "{\"key\":\"volume\"}").getAsString());
        assertEquals("x5", engine("avgLocalStorageGetItem", "w2", "{\"key\":\"name\"}").getAsString());

        // The copied flag is now set, so a second call makes no WebView and MADE stays at 2.
        AvgSdkUtils.copyH5LocalStorage(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, WebViews.MADE.size());
    }

    /** The storage script answers this JSON, quoted as evaluateJavascript gives it. */
    private static void answer(ShadowWebView webView, String storage) {
        // Idles first so that the posted evaluateJavascript call has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("JSON.stringify(window.localStorage)", webView.getLastEvaluatedJavascript());
        JsonArray quoted = new JsonArray();
        quoted.add(storage);
        String value = quoted.toString();
        // evaluateJavascript hands back a string result as a JSON string literal, and quoting the
        // one array element and cutting off the brackets gives exactly that literal.
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue(value.substring(1, value.length() - 1));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
