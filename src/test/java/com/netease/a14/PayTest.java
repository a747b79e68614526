/*
 * Tests AVG.createOrder with MainActivity set up, taking the callback's text as the outcome.
 * PayTask's static paid flag decides success or failure. Each test sets the flag, and unpaid
 * resets it after every test so that no later test starts paid. pay blocks the test thread until
 * the first callback arrives.
 */
package com.netease.a14;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.example.billing.PayTask;
import com.netease.a14.bean.CreateOrderParam;
import com.netease.a14.callback.DoCallBack;
import com.netease.avg.qv.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The account SDK's pay, AVG.createOrder, as the app sets AVG going, with the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @After
    public void unpaid() {
        PayTask.setPaid(false);
    }

    /**
     * Success and error both go into one queue. LinkedBlockingQueue can be filled from another
     * thread while the test thread polls it.
     */
    private static String pay() throws Exception {
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();
        CreateOrderParam.ProductListBean gems = new CreateOrderParam.ProductListBean();
        gems.setProductId("gem-6");
        AVG.createOrder("A1", "6 gems", 6f, Collections.singletonList(gems), new CreateOrderParam.ClientInfo(),
                new DoCallBack() {
                    @Override
                    public void onSuccess(String cause) {
                        results.add(cause);
                    }

                    @Override
                    public void onError(String error) {
                        results.add(error);
                    }
                });
        // Waits up to waitFor's limit for the first result. poll then removes that result, and any
        // later callback is left unread.
        LoginTest.waitFor(() -> !results.isEmpty());
        return results.poll();
    }

    @Test
    public void createOrderReportsUnpaidUntilPaid() throws Exception {
        // The first pay runs with PayTask unpaid, because the flag was reset after the previous
        // test.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Do失败", pay());
        PayTask.setPaid(true);
        assertEquals("Do成功", pay());
    }

    @Test
    public void theOtherHandlerReportsTheSameWay() throws Exception {
        // commit writes synchronously, so use_new_handler is already stored as 0 when MainActivity
        // reads avg_info during set-up.
        RuntimeEnvironment.getApplication().getSharedPreferences("avg_info", Context.MODE_PRIVATE).edit()
                .putInt("use_new_handler", 0).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        PayTask.setPaid(true);
        assertEquals("Do成功", pay());
        // The order is the reverse of the first test, so the text follows the flag and not the
        // number of calls made.
        PayTask.setPaid(false);
        assertEquals("Do失败", pay());
    }
}
