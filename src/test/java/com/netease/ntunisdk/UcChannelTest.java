/*
 * Drives Sdkuc_9game against UCGameSdk on a set-up activity, reading each outcome through the init
 * listener, loginResults, checkedOrders, exits and the login session. UCGameSdk's paid flag is
 * static, so each test starts and ends with it false, and every test ends with exit.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.uc.gamesdk.UCGameSdk;

import com.netease.ntunisdk.base.OrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The UC channel (Sdkuc_9game) on the UniSDK and UC SDK stand-ins: init, login, pay and exit, each
 * result coming back as the UC event of its number.
 */
@RunWith(RobolectricTestRunner.class)
public class UcChannelTest {

    private Sdkuc_9game uc;
    /**
     * Collects the code each init call reports: 0 on success, 1 when the game id is 0.
     */
    private final List<Integer> inits = new ArrayList<>();

    @Before
    public void makeChannel() {
        uc = new Sdkuc_9game(Robolectric.buildActivity(Activity.class).setup().get());
        // GAMEID reappears in the login session, which starts uc_880011_ once logged in.
        uc.setPropStr("GAMEID", "880011");
        uc.setPropStr("GAME_NAME", "星夜来信");
        uc.setPropStr("PAY_CB_URL", "https://pay.example/uc/notify");
        UCGameSdk.setPaid(false);
    }

    @After
    public void exitChannel() {
        // Exiting after every test leaves no logged-in channel listening for events in the next
        // one.
        uc.exit();
        UCGameSdk.setPaid(false);
    }

    @Test
    public void initLoginPayAndExit() {
        uc.init(inits::add);
        assertEquals(Arrays.asList(0), inits);

        assertEquals("not_login", uc.getLoginSession());
        uc.login();
        assertTrue(uc.hasLogin());
        assertTrue(uc.getLoginSession().startsWith("uc_880011_"));
        assertEquals("0", uc.getLoginUid());
        assertEquals(Arrays.asList(0), uc.loginResults);

        OrderInfo order = new OrderInfo("P1001", "月卡", 3, 6.0f);
        // With paid left false the order ends in status 3 and is recorded in checkedOrders.
        uc.checkOrder(order);
        assertEquals(3, order.getOrderStatus());
        assertSame(order, uc.checkedOrders.get(0));

        // openExitView returns true and counts one exit; exit itself then clears the login and the
        // uid.
        assertTrue(uc.openExitView());
        assertEquals(1, uc.exits);
        uc.exit();
        assertFalse(uc.hasLogin());
        assertEquals("", uc.getLoginUid());
    }

    @Test
    public void eachResultArrivesAsItsEvent() {
        // 2: init without a game id; 5: login before init succeeded.
        uc.setPropStr("GAMEID", "0");
        // With init refused (1), login reports 10 and no session is created.
        uc.init(inits::add);
        uc.login();
        assertEquals(Arrays.asList(1), inits);
        assertEquals(Arrays.asList(10), uc.loginResults);
        assertEquals("not_login", uc.getLoginSession());

        // Not initialised (AliNotInitException) fails the order like event 8.
        OrderInfo early = new OrderInfo("P1000", "月卡", 1, 6.0f);
        uc.checkOrder(early);
        assertEquals(3, early.getOrderStatus());

        // 1 and 4, then 7 once paid; a zero amount is refused (IllegalArgumentException).
        uc.setPropStr("GAMEID", "880011");
        uc.init(inits::add);
        uc.login();
        assertEquals(Arrays.asList(1, 0), inits);
        assertEquals(Arrays.asList(10, 0), uc.loginResults);
        UCGameSdk.setPaid(true);
        OrderInfo paid = new OrderInfo("P1002", "月卡", 3, 6.0f);
        uc.checkOrder(paid);
        // Once paid the order reaches status 2, while the zero-count order below still ends in 3.
        assertEquals(2, paid.getOrderStatus());
        OrderInfo free = new OrderInfo("P1003", "月卡", 0, 6.0f);
        uc.checkOrder(free);
        assertEquals(3, free.getOrderStatus());
        // Every order is recorded, failed ones included, in the order it was checked.
        assertEquals(Arrays.asList(early, paid, free), uc.checkedOrders);
        // A device whose numbers take a decimal comma still sends 18.00.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        OrderInfo comma = new OrderInfo("P1004", "月卡", 3, 6.0f);
        uc.checkOrder(comma);
        // The default is restored before asserting so a failed check cannot leave later tests on
        // the German locale; 3 × 6.0 is the 18.00 sent.
        Locale.setDefault(locale);
        assertEquals(2, comma.getOrderStatus());

        // After exit the channel hears no more events.
        uc.exit();
        uc.login();
        // The list still holds only the two earlier results.
        assertEquals(Arrays.asList(10, 0), uc.loginResults);
    }
}
