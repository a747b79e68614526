package com.netease.ntunisdk.base;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the UniSDK's channel base: the channel's string props (UDID, the device's Android id,
 * set on creation), its features and login state, and what it reports back to the game (login
 * codes, checked orders, exits), kept in order for a run to read. The channel made last is the one
 * SdkMgr hands out.
 */
public abstract class SdkBase {

    protected Context myCtx;

    private final Map<String, String> mProps = new HashMap<String, String>();
    private final Map<String, Boolean> mFeatures = new HashMap<String, Boolean>();
    private int mLoginStat = 0;

    public final List<Integer> loginResults = new ArrayList<Integer>();
    public final List<OrderInfo> checkedOrders = new ArrayList<OrderInfo>();
    public int exits = 0;

    public SdkBase(Context ctx) {
        myCtx = ctx;
        setPropStr("UDID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        SdkMgr.setInst(this);
    }

    public void setPropStr(String key, String value) {
        mProps.put(key, value);
    }

    public String getPropStr(String key) {
        return getPropStr(key, "");
    }

    public String getPropStr(String key, String def) {
        String value = mProps.get(key);
        return value == null ? def : value;
    }

    public int getPropInt(String key, int def) {
        String value = mProps.get(key);
        return value == null ? def : Integer.parseInt(value);
    }

    public void setFeature(String feature, boolean on) {
        mFeatures.put(feature, on);
    }

    /**
     * 1 once a login succeeded, 0 when logged out.
     */
    public void setLoginStat(int stat) {
        mLoginStat = stat;
    }

    public boolean hasLogin() {
        return mLoginStat == 1;
    }

    /**
     * Forgets the login: its session, uid and state.
     */
    public void resetCommonProp() {
        mProps.remove("SESSION");
        mProps.remove("UIN");
        mLoginStat = 0;
    }

    public void loginDone(int code) {
        loginResults.add(code);
    }

    public void checkOrderDone(OrderInfo order) {
        checkedOrders.add(order);
    }

    public void exitDone() {
        exits++;
    }

    /**
     * The game is ending: the channel's login ends with it.
     */
    public void exit() {
        resetCommonProp();
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    public abstract void checkOrder(OrderInfo order);

    public abstract void openManager();

    public abstract String getChannel();

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    public abstract void upLoadUserInfo();

    public abstract boolean openExitView();
}
