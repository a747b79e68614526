/*
 * Bridges a generic game SDK base class to the UCGameSdk channel SDK for startup, login, payment
 * and exit. Each public method builds an SDKParams bundle and calls UCGameSdk.defaultSdk() on the
 * context cast to an Activity. Results mostly come back asynchronously through the event receiver,
 * which reports them via the base class methods finishInit, loginDone, checkOrderDone and
 * exitDone. Calls that throw at once are reported through the same methods with failure values.
 */
package com.netease.ntunisdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Locale;

public class Sdkuc_9game extends SdkBase {

    private static final String TAG = "UniSDK uc_9game";
    private static final String SDK_VERSION    = "9.0.0.1";
    private static final String CHANNEL_NAME   = "uc_9game";

    private OrderInfo mOrder;
    private OnFinishInitListener finishInitListener;

    /**
     * Subscribed handlers keyed by the SDK event numbers. They read finishInitListener and mOrder,
     * so init must run before events 1 or 2 arrive, and checkOrder must run before events 7 or 8.
     */
    private  SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSucc() {
            UniSdkUtils.i(TAG, "onInitSucc");
            finishInitListener.finishInit(0);
        }
        @Subscribe(event = 2)
        private void onInitFailed(String desc) {
            UniSdkUtils.e(TAG, "onInitFailed : " + desc);
            finishInitListener.finishInit(1);
        }
        @Subscribe(event = 7)
        private void onPaySucc(Bundle data) {
            UniSdkUtils.i(TAG, "此处为支付成功回调:( callback data = " + data.getString("response"));
            // The success path sets status 2 and every failure path sets 3, both on the single
            // order most recently passed to checkOrder.
            mOrder.setOrderStatus(2);
            checkOrderDone(mOrder);
            // Writes "00" under "result" into the same Bundle the SDK passed in, after the order
            // is already reported done.
            data.putString("result", "00");
        }
        @Subscribe(event = 8)
        private void onPayFailed(String msg) {
            UniSdkUtils.e(TAG, "支付失败: msg = " + msg);
            mOrder.setOrderStatus(3);
            checkOrderDone(mOrder);
        }

        @Subscribe(event = 15)
        private void onExit(String desc) {
            UniSdkUtils.i(TAG, "退出游戏，此时可以结束游戏进程");
            exitDone();
        }
        @Subscribe(event = 16)
        private void onExitCanceled(String desc) {
            UniSdkUtils.i(TAG, "取消退出游戏");
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String token) {
            UniSdkUtils.i(TAG, "onLoginSucc,token : " + token);
            // UIN is fixed to "0", so the SDK token kept as SESSION is the only per-user value,
            // and getLoginUid returns "0" for every logged-in user.
            setPropStr("UIN", "0");
            setPropStr("SESSION", token);
            setLoginStat(1);
            loginDone(0);
        }
        @Subscribe(event = 5)
        private void onLoginFailed(String desc) {
            UniSdkUtils.i(TAG, "onLoginFailed,desc : " + desc);
            int code = 10;
            // Clears login properties before reporting code 10, the same code that login() uses
            // when its call throws.
            resetCommonProp();
            loginDone(code);
        }

    };


    public Sdkuc_9game(Context ctx) {
        super(ctx);
    }

    @Override
    public void init(OnFinishInitListener initListener) {
        UniSdkUtils.i(TAG, "begin init ... ");
        finishInitListener = initListener;
        // Turns on the exit-view feature, whose dialog openExitView shows.
        setFeature("FEATURE_EXIT_VIEW",true);

        // Falls back to 0 when GAMEID is unset.
        int gameid = getPropInt("GAMEID", 0);
        UniSdkUtils.i(TAG, "gameid = " + gameid );

        ParamInfo gameParams = new ParamInfo();
        gameParams.setGameId(gameid);
        // 1 = portrait (default), 2 = landscape
        int orientation = getPropInt("SCR_ORIENTATION", 1);
		// Only the value 2 selects landscape; any other value, including a missing property, gives
		// portrait.
		if (2 == orientation) {
			gameParams.setOrientation(UCOrientation.LANDSCAPE);
		} else {
			gameParams.setOrientation(UCOrientation.PORTRAIT);
		}

        SDKParams sdkParams = new SDKParams();

        sdkParams.put("gameParams", gameParams);

        // The receiver is registered before initSdk so the init success or failure events can
        // reach it.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
        try {
            UCGameSdk.defaultSdk().initSdk((Activity) myCtx, sdkParams);
        } catch (AliLackActivityException e) {
            UniSdkUtils.e(TAG, "AliLackActivityException : " + e.getMessage());
            // Reports the same failure value, 1, as the onInitFailed handler.
            finishInitListener.finishInit(1);
        }
    }

    @Override
    public void login() {
        UniSdkUtils.i(TAG, "begin login ... ");
        try{
            SDKParams params = new SDKParams();
            params.put("offline_login", false); //是否允许离线登录
            UCGameSdk.defaultSdk().login((Activity) myCtx, params);
        }catch (Exception e) {
            int code = 10;
            resetCommonProp();
            loginDone(code);
        }
    }

    @Override
    public void logout() {
    }

    @Override
    public String getLoginSession() {
        // Returns "not_login" instead of a session before login succeeds.
        return hasLogin()?getPropStr("SESSION"):"not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin()?getPropStr("UIN"):"";
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void checkOrder(OrderInfo order) {
        UniSdkUtils.i(TAG, "begin checkOrder ... ");
        mOrder = order;

        String gameName = getPropStr("GAME_NAME");
        UniSdkUtils.i(TAG, "gameName : " + gameName);
        // Locale.US keeps a dot as the decimal separator. For example, count 3 at price 6.5
        // formats as "19.50".
        String amount = String.format(Locale.US, "%.2f", order.getCount() * order.getProductCurrentPrice());
        UniSdkUtils.i(TAG, "amount : " + amount);

        String url = getPropStr("PAY_CB_URL");
        UniSdkUtils.i(TAG, "url : " + url);
        String orderId = order.getOrderId();
        UniSdkUtils.i(TAG, "orderId : " + orderId);
        String pName = order.getProductName();
        UniSdkUtils.i(TAG, "pName : " + pName);

        SDKParams sdkParams = new SDKParams();

        sdkParams.put("app_name", gameName);
        sdkParams.put("product_name", pName);
        sdkParams.put("order_amount", amount);
        sdkParams.put("notify_url", url);
        // The order id goes both as attach_info and as cp_order_id.
        sdkParams.put("attach_info", orderId);
        sdkParams.put("cp_order_id",orderId );

        // All three caught exceptions end the order with status 3, matching the onPayFailed
        // handler. Any other exception propagates and leaves the order unreported.
        try {
            UCGameSdk.defaultSdk().pay((Activity) myCtx, sdkParams);
        } catch (IllegalArgumentException e) {
            UniSdkUtils.e(TAG, "IllegalArgumentException : " + e.getMessage());
            mOrder.setOrderStatus(3);
            checkOrderDone(mOrder);
        } catch (AliLackActivityException e) {
            UniSdkUtils.e(TAG, "AliLackActivityException : " + e.getMessage());
            mOrder.setOrderStatus(3);
            checkOrderDone(mOrder);
        } catch (AliNotInitException e) {
            UniSdkUtils.e(TAG, "AliNotInitException : " + e.getMessage());
            mOrder.setOrderStatus(3);
            checkOrderDone(mOrder);
        }
    }

    @Override
    public void openManager() {
    }

    @Override
    public String getChannel() {
        return CHANNEL_NAME;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION + "(1)";
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void exit() {
        UniSdkUtils.i(TAG, "begin exit ... ");
        // Unregistering before super.exit stops later SDK events from reaching the handlers.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
        super.exit();
    }

    @Override
	public boolean openExitView() {
    	UniSdkUtils.i(TAG, "begin openExitView ... ");
    	try {
			// Shows the SDK exit dialog. Confirming it raises event 15, whose handler calls
			// exitDone. The method returns true even when the call throws.
			UCGameSdk.defaultSdk().exit((Activity) myCtx, null);
		} catch (AliLackActivityException e) {
			UniSdkUtils.e(TAG, "AliLackActivityException : " + e.getMessage());
		} catch (AliNotInitException e) {
			UniSdkUtils.e(TAG, "AliNotInitException : " + e.getMessage());
		}
    	return true;
	}


}
