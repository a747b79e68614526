/*
 * Imitates the UC game SDK with no screens and no network: each call posts its result event at
 * once, on the caller's thread, to every registered receiver, whereas the real SDK shows its own
 * login and pay screens and answers later.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the UC game SDK. Results reach every registered receiver as numbered events: init
 * 1 (done) or 2 (no game id), login 4 (a session "uc_<game id>_<n>") or 5 (not initialised), pay 7
 * (paid, a Bundle whose "response" names the order) or 8 (unpaid), exit 15 (the user leaves). Pay
 * answers unpaid; only a test's own setPaid(true) makes it paid.
 */
public class UCGameSdk {

    private static final UCGameSdk sInstance = new UCGameSdk();
    private static boolean sPaid;

    private final Set<SDKEventReceiver> mReceivers = new LinkedHashSet<SDKEventReceiver>();
    private int mGameId;
    private int mLogins;

    public static UCGameSdk defaultSdk() {
        return sInstance;
    }

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        mReceivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        mReceivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("initSdk needs an Activity");
        }
        mGameId = ((ParamInfo) params.get("gameParams")).getGameId();
        if (mGameId > 0) {
            post(1);
        } else {
            post(2, "no game id");
        }
    }

    public void login(Activity activity, SDKParams params) {
        if (mGameId > 0) {
            post(4, "uc_" + mGameId + "_" + (++mLogins));
        } else {
            post(5, "not initialised");
        }
    }

    /**
     * Needs cp_order_id and a positive order_amount, else IllegalArgumentException.
     */
    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        String orderId = (String) params.get("cp_order_id");
        if (orderId == null || orderId.length() == 0 || Float.parseFloat((String) params.get("order_amount")) <= 0) {
            throw new IllegalArgumentException("cp_order_id and a positive order_amount are needed");
        }
        // Success depends only on setPaid, which all instances share, not on anything the user
        // does as in the real SDK.
        if (sPaid) {
            Bundle data = new Bundle();
            data.putString("response", "cp_order_id=" + orderId + "&order_amount=" + params.get("order_amount"));
            post(7, data);
        } else {
            post(8, "unpaid");
        }
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(15, "exit");
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException("an Activity is needed");
        }
        if (mGameId <= 0) {
            throw new AliNotInitException("initSdk has not succeeded");
        }
    }

    private void post(int event, Object... args) {
        for (SDKEventReceiver receiver : new ArrayList<SDKEventReceiver>(mReceivers)) {
            receiver.deliver(event, args);
        }
    }
}
