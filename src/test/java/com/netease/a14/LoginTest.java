/*
 * Robolectric tests that drive the login flows through real screen objects, starting from
 * MainActivity's login button. Each next screen is built by hand from the Intent the previous
 * screen asked to start. Results are read from toasts, from screens finishing and from the SDK's
 * login state. StandInServer is started once for the class and reset before each test, so accounts
 * and SMS codes never carry over between tests. waitFor and type are static because the other test
 * classes reuse them.
 */
package com.netease.a14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.standin.StandInServer;
import com.netease.a14.activity.A13SdkFragmentActivity;
import com.netease.a14.activity.LoginMainActivity;
import com.netease.a14.util.TextInfoUtil;
import com.netease.avg.qv.MainActivity;
import com.netease.avg.sdk.NTAvg;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The account SDK's login screens as MainActivity opens them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private MainActivity main;
    private LoginMainActivity login;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void openLogin() {
        // Clears the accounts and recorded state left by earlier tests before any screen reads
        // them.
        StandInServer.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click only records an Intent, because Robolectric does not launch activities. The
        // next line builds LoginMainActivity from that Intent by hand.
        main.findViewById(R.id.login).performClick();
        login = Robolectric.buildActivity(LoginMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // Removes any pending for-result entry left from opening the login screen, so that open()
        // later takes the entry for the screen it has just asked for.
        shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Polls up to 200 times. Before each check it idles the main looper so that posted callbacks
     * run, and after a miss it sleeps 50 ms, about 10 seconds in all before the AssertionError.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a button that opens another screen, waits for it to be asked for, and opens it. */
    private A13SdkFragmentActivity open(Activity from, int button) throws InterruptedException {
        from.findViewById(button).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The lambda both tests for the entry and stores it. A one-element array is used because a
        // lambda can only capture effectively final locals, and the start may come only after
        // asynchronous work.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        // The screen is built from the requested Intent, so it sees the same extras it would get
        // on a device.
        return Robolectric.buildActivity(A13SdkFragmentActivity.class, next[0].intent).setup().get();
    }

    /** Hands a finished screen's result back to the one that opened it, as Android does. */
    private static void finish(Activity from, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        // The result code is copied from what the finished screen set, and no data Intent is
        // passed back.
        shadowOf(from).receiveResult(new Intent(from, screen.getClass()), shadow.getResultCode(), null);
    }

    private void tick() {
        // Taps check_box1, which ticks the agreement box check_box, as the first test asserts.
        // Every login path here needs this tick first.
        login.findViewById(R.id.check_box1).performClick();
    }

    @Test
    public void tickBoxGatesEveryLoginAndAgreementsOpen() throws Exception {
        // Both buttons are tapped while the box is unticked. Neither may start a screen, and the
        // toast asks the user to agree to the terms and the privacy policy first.
        login.findViewById(R.id.login).performClick();
        login.findViewById(R.id.register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // null shows that neither tap started a screen for a result.
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertEquals("请先同意服务条款和隐私政策", ShadowToast.getTextOfLatestToast());

        tick();
        assertTrue(((CheckBox) login.findViewById(R.id.check_box)).isChecked());
        // After the tick, the agreement link opens a web screen, and the test checks the page that
        // screen loaded.
        A13SdkFragmentActivity terms = open(login, R.id.xieyi_1);
        assertEquals("https://sdk.example/eula_1.0.0.html",
                shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
        // close_page finishes the login screen itself.
        login.findViewById(R.id.close_page).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneLoginSignsInTheAccountAndThePortal() throws Exception {
        // The returned id is the server's account id, which is later compared with
        // TextInfoUtil.getID() as a string.
        int id = StandInServer.addMobileAccount("13800000001", "secret1");
        tick();
        A13SdkFragmentActivity phone = open(login, R.id.login);
        type(phone, R.id.phone_edit, "13800000001");
        type(phone, R.id.password_edit, "wrong1");
        phone.findViewById(R.id.login).performClick();
        // The wait is on the toast text because the wrong-password answer comes back
        // asynchronously. String.valueOf turns a missing toast into "null", so the comparison is
        // false instead of throwing.
        waitFor(() -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(AVG.hasLogin());

        type(phone, R.id.password_edit, "secret1");
        phone.findViewById(R.id.login).performClick();
        // The phone screen finishing is the sign of success. Its result must then be handed back
        // by hand before the login screen closes.
        waitFor(phone::isFinishing);
        finish(login, phone);
        assertTrue(login.isFinishing());
        assertTrue(AVG.hasLogin());
        assertEquals(String.valueOf(id), TextInfoUtil.getID());
        // The getLoginStatus flag can turn true later than hasLogin, hence the separate wait.
        waitFor(NTAvg::getLoginStatus);

        // Logging out must clear hasLogin again.
        AVG.loginOut();
        assertFalse(AVG.hasLogin());
    }

    @Test
    public void captchaRetriesTheLoginAfterValidation() throws Exception {
        StandInServer.addMobileAccount("13800000002", "secret2");
        // With a captcha required for this number, the same credentials still succeed with no
        // further input from the test.
        StandInServer.requireCaptcha("13800000002");
        tick();
        A13SdkFragmentActivity phone = open(login, R.id.login);
        type(phone, R.id.phone_edit, "13800000002");
        type(phone, R.id.password_edit, "secret2");
        phone.findViewById(R.id.login).performClick();
        waitFor(phone::isFinishing);
        assertTrue(AVG.hasLogin());
    }

    @Test
    public void phoneLoginChecksThePhoneNumber() throws Exception {
        tick();
        A13SdkFragmentActivity phone = open(login, R.id.login);
        // Seven digits are too short for a phone number. The number is checked on the spot, so
        // idling the looper once is enough for the toast to appear.
        type(phone, R.id.phone_edit, "1380000");
        type(phone, R.id.password_edit, "secret1");
        phone.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机号错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registerWithTheSmsCodeLogsIn() throws Exception {
        tick();
        A13SdkFragmentActivity register = open(login, R.id.register);
        type(register, R.id.phone_edit, "13800000003");
        type(register, R.id.password_edit, "secret3");
        // get_key opens the screen for the SMS code, and the code is read from StandInServer's
        // record for this number.
        A13SdkFragmentActivity check = open(register, R.id.get_key);
        type(check, R.id.num_edit, StandInServer.smsCode("13800000003"));
        check.findViewById(R.id.get_next).performClick();
        waitFor(check::isFinishing);
        assertTrue(AVG.hasLogin());
        // The server must hold exactly one a13 account after the registration.
        Map<String, Object> accounts = (Map<String, Object>) StandInServer.state().get("a13Accounts");
        assertEquals(1, accounts.size());
    }

    @Test
    public void forgotPasswordSetsTheNewOneWithTheSmsCode() throws Exception {
        StandInServer.addMobileAccount("13800000004", "old-pw1");
        tick();
        A13SdkFragmentActivity phone = open(login, R.id.login);
        // The forgot-password screen opens from the phone login screen, not from the first login
        // screen.
        A13SdkFragmentActivity forget = open(phone, R.id.forget_pw);
        type(forget, R.id.phone_edit, "13800000004");
        type(forget, R.id.password_edit, "new-pw1");
        A13SdkFragmentActivity check = open(forget, R.id.get_key);
        type(check, R.id.num_edit, StandInServer.smsCode("13800000004"));
        check.findViewById(R.id.get_next).performClick();
        waitFor(check::isFinishing);

        // Logs out, then logs in again with the new password on the phone screen that is still
        // open, which proves the password changed.
        AVG.loginOut();
        type(phone, R.id.phone_edit, "13800000004");
        type(phone, R.id.password_edit, "new-pw1");
        phone.findViewById(R.id.login).performClick();
        waitFor(phone::isFinishing);
        assertTrue(AVG.hasLogin());
    }
}
