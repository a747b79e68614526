/*
 * Tests the user centre with a signed-in account. Each test logs in through MainActivity, opens
 * UserCenterActivity from its user_center button, and walks the bind, unbind, change and delete
 * flows screen by screen. Every sub-screen is an A13SdkFragmentActivity built from the next
 * for-result start that has request code 0. When a flow ends, closeBack hands each screen's result
 * code back to the screen before it, from last to first, as Android would. Confirmations come
 * through dialogs found by their message text. Outcomes are read from the overview rows, from
 * toasts and from StandInServer's account records.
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
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.standin.StandInServer;
import com.netease.a14.activity.A13SdkFragmentActivity;
import com.netease.a14.activity.LoginMainActivity;
import com.netease.a14.activity.UserCenterActivity;
import com.netease.a14.util.CommomUtil;
import com.netease.a14.util.TextInfoUtil;
import com.netease.avg.qv.MainActivity;
import com.netease.avg.qv.wxapi.WXEntryActivity;
import com.netease.loginapi.URSdk;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The account SDK's user centre as MainActivity's "个人中心" opens it after a login: the account
 * overview, binding and unbinding, changing the phone and password, and deleting the account,
 * against the stand-in server and the URS, QQ, Weibo and WeChat stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * These are the message texts of the delete and unbind confirm dialogs, which answer() matches
     * before tapping.
     */
    private static final String DELETE = "删除账号，数据将无法恢复";
    private static final String UNBIND = "确定要解除绑定吗？";

    private MainActivity main;
    /**
     * The controller is kept so weChatAnswers can pause and resume the centre.
     */
    private ActivityController<UserCenterActivity> controller;
    private UserCenterActivity centre;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void openMain() {
        // Before each test, a13Accounts and the request log start empty.
        StandInServer.reset();
        AVG.setQQAppID("qq-app");
        AVG.setWeChatAppId("wx-app", "wx-secret");
        AVG.setSinaAppId("wb-app", "wb-secret");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void clearAppIds() {
        AVG.setQQAppID("");
        AVG.setWeChatAppId("", "");
        AVG.setSinaAppId("", "");
    }

    private LoginMainActivity openLogin() {
        main.findViewById(R.id.login).performClick();
        // Robolectric does not launch the login screen, so it is built from the Intent
        // MainActivity asked to start.
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Ticks the agreement so that every login button on this screen works.
        login.findViewById(R.id.check_box1).performClick();
        return login;
    }

    private void phoneLogin(String mobile, String password) throws InterruptedException {
        // Waits only for the phone screen to finish, and the login screen is not handed its result
        // here.
        A13SdkFragmentActivity phone = open(openLogin(), R.id.login);
        type(phone, R.id.phone_edit, mobile);
        type(phone, R.id.password_edit, password);
        phone.findViewById(R.id.login).performClick();
        waitFor(phone::isFinishing);
    }

    private void mailLogin(String mail, String password) throws InterruptedException {
        // The mail account is added to URSdk first, because the mail screen checks the account
        // against URSdk.
        URSdk.addAccount(mail, password);
        A13SdkFragmentActivity login = open(openLogin(), R.id.netease);
        type(login, R.id.phone_edit, mail);
        type(login, R.id.password_edit, password);
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
    }

    /**
     * QQ needs no installed client here, and the tap alone completes the login.
     */
    private void qqLogin() throws InterruptedException {
        LoginMainActivity login = openLogin();
        login.findViewById(R.id.qq).performClick();
        waitFor(login::isFinishing);
    }

    /** Opens the user centre from MainActivity and waits for the account to show. */
    private void openCentre() throws InterruptedException {
        main.findViewById(R.id.user_center).performClick();
        Intent userCentre = shadowOf(main).getNextStartedActivity();
        // The controller is stored for weChatAnswers.
        controller = Robolectric.buildActivity(UserCenterActivity.class, userCentre).setup();
        centre = controller.get();
        // Four rows are the sign that the overview has been filled: the bindings list every method
        // except the one the account registered with.
        waitFor(() -> ((ViewGroup) centre.findViewById(R.id.other_layout)).getChildCount() == 4);
    }

    private A13SdkFragmentActivity open(Activity from, int button) throws InterruptedException {
        return open(from.findViewById(button));
    }

    /** Taps a view that opens a screen, and opens it. */
    private A13SdkFragmentActivity open(View button) throws InterruptedException {
        button.performClick();
        return next();
    }

    /**
     * Waits for the next screen to be asked for and opens it. Every screen's starts share one list,
     * which also holds those without a result (requestCode -1): they are passed over.
     */
    private A13SdkFragmentActivity next() throws InterruptedException {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Each call removes one entry. An entry whose request code is not 0 fails the check and is
        // dropped, so the next poll moves on to the following entry.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivityForResult()) != null && next[0].requestCode == 0);
        return Robolectric.buildActivity(A13SdkFragmentActivity.class, next[0].intent).setup().get();
    }

    /** Waits for each screen to close and hands its result back to the one before it, as Android does. */
    private static void closeBack(Activity... screens) throws InterruptedException {
        // Walks from the last screen back to the first, and screens[0] only receives a result and
        // is never waited on. For (centre, bind, check), check's result goes to bind, and then
        // bind's result goes to centre.
        for (int i = screens.length - 1; i > 0; i--) {
            waitFor(screens[i]::isFinishing);
            // Each wait runs after the previous hand-off, so a screen that finishes only once it
            // gets its successor's result is caught in the right order.
            shadowOf(screens[i - 1]).receiveResult(new Intent(screens[i - 1], A13SdkFragmentActivity.class),
                    shadowOf(screens[i]).getResultCode(), null);
        }
    }

    /** Waits for the confirm dialog asking this and taps ok or cancel. */
    private static void answer(String question, boolean ok) throws InterruptedException {
        // Matching the message text makes sure the intended dialog is answered, not an older one
        // that is still showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && question.equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.message))));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ok confirms and cancel dismisses, so the dialog's layout must hold both ids.
        dialog.findViewById(ok ? R.id.ok : R.id.cancel).performClick();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The overview's row for this method ("手机号", "邮箱", "微信", "QQ", "微博"). */
    private View row(String method) {
        ViewGroup rows = (ViewGroup) centre.findViewById(R.id.other_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are found by their account_name label. A method that has no row, such as the
            // registration method, gives null.
            if (method.equals(text(rows.getChildAt(i).findViewById(R.id.account_name)))) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private void waitForRow(String method, String info) throws InterruptedException {
        // row can be null until the overview has loaded, hence the null check before its info is
        // read.
        waitFor(() -> row(method) != null && info.equals(text(row(method).findViewById(R.id.account_info))));
    }

    private void waitForToast(String toast) throws InterruptedException {
        waitFor(() -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The reset means the next waitForToast cannot match this toast again.
        ShadowToast.reset();
    }

    /** The stand-in server's record of the signed-in account (the app keeps its id), or null once deleted. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> account() {
        Map<String, Object> accounts = (Map<String, Object>) StandInServer.state().get("a13Accounts");
        // The map is keyed by the id the app keeps in TextInfoUtil. The tests put fields into the
        // returned record to give an account a binding directly.
        return (Map<String, Object>) accounts.get(TextInfoUtil.getID());
    }


    /** WeChat comes to the front and answers the centre's auth request with this code, as WeChat sends it. */
    private void weChatAnswers(String code) {
        // Pausing comes first, because WeChat covers the centre once the auth request goes out.
        controller.pause();
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode is left at 0, which is ERR_OK, so every answer sent this way is a success.
        resp.code = code;
        resp.state = "avg_wx_login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        Application app = RuntimeEnvironment.getApplication();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=wx-app";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        // WXEntryActivity is built from the Intent that send started, so the answer reaches the
        // app before the centre resumes.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        controller.resume();
    }

    @Test
    public void overviewShowsTheRegistrationMethodAndTheBindings() throws Exception {
        StandInServer.addMobileAccount("13800000001", "secret1");
        phoneLogin("13800000001", "secret1");
        openCentre();
        // The top section shows the registration method: the phone, with its number and the
        // selected phone icon.
        assertEquals("手机号", text(centre.findViewById(R.id.account_name)));
        assertEquals("13800000001", text(centre.findViewById(R.id.account_info)));
        assertEquals(R.drawable.ic_account_phone_selected,
                shadowOf(((ImageView) centre.findViewById(R.id.account_img)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.right_icon).getVisibility());
        for (String method : new String[] {"微信", "QQ", "微博", "邮箱"}) {
            assertEquals("未绑定", text(row(method).findViewById(R.id.account_info)));
        }
        assertEquals(R.drawable.ic_account_qq_normal,
                shadowOf(((ImageView) row("QQ").findViewById(R.id.account_img)).getDrawable()).getCreatedFromResId());
        // The registration method has no row of its own among the bindings.
        assertNull(row("手机号"));
    }

    @Test
    public void bindAPhoneWithItsSmsCodeThenAPassword() throws Exception {
        qqLogin();
        openCentre();
        // Tapping the unbound phone row starts the bind flow.
        A13SdkFragmentActivity bind = open(row("手机号"));
        type(bind, R.id.phone_edit, "13800000002");
        A13SdkFragmentActivity check = open(bind, R.id.get_next);
        type(check, R.id.num_edit, StandInServer.smsCode("13800000002"));
        check.findViewById(R.id.get_next).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivityForResult()) != null && next[0].requestCode == 0);
        // The screen turns, and Android makes it anew from its saved state.
        A13SdkFragmentActivity password = Robolectric.buildActivity(A13SdkFragmentActivity.class, next[0].intent)
                .setup().recreate().get();
        // On the password screen, the password is typed into num_edit.
        type(password, R.id.num_edit, "secret2");
        password.findViewById(R.id.get_next).performClick();
        // The password screen's result goes to check, check's result goes to bind, and bind's
        // result goes to the centre.
        closeBack(centre, bind, check, password);
        waitForRow("手机号", "13800000002");
        // The server stores the MD5 of the password, so the expected value is computed through
        // CommomUtil.md5.
        assertEquals(CommomUtil.md5("secret2"), account().get("password"));
    }

    @Test
    public void bindAMailbox() throws Exception {
        qqLogin();
        URSdk.addAccount("player3@163.com", "mail-pw3");
        openCentre();
        A13SdkFragmentActivity bind = open(row("邮箱"));
        type(bind, R.id.phone_edit, "player3@163.com");
        type(bind, R.id.password_edit, "mail-pw3");
        bind.findViewById(R.id.login).performClick();
        closeBack(centre, bind);
        waitForRow("邮箱", "player3@163.com");
    }

    @Test
    public void unbindTheMailboxThenThePhone() throws Exception {
        qqLogin();
        URSdk.addAccount("player4@163.com", "mail-pw4");
        // Gives the QQ account a mail binding and a phone binding directly in the server record,
        // without going through the bind flows.
        account().put("netease", "player4@163.com");
        account().put("mobile", "13800000004");
        openCentre();
        row("邮箱").performClick();
        answer(UNBIND, true);
        // Unbinding the mail asks for its password on a new screen.
        A13SdkFragmentActivity mail = next();
        type(mail, R.id.password_edit, "mail-pw4");
        mail.findViewById(R.id.get_next).performClick();
        closeBack(centre, mail);
        waitForRow("邮箱", "未绑定");

        row("手机号").performClick();
        answer(UNBIND, true);
        A13SdkFragmentActivity check = next();
        type(check, R.id.num_edit, StandInServer.smsCode("13800000004"));
        check.findViewById(R.id.get_next).performClick();
        // Unbinding the phone is confirmed twice: once before the code screen and again after the
        // code has been entered.
        answer(UNBIND, true);
        closeBack(centre, check);
        waitForRow("手机号", "未绑定");
        // The server record has no mobile field after the unbind.
        assertNull(account().get("mobile"));
    }

    @Test
    public void bindAndUnbindQqWeiboAndWeChat() throws Exception {
        // The Weibo and WeChat clients are installed. QQ works without a client.
        QuickLoginTest.install("com.sina.weibo");
        QuickLoginTest.install("com.tencent.mm");
        StandInServer.addMobileAccount("13800000005", "secret5");
        phoneLogin("13800000005", "secret5");
        openCentre();
        row("QQ").performClick();
        // A bound row shows a label followed by the third-party id, as in QQ用户 followed by
        // qq_openid_qq-app.
        waitForRow("QQ", "QQ用户qq_openid_qq-app");
        row("微博").performClick();
        waitForRow("微博", "微博用户wb_uid_wb-app");
        row("微信").performClick();
        weChatAnswers("wx-code-5");
        waitForRow("微信", "微信用户wx-code-5");
        assertEquals("qq_openid_qq-app", account().get("qq"));

        row("QQ").performClick();
        answer(UNBIND, true);
        waitForRow("QQ", "未绑定");
        row("微博").performClick();
        answer(UNBIND, true);
        waitForRow("微博", "未绑定");
        row("微信").performClick();
        answer(UNBIND, true);
        // Unbinding WeChat needs a new WeChat auth answer as well.
        weChatAnswers("wx-code-5");
        waitForRow("微信", "未绑定");
        assertNull(account().get("wechat"));
    }

    @Test
    public void changeThePhoneNumberThenThePassword() throws Exception {
        StandInServer.addMobileAccount("13800000006", "secret6");
        phoneLogin("13800000006", "secret6");
        openCentre();
        A13SdkFragmentActivity phone = open(centre, R.id.account_layout);
        // The number is masked to its first three and last four digits.
        assertEquals("电话号码：138****0006", text(phone.findViewById(R.id.phone_number)));
        // Changing the phone takes the old number's code first, then the new number, then the new
        // number's code.
        A13SdkFragmentActivity oldCode = open(phone, R.id.change_phone);
        type(oldCode, R.id.num_edit, StandInServer.smsCode("13800000006"));
        A13SdkFragmentActivity newPhone = open(oldCode, R.id.get_next);
        type(newPhone, R.id.phone_edit, "13900000006");
        A13SdkFragmentActivity newCode = open(newPhone, R.id.get_next);
        type(newCode, R.id.num_edit, StandInServer.smsCode("13900000006"));
        newCode.findViewById(R.id.get_next).performClick();
        closeBack(centre, phone, oldCode, newPhone, newCode);
        // The overview's info shows the new number once the flow has closed.
        waitFor(() -> "13900000006".equals(text(centre.findViewById(R.id.account_info))));

        phone = open(centre, R.id.account_layout);
        A13SdkFragmentActivity password = open(phone, R.id.change_pw);
        // The password screen already names the new number, which shows the change applies to the
        // signed-in account.
        assertEquals("你的手机号：13900000006", text(password.findViewById(R.id.text)));
        type(password, R.id.password_edit, "secret66");
        A13SdkFragmentActivity check = open(password, R.id.get_next);
        type(check, R.id.num_edit, StandInServer.smsCode("13900000006"));
        check.findViewById(R.id.get_next).performClick();
        closeBack(centre, phone, password, check);
        assertEquals(CommomUtil.md5("secret66"), account().get("password"));
    }

    /** Deletes the signed-in mail or phone account through its screen, which asks for the password. */
    private void deleteWithPassword(String password) throws Exception {
        // This helper is used for mail and phone accounts, which must already be signed in.
        openCentre();
        centre.findViewById(R.id.delete_account).performClick();
        answer(DELETE, true);
        A13SdkFragmentActivity delete = next();
        type(delete, R.id.password_edit, password);
        delete.findViewById(R.id.get_next).performClick(); // the captcha first, then the dialog
        // The second DELETE dialog appears after the captcha.
        answer(DELETE, true);
        closeBack(centre, delete);
        // A completed delete closes the centre, signs the user out and removes the server record.
        assertTrue(centre.isFinishing());
        assertFalse(AVG.hasLogin());
        assertNull(account());
    }

    @Test
    public void deleteAMailAPhoneAndAQuickLoginAccount() throws Exception {
        mailLogin("player7@163.com", "mail-pw7");
        deleteWithPassword("mail-pw7");
        StandInServer.addMobileAccount("13800000007", "secret7");
        phoneLogin("13800000007", "secret7");
        // The phone account is deleted in the same test after the mail one, so the app must accept
        // a new login after a delete.
        deleteWithPassword("secret7");

        qqLogin();
        openCentre();
        centre.findViewById(R.id.delete_account).performClick();
        answer(DELETE, true); // then QQ's auth, the delete, the captcha the server asks for, the delete again
        waitFor(centre::isFinishing);
        assertFalse(AVG.hasLogin());
        assertNull(account());
        List<?> requests = (List<?>) StandInServer.state().get("requests");
        // The request log records each call as its method and path, so frequency counts the delete
        // calls.
        assertEquals(2, Collections.frequency(requests, "DELETE sdk.example/avg-portal-api/user"));
    }

    @Test
    public void shortPasswordsAndWrongOrSpentCodesAreRefused() throws Exception {
        StandInServer.addMobileAccount("13800000008", "secret8");
        phoneLogin("13800000008", "secret8");
        openCentre();
        A13SdkFragmentActivity phone = open(centre, R.id.account_layout);
        A13SdkFragmentActivity password = open(phone, R.id.change_pw);
        // Five characters are too short, and the password is refused before any code screen opens.
        type(password, R.id.password_edit, "12345");
        password.findViewById(R.id.get_next).performClick();
        waitForToast("密码不得少于6位");

        A13SdkFragmentActivity oldCode = open(phone, R.id.change_phone);
        // A wrong code empties the field, as the assertion below checks.
        type(oldCode, R.id.num_edit, "000000");
        oldCode.findViewById(R.id.get_next).performClick();
        waitForToast("验证码错误");
        assertEquals("", text(oldCode.findViewById(R.id.num_edit)));
        type(oldCode, R.id.num_edit, StandInServer.smsCode("13800000008"));
        oldCode.findViewById(R.id.get_next).performClick(); // its request went with the wrong code
        // The correct code now only brings a toast asking for a new code, and the screen stays
        // open.
        waitForToast("重新获取验证码");
        assertFalse(oldCode.isFinishing());
    }

    @Test
    public void cancelledDialogsLeaveTheAccountAsItWas() throws Exception {
        qqLogin();
        // A phone binding is put directly into the record, so the unbind dialog has a binding to
        // cancel.
        account().put("mobile", "13800000009");
        openCentre();
        row("手机号").performClick();
        answer(UNBIND, false);
        centre.findViewById(R.id.delete_account).performClick();
        answer(DELETE, false);
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the list of starts unchanged, and null shows that neither cancel opened a
        // screen.
        assertNull(shadowOf(centre).peekNextStartedActivity()); // no screen opened
        assertFalse(centre.isFinishing());
        assertEquals("13800000009", account().get("mobile"));
        assertTrue(AVG.hasLogin());
    }

    @Test
    public void takenAccountsAndNumbersAndWrongPasswordsAreRefused() throws Exception {
        StandInServer.addMobileAccount("13800000010", "secret10");
        StandInServer.addMobileAccount("13900000010", "secret10");
        qqLogin(); // the QQ account now exists; the phone account cannot bind it
        // Logs out so that the phone account can log in next.
        AVG.loginOut();
        phoneLogin("13800000010", "secret10");
        openCentre();
        row("QQ").performClick();
        // The QQ id already belongs to the other account, so the binding is refused.
        waitForToast("该账号已绑定其他用户");

        A13SdkFragmentActivity phone = open(centre, R.id.account_layout);
        A13SdkFragmentActivity oldCode = open(phone, R.id.change_phone);
        type(oldCode, R.id.num_edit, StandInServer.smsCode("13800000010"));
        A13SdkFragmentActivity newPhone = open(oldCode, R.id.get_next);
        type(newPhone, R.id.phone_edit, "1390000");
        newPhone.findViewById(R.id.get_next).performClick();
        // Seven digits are refused with a toast, and the screen stays open for a new number.
        waitForToast("请输入正确手机号");
        type(newPhone, R.id.phone_edit, "13900000010");
        A13SdkFragmentActivity newCode = open(newPhone, R.id.get_next);
        type(newCode, R.id.num_edit, StandInServer.smsCode("13900000010"));
        newCode.findViewById(R.id.get_next).performClick();
        // 13900000010 is already another account's number.
        waitForToast("该手机号已被绑定");

        centre.findViewById(R.id.delete_account).performClick();
        answer(DELETE, true);
        A13SdkFragmentActivity delete = next();
        // A wrong password fails after the second dialog, so the delete screen stays open and the
        // account stays signed in.
        type(delete, R.id.password_edit, "wrong-pw");
        delete.findViewById(R.id.get_next).performClick();
        answer(DELETE, true);
        waitForToast("账号或密码错误");
        assertFalse(delete.isFinishing());
        assertTrue(AVG.hasLogin());
    }
}
