/*
 * Tests the mail login and the QQ, Weibo and WeChat quick logins from a login screen that is
 * already ticked. openLogin sets the three app ids before MainActivity is built, and clearAppIds
 * blanks them after each test because they are held by AVG's static calls. install adds a client
 * package to Robolectric's package manager. answerFromWeChat sends a WeChat auth answer through
 * the open SDK's own MMessageActV2 channel, so WXEntryActivity receives it as it would on a
 * device. Success is judged by the login screen finishing, by NTAvg's login status, and by the
 * server account whose field holds the third-party id.
 */
package com.netease.a14;

import static com.netease.a14.LoginTest.type;
import static com.netease.a14.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.example.standin.StandInServer;
import com.netease.a14.activity.A13SdkFragmentActivity;
import com.netease.a14.activity.LoginMainActivity;
import com.netease.a14.util.TextInfoUtil;
import com.netease.avg.qv.MainActivity;
import com.netease.avg.qv.wxapi.WXEntryActivity;
import com.netease.avg.sdk.NTAvg;
import com.netease.loginapi.URSdk;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * NetEase mail login and the QQ, Weibo and WeChat quick logins as MainActivity's login opens them,
 * against the URS, QQ and Weibo stand-ins, the WeChat open SDK and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {

    /**
     * The controller is kept so the WeChat tests can pause and resume the login screen around the
     * trip to WeChat.
     */
    private ActivityController<LoginMainActivity> controller;
    private LoginMainActivity login;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void openLogin() {
        StandInServer.reset();
        // The app ids are set before any screen is built. The ids expected later carry them, as in
        // qq_openid_qq-app.
        AVG.setQQAppID("qq-app");
        AVG.setWeChatAppId("wx-app", "wx-secret");
        AVG.setSinaAppId("wb-app", "wb-secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.login).performClick();
        controller = Robolectric.buildActivity(LoginMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        login = controller.get();
        // The agreement box is ticked once for every test, and the assertion checks that the quick
        // login choices are shown.
        login.findViewById(R.id.check_box1).performClick();
        assertTrue(login.findViewById(R.id.other_layout).isShown());
    }

    @After
    public void clearAppIds() {
        // The ids are blanked after each test, so later tests, including those in other classes,
        // start without them.
        AVG.setQQAppID("");
        AVG.setWeChatAppId("", "");
        AVG.setSinaAppId("", "");
    }

    /** Puts a client on the device: its package, signed (by some key: the open SDK reads WeChat's). */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        // The package goes into the application's package manager, where later lookups of the
        // client find it within this test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The a13 account the stand-in server holds whose field has that value, or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> account(String field, String value) {
        // Walks the values of StandInServer's a13Accounts map and returns the first match.
        // value.equals is used, so a record without the field never matches.
        for (Object account : ((Map<String, Object>) StandInServer.state().get("a13Accounts")).values()) {
            if (value.equals(((Map<String, Object>) account).get(field))) {
                return (Map<String, Object>) account;
            }
        }
        return null;
    }

    /** The login screen closed, MainActivity's LoginCallback heard onSuccess and the game SDK is signed in. */
    private void assertLoggedIn(String field, String value) throws InterruptedException {
        // account(field, value) must find a record here, or the call to get fails the test with a
        // NullPointerException.
        waitFor(login::isFinishing);
        waitFor(NTAvg::getLoginStatus);
        assertEquals(String.valueOf(account(field, value).get("id")), TextInfoUtil.getID());
    }

    private A13SdkFragmentActivity openMailLogin() throws InterruptedException {
        // The mail entry starts its screen for a result, and the Intent is taken from the list of
        // starts.
        login.findViewById(R.id.netease).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
        return Robolectric.buildActivity(A13SdkFragmentActivity.class, next[0].intent).setup().get();
    }

    private static void mailLogin(Activity mail, String account, String password) {
        type(mail, R.id.phone_edit, account);
        type(mail, R.id.password_edit, password);
        mail.findViewById(R.id.login).performClick();
    }

    /** WeChat's answer to a login, sent to the app as WeChat sends it, opening WXEntryActivity. */
    private static void answerFromWeChat(int errCode, String code) {
        // The answer carries errCode, code and the state avg_wx_login, and toBundle writes them in
        // the open SDK's format.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "avg_wx_login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The answer targets this app's package with appid wx-app, the id set in openLogin. send
        // returning true and the started Intent naming WXEntryActivity show that it was delivered.
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=wx-app";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // WXEntryActivity must finish itself right after handling the answer.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
    }

    @Test
    public void mailLoginSignsInTheMailAccount() throws Exception {
        // URSdk must know the mail account before the mail screen can log in with it.
        URSdk.addAccount("player1@163.com", "mail-pw1");
        A13SdkFragmentActivity mail = openMailLogin();
        mailLogin(mail, "player1@163.com", "mail-pw1");
        waitFor(mail::isFinishing);
        // The mail screen's result code is handed to the login screen, which only then finishes
        // the login.
        shadowOf(login).receiveResult(new Intent(login, A13SdkFragmentActivity.class), shadowOf(mail).getResultCode(), null);
        assertLoggedIn("netease", "player1@163.com");
    }

    @Test
    public void qqLoginSignsInTheQqAccount() throws Exception {
        install("com.tencent.mobileqq"); // the code logs in to QQ whether or not its client is there
        login.findViewById(R.id.qq).performClick();
        // The expected openid carries the QQ app id set in openLogin.
        assertLoggedIn("qq", "qq_openid_qq-app");
    }

    @Test
    public void weiboLoginSignsInTheWeiboAccount() throws Exception {
        install("com.sina.weibo");
        login.findViewById(R.id.sina).performClick();
        assertLoggedIn("weibo", "wb_uid_wb-app");
    }

    @Test
    public void weChatLoginSignsInWithTheCodeWeChatAnswers() throws Exception {
        install("com.tencent.mm");
        login.findViewById(R.id.wx).performClick();
        // Pausing mirrors WeChat covering the app. The answer arrives while the login screen is
        // paused and takes effect once it resumes.
        controller.pause(); // WeChat comes to the front
        answerFromWeChat(BaseResp.ErrCode.ERR_OK, "wx-code-1");
        controller.resume();
        // The account's wechat field holds the code WeChat answered with.
        assertLoggedIn("wechat", "wx-code-1");
    }

    @Test
    public void mailLoginRefusesAnUnknownAccountOrAWrongPassword() throws Exception {
        URSdk.addAccount("player2@163.com", "mail-pw2");
        A13SdkFragmentActivity mail = openMailLogin();
        // An unknown account is tried first, then a wrong password, and both give the same toast.
        mailLogin(mail, "nobody@163.com", "mail-pw2");
        waitFor(() -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The reset makes the second wait see a new toast rather than the one from the first
        // attempt.
        ShadowToast.reset();
        mailLogin(mail, "player2@163.com", "wrong-pw");
        waitFor(() -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(mail.isFinishing());
        assertFalse(AVG.hasLogin());
        // No account for the mail address may exist on the server after the failed attempts.
        assertNull(account("netease", "player2@163.com"));
    }

    @Test
    public void cancelledWeChatAnswerLeavesTheLoginOpen() throws Exception {
        install("com.tencent.mm");
        login.findViewById(R.id.wx).performClick();
        controller.pause();
        // ERR_USER_CANCEL comes with no code, so the login must stay open and the SDK signed out.
        answerFromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        controller.resume();
        // Idling lets any callback posted for the cancel run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertFalse(AVG.hasLogin());
    }

    @Test
    public void missingClientsAreNamed() throws Exception {
        // No client packages are installed in this test. WeChat and then Weibo each show the toast
        // saying their client is not installed, and the login screen stays open.
        login.findViewById(R.id.wx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.sina).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AVG.hasLogin());
    }
}
