/*
 * Routes SDK log messages: info goes to the NTAvg log listener whenever one is set and to logcat
 * only in debug, while error reaches logcat only in debug; empty messages are dropped.
 */
package com.netease.avg.util;

import android.text.TextUtils;
import android.util.Log;

import com.netease.avg.sdk.NTAvg;

public class NtLog {
    public static boolean debugEnabled = false;
    public static void info(String message){
        if(!TextUtils.isEmpty(message) && null != NTAvg.mOnLogListener){
            NTAvg.mOnLogListener.onLog("NT_AVG_SDK", message);
        }
        if(debugEnabled && !TextUtils.isEmpty(message)){
            Log.i("NT_AVG_SDK: ", message);
        }
    }

    public static void error(String message){
        if(debugEnabled && !TextUtils.isEmpty(message)){
            Log.e("AVG: ", message);
        }
    }
}
