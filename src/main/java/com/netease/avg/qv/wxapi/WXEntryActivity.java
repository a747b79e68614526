/*
 * WeChat's result screen: it hands a successful auth code to the login flow through AVG's static
 * fields and never shows anything.
 */
package com.netease.avg.qv.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.netease.a14.AVG;
import com.netease.a14.Config;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat answers to (the open SDK sends to <package>.wxapi.WXEntryActivity). A granted
 * login leaves its code in AVG.mLoginCode with AVG.mLoginType 1, so that the login screen finishes
 * the login when it resumes; the screen shows nothing and closes on any answer.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The true argument asks the open SDK to check WeChat's signature. If the intent is not
        // one it can handle, no callback will come, so the screen closes here.
        if (!WXAPIFactory.createWXAPI(this, Config.APP_ID_WX, true).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // WeChat's own requests are not handled.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a granted auth response stores a code. A cancelled or denied login leaves
        // mLoginType and mLoginCode as they were.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The login type is set before the code.
            AVG.mLoginType = 1;
            AVG.mLoginCode = ((SendAuth.Resp) resp).code;
        }
        finish();
    }
}
