package com.netease.androidcrashhandler.switches;

/**
 * Stand-in for the crash handler SDK's switch: one on/off value (off at first) that holds uploads
 * back while ConfigManager's filter is on.
 */
public class SwitchManager {

    private static final SwitchManager sInstance = new SwitchManager();

    private boolean mSwitchOn = false;

    public static SwitchManager getInstance() {
        return sInstance;
    }

    public boolean isSwitchOn() {
        return mSwitchOn;
    }

    public void setSwitchOn(boolean on) {
        mSwitchOn = on;
    }
}
