package com.netease.ntunisdk.base;

/**
 * Stand-in for the UniSDK's manager: hands out the channel SDK made last (null before any).
 */
public class SdkMgr {

    private static SdkBase sInst;

    public static SdkBase getInst() {
        return sInst;
    }

    static void setInst(SdkBase inst) {
        sInst = inst;
    }
}
