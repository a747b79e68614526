/*
 * Looks up the device's UDID and IMEI through SdkMgr and UniSdkUtils and caches each in a public
 * static field for later calls.
 */
package com.netease.avg.util;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

public class DeviceIds {
    public static String fallbackId = "";
    public static String udid = "";
    public static String imei = "";

    /**
     * Order: cached udid, then the SDK's UDID property, then fallbackId, then the literal "fail";
     * a "fail" result is not cached, so later calls retry the lookup.
     */
    public static String getUdid(){
        if(!TextUtils.isEmpty(udid)){
            return udid;
        }
        try{
            udid = SdkMgr.getInst().getPropStr("UDID","");
        } catch (Exception e){
        }

        if(!TextUtils.isEmpty(udid)){
            return udid;
        }

        if(!TextUtils.isEmpty(fallbackId)){
            return fallbackId;
        }

        return "fail";
    }

    public static String getImei(Activity activity){
        if(!TextUtils.isEmpty(imei)){
            return imei;
        }

        try {
            imei = UniSdkUtils.getMobileIMEI(activity);
        } catch (Exception e){

        }

        // As with the UDID, "fail" is returned but never stored, so the next call asks again.
        if(!TextUtils.isEmpty(imei)){
            return imei;
        } else {
            return "fail";
        }
    }
}
