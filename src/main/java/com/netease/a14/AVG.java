/*
 * Entry point of the SDK: static methods that set up shared state, open the login and user-center
 * screens, place orders and rewrite server URLs. init must run first, because it stores the
 * activity, prepares TextInfoUtil and builds the Handler that payment results are sent to.
 * createOrder serializes an order with Gson, runs the blocking pay call on a new thread and posts
 * the resulting map to that Handler, which reports success or failure to the single stored
 * DoCallBack. Login state lives in TextInfoUtil, where loginOut blanks the token that hasLogin
 * checks. destroy and destroyPayCallBack release references only under configured destroy types.
 */
package com.netease.a14;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import com.example.billing.PayTask;
import com.google.gson.Gson;

import com.netease.a14.activity.LoginMainActivity;
import com.netease.a14.activity.UserCenterActivity;
import com.netease.a14.bean.CreateOrderParam;
import com.netease.a14.bean.DoResult;
import com.netease.a14.callback.DoCallBack;
import com.netease.a14.callback.LoginCallback;
import com.netease.a14.util.CommomUtil;
import com.netease.a14.util.TextInfoUtil;
import com.netease.a14.util.ToastUtil;
import com.netease.loginapi.URSdk;

import java.util.List;
import java.util.Map;

public class AVG {
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Stays 0.0.0 if the package lookup in init fails.
     */
    public static String mVersionCode="0.0.0";
    public static int mWidth=0,mHeight=0;

    private static Handler mHandler;
    public static String sDeviceId;

    public static LoginCallback mLoginCallback;
    private static DoCallBack mPayCallBack;
    private static Activity mActivity;
    public static int mLoginType;//记录登录方式
    public static String mLoginCode = "";
    //信息
    //用户ID
    public static int id=0;

    public static String sessionId="";

    public static String mobile = "";

    public static int gender=-1;

    public static String userName = "";

    public static String avatar = "";

    /**
     * 初始化
     */
    public static void init(Activity activity){
        AVG.mActivity = activity;
        initSinaLogin(activity);
        // TextInfoUtil is initialized before initHandler because initHandler reads its new-handler
        // flag.
        TextInfoUtil.init(activity.getApplicationContext());
        initHandler();
        ToastUtil.init(activity);

        // A key stays empty if reading it throws, and the login API is still created with whatever
        // was read.
        String key1 = "",key2="",key3="";

        try {
            key1 = CommomUtil.getString(Config.mUn, Config.ss1);
            key2 = CommomUtil.getString(Config.mSk, Config.ss1);
            key3 = CommomUtil.getString(Config.mck, Config.ss1);
        }catch (Exception e){
            e.printStackTrace();
        }
        URSdk.createAPI(activity,key1,key2,key3);

        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(),0);
            mVersionCode = packageInfo.versionName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        Display display = activity.getWindowManager().getDefaultDisplay();
        // Read once here from the default display; nothing in this class updates them later.
        mWidth = display.getWidth();
        mHeight = display.getHeight();
    }

    private static void initSinaLogin(Context applicationContext) {
    }

    /**
     * 初始化登录相关数据
     */
    public static void initLogin(){
        // Clears the recorded login code and method so the next login starts blank.
        mLoginCode = "";
        mLoginType = 0;

    }

    public static void loginOut(){
        // Token, session and ID are blanked; hasLogin reads this same token and so returns false
        // afterwards.
        TextInfoUtil.setA13Token("");
        TextInfoUtil.setToken("");
        TextInfoUtil.setID("0");
        TextInfoUtil.setSessionId("");
        ToastUtil.getInstance().toast("成功退出登录");
    }

    private static void initHandler() {
        // Flag 1 selects MyHandler, which also runs destroyPayCallBack after each result; any
        // other value uses the anonymous handler below, which never does. Either handler binds to
        // the Looper of the thread that calls init.
        if(TextInfoUtil.getUseNewHandler()==1){
            mHandler = new MyHandler();
        }else {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case SDK_PAY_FLAG: {
                            // msg.obj is the map returned by payV2 in createOrder2.
                            DoResult result = new DoResult((Map<String, String>) msg.obj);
                            /**
                             result.getResult()  Do的完整结果
                             Do的最终结果由AVG端返回，手机端返回的为不可信数据，请在callback中作验证
                             */
                            String resultInfo = result.getResult();                      //完整结果
                            String resultStatus = result.getResultStatus();              //结果状态
                            // 判断resultStatus 为“9000”则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                if (mPayCallBack != null)
                                    mPayCallBack.onSuccess("Do成功");
                            } else {
                                if (mPayCallBack != null)
                                    mPayCallBack.onError("Do失败");
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            };

        }
    }

    public static void setQQAppID(String appid){
        Config.QQ_APP_ID = appid;
    }

    public static void setWeChatAppId(String appid,String secret){
        Config.APP_ID_WX = appid;
        Config.APP_SECRET_WX = secret;
    }

    public static void setSinaAppId(String appid,String secret){
        Config.APP_KEY_SINA = appid;
        Config.APP_SECRET_SINA = secret;
    }

    /**
     * 显示登录界面
     */
    public static void showLoginView(Activity activity, String uniId,LoginCallback callback){
        // initId runs first so stored channel IDs take precedence over values given to the
        // setters.
        initId();
        Intent intent = new Intent();
        intent.setClass(activity,LoginMainActivity.class);
        intent.putExtra("uni_id",uniId);
        activity.startActivity(intent);
        sDeviceId = uniId;
        // Held statically for the login flow; each call replaces the previous device id and
        // callback.
        mLoginCallback = callback;
    }

    /**
     * 初始化渠道ID
     */
    private static void initId(){
        // An empty stored ID leaves the current Config value in place, for example one set through
        // setQQAppID.
        if(!TextUtils.isEmpty(TextInfoUtil.getQQ_ID())){
            Config.QQ_APP_ID = TextInfoUtil.getQQ_ID();
        }
        if(!TextUtils.isEmpty(TextInfoUtil.getWB_ID())){
            Config.APP_KEY_SINA = TextInfoUtil.getWB_ID();
        }
        if(!TextUtils.isEmpty(TextInfoUtil.getWX_ID())){
            Config.APP_ID_WX = TextInfoUtil.getWX_ID();
        }
    }

    /**
     * 显示个人中心
     */
    public static void showUserCenter(Activity activity){
        initId();
        Intent intent = new Intent();
        intent.setClass(activity,UserCenterActivity.class);
        activity.startActivity(intent);

    }

    /**
     * 根据配置释放引用
     */
    public static void destroy(){
        // Only destroy type 2 releases anything; the activity and the toast helper are released
        // only when destroy-activity is also 1.
        if(TextInfoUtil.getDestroyType()==2){
            try {
                if(mHandler!=null){
                    // Pending pay results are dropped before the handler reference is cleared.
                    mHandler.removeCallbacksAndMessages(null);
                }
                mLoginCallback=null;
                mPayCallBack = null;
                mHandler=null;
                sDeviceId=null;
                mVersionCode=null;
                if(TextInfoUtil.getDestroyActivity()==1){
                    ToastUtil.destroy();
                    mActivity=null;
                }
            }catch (Exception e){}
        }
    }

    public static void destroyPayCallBack(){
        // Only destroy type 1 clears the callback; under other types it stays until the next order
        // replaces it.
        if(TextInfoUtil.getDestroyType()==1){
            if(mPayCallBack!=null)
                mPayCallBack=null;
        }
    }
    /**
     * 调起Do
     * @param orderNo 订单编号
     * @param subject 附带内容
     * @param money 金额
     * @param list 商品列表
     * @param info 客户端参数
     * @param callback 支付回调
     */
    public static void createOrder(String orderNo,final String subject,float money,List<CreateOrderParam.ProductListBean> list,
                                   CreateOrderParam.ClientInfo info,final DoCallBack callback){
        createOrder2(orderNo,subject,money,list,info,callback);
    }

    //不带签名的方式
    private static void createOrder2(String orderNo,final String subject,float money,List<CreateOrderParam.ProductListBean> list,
                                    CreateOrderParam.ClientInfo info, final DoCallBack callback){
        // Only one pay callback is held, so a second order made before the first result arrives
        // replaces it, and both results reach the newer callback.
        mPayCallBack = callback;
        CreateOrderParam param = new CreateOrderParam();
        param.setOrderNo(orderNo);
        param.setSubject(subject);
        param.setMoney(money);
        param.setProductList(list);
        param.setClientInfo(info);
        final String orderInfo = new Gson().toJson(param);
        // The pay call blocks, so it runs off the UI thread; its result goes to mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                // payV2 runs on this worker thread, and its result is posted to mHandler, which
                // exists only after init and until destroy under type 2 clears it.
                msg.obj = new PayTask(mActivity).payV2(orderInfo);
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 链接校验，返回正确链接
     * @param url_server 后台开发提供的请求地址
     * @return  正确的请求地址
     */

    public static String checkUrl(String url_server){
        // Release mode maps the base prefix to the release host. Otherwise net type 0 leaves the
        // URL unchanged, 1 picks the dev host and any other value picks the testing host.
        if(TextInfoUtil.getRelease()) {
            url_server = url_server.replace("http://app.example", "http://release.app.example");
        }else {
            if(TextInfoUtil.getNetType()!=0){
                if(TextInfoUtil.getNetType()==1) {
                    url_server = url_server.replace("http://app.example", "http://dev.app.example");
                }else {
                    url_server = url_server.replace("http://app.example", "http://testing.app.example");
                }
            }
        }
        if(TextInfoUtil.getUseHttps()==1){
            if(!TextInfoUtil.getRelease()){
                url_server = url_server.replaceAll("http://","https://");
            }
        }
        return url_server;
    }


    /**
     * Handles results the same way as the anonymous handler, then releases the pay callback
     * conditionally.
     */
    public static class MyHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    DoResult result = new DoResult((Map<String, String>) msg.obj);
                    /**
                     result.getResult()  Do的完整结果
                     Do的最终结果由AVG端返回，手机端返回的为不可信数据，请在callback中作验证
                     */
                    String resultInfo = result.getResult();                      //完整结果
                    String resultStatus = result.getResultStatus();              //结果状态
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (mPayCallBack != null)
                            mPayCallBack.onSuccess("Do成功");
                    } else {
                        if (mPayCallBack != null)
                            mPayCallBack.onError("Do失败");
                    }
                    // Runs after the callback has been notified, so a result is always delivered
                    // before the callback may be cleared.
                    destroyPayCallBack();
                    break;
                }
                default:
                    break;
            }
        }
    }

    public static boolean hasLogin() {
        // Logged in means only a non-empty stored token, whatever the static user fields hold.
        return !TextUtils.isEmpty(TextInfoUtil.getA13Token());
    }

    public static String getCrsToken() {
        // Reads the same TextInfoUtil store as hasLogin, but a different token.
        return TextInfoUtil.getCsrfToken();
    }
}
