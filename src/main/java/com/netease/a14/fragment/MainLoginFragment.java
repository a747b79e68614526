/*
 * Drives the main login screen, where the user accepts the terms through a check box and then
 * picks phone, email, registration, or a WeChat, QQ or Weibo login. WeChat sends an auth request
 * and waits until resume finds a pending code, while QQ and Weibo hand back an openid and access
 * token through SDK callbacks and onActivityResult. Every third-party path meets in quickLogin,
 * which reads the login type from the shared AVG state, posts a signin request, stores the
 * returned session id and user id, and then calls login. login either reports success straight
 * away or, when TextInfoUtil.getLOGIN_LOGIN() is true, posts a second session request before
 * finishing the host activity with result 1168.
 */
package com.netease.a14.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.a14.A13SdkFragmentManager;
import com.netease.a14.AVG;
import com.netease.a14.Config;
import com.netease.a14.bean.LoginA13Par1;
import com.netease.a14.bean.LoginCallbackBean;
import com.netease.a14.bean.LoginParam;
import com.netease.a14.bean.SessionLoginBean;
import com.netease.a14.net.OkHttpManager;
import com.netease.a14.net.ResultCallback;
import com.netease.a14.util.CommomUtil;
import com.netease.a14.util.TextInfoUtil;
import com.netease.a14.util.ToastUtil;
import com.netease.mobsecurity.token.watchman;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * The fragment shares login progress with other code through static fields in AVG and
 * TextInfoUtil, so their values outlive any one instance of it.
 */
public class MainLoginFragment extends BaseFragment {
    private View mOtherLayout;
    private TextView mPhoneLogin;
    private TextView mRegister;
    private View mClosePage;
    private View mEmail;
    private View mWx;
    private View mQq;
    private View mSina;
    private IWXAPI mWxApi;
    private Tencent mTencent;
    /**
     * Set only just before a Weibo or QQ authorize call, so onActivityResult can tell which SDK
     * the returned result belongs to.
     */
    private boolean mClickWB = false;
    private boolean mClickQQ = false;
    private View mCheckLayout;
    private TextView mTongYi;
    private CheckBox mCheckBox;
    private TextView mXiyi;
    private TextView mXiyi2;
    /**
     * Toast shown by every login or registration button while the terms check box is unchecked.
     */
    private String mToastString = "请先同意服务条款和隐私政策";

    /**
     * Holds the QQ openid or the Weibo uid, with accessToken holding the matching token;
     * quickLogin reads them for login types 2 and 3.
     */
    private String openidString;
    private String accessToken;
    private SsoHandler mSsoHandler;

    @SuppressLint("ValidFragment")
    public MainLoginFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CommomUtil.getLayoutResourceId(getContext(), "fragment_login_main_layout"), container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Clears any pending login type, code and stored tokens, so a new screen never resumes a
        // login started earlier.
        AVG.mLoginType = 0;
        AVG.mLoginCode = "";
        TextInfoUtil.setA13Token("");

        TextInfoUtil.setToken("");
        TextInfoUtil.setSessionId("");
        TextInfoUtil.setID("");

        mOtherLayout = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "other_layout"));
        mPhoneLogin = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "login"));
        mRegister = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "register"));

        mClosePage = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "close_page"));
        mEmail = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "netease"));
        //微信 QQ和微博的登录
        mWx = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "wx"));
        mQq = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "qq"));
        mSina = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "sina"));
        mCheckLayout = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "check_box1"));
        mTongYi = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "tong_yi"));
        mCheckBox = (CheckBox) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "check_box"));
        // The terms box always starts unchecked, so the user must tick it again each time the
        // screen is built.
        mCheckBox.setChecked(false);
        mXiyi = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "xieyi_1"));
        mXiyi2 = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "xieyi_2"));

        setMessage("登录中...");

        initThirdApp();
        initClickListener();

        // 其他登录方式只对游戏 3852 显示
        if (TextInfoUtil.getGAME_ID() != 0 && TextInfoUtil.getGAME_ID() == 3852) {
            mOtherLayout.setVisibility(View.VISIBLE);
        } else {
            mOtherLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates and registers the WeChat API, the QQ instance and the Weibo SSO handler once per
     * view, before initClickListener installs the buttons that use them.
     */
    private void initThirdApp() {
        mWxApi = WXAPIFactory.createWXAPI(getActivity(), Config.APP_ID_WX, true);
        mWxApi.registerApp(Config.APP_ID_WX);
        mTencent = Tencent.createInstance(Config.QQ_APP_ID, getActivity().getApplicationContext());
        new AuthInfo(getContext(), Config.APP_KEY_SINA, "http://www.sina.com", "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write");
        // mSsoHandler drives Weibo authorization; onActivityResult hands the activity result back
        // to it.
        mSsoHandler = new SsoHandler(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each flag is cleared before the result is handed on, so a later, unrelated activity
        // result is not sent to the same SDK again.
        if (mClickQQ) {
            mClickQQ = false;
            // A fresh BaseUiListener is passed here as well, so QQ completion may arrive through
            // this listener or through the one given to login.
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener(this));
        }
        if (mSsoHandler != null && mClickWB) {
            mClickWB = false;
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void initClickListener() {
        // Tapping the row or the label toggles the box, so users do not have to hit the small
        // check box itself.
        mCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(false);
                } else {
                    mCheckBox.setChecked(true);
                }
            }
        });

        mTongYi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(false);
                } else {
                    mCheckBox.setChecked(true);
                }
            }
        });

        //点击手机登录时
        mPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Phone login, registration, email, WeChat, QQ and Weibo all check the box first;
                // close and the two agreement links do not.
                if (!mCheckBox.isChecked()) {
                    ToastUtil.getInstance().toast(mToastString);
                } else {
                    A13SdkFragmentManager.getInstance().startActivity(getActivity(), new PhoneLoginFragment());
                }
            }
        });

        //点击注册时
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mCheckBox.isChecked()) {
                    ToastUtil.getInstance().toast(mToastString);
                } else {
                    A13SdkFragmentManager.getInstance().startActivity(getActivity(), new PhoneRegisteFragment());
                }
            }
        });

        //点击关闭登录时
        mClosePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        //点击邮箱登录时
        mEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mCheckBox.isChecked()) {
                    ToastUtil.getInstance().toast(mToastString);
                } else {
                    A13SdkFragmentManager.getInstance().startActivity(getActivity(), new EmailLoginFragment());
                }
            }
        });

        //点击微信登录
        mWx.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                if (!mCheckBox.isChecked()) {
                    ToastUtil.getInstance().toast(mToastString);
                } else if (!CommomUtil.isWxInstall(getContext())) {
                    ToastUtil.getInstance().toast("未安装微信客户端");
                } else {
                    // Only sends the auth request; login starts later in onResume, once
                    // AVG.mLoginType is 1 and AVG.mLoginCode is non-empty.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "avg_wx_login";
                    mWxApi.sendReq(req);
                }
            }
        });
        mXiyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens PlatformAgreeFragment with argument 1; the second link below passes 2.
                A13SdkFragmentManager.getInstance().startActivity(getActivity(), new PlatformAgreeFragment(1));
            }
        });
        mXiyi2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                A13SdkFragmentManager.getInstance().startActivity(getActivity(), new PlatformAgreeFragment(2));
            }
        });
        //点击QQ登录
        mQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mCheckBox.isChecked()) {
                    ToastUtil.getInstance().toast(mToastString);
                } else {
                    // Set before login so onActivityResult forwards the returned result to
                    // Tencent.onActivityResultData.
                    mClickQQ = true;
                    mTencent.login(MainLoginFragment.this, "all", new BaseUiListener(MainLoginFragment.this));
                }
            }
        });

        //点击微博登录
        mSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mCheckBox.isChecked()) {
                    ToastUtil.getInstance().toast(mToastString);
                } else if (!CommomUtil.isWbInstall(getContext())) {
                    ToastUtil.getInstance().toast("未安装微博客户端");
                } else {
                    // Clears any leftover code, so the Weibo signin request sends an empty code
                    // with its uid and token.
                    AVG.mLoginCode = "";
                    mClickWB = true;
                    mSsoHandler.authorize(new WbAuthListener() {
                        @Override
                        public void onSuccess(final Oauth2AccessToken token) {
                            //SUCCESS
                            if (token != null) {
                                try {
                                    // Type 3 selects the Weibo branch in quickLogin, which reads
                                    // openidString as the uid.
                                    AVG.mLoginType = 3;
                                    openidString = token.getUid();
                                    accessToken = token.getToken();
                                } catch (Exception e) {
                                }
                                quickLogin();
                            }
                        }

                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void onFailure(final WbConnectErrorMessage errorMessage) {
                            //FAIL
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, for example when returning from the WeChat app; both conditions
        // must hold, so a resume with no pending code does nothing.
        if (AVG.mLoginType == 1 && !TextUtils.isEmpty(AVG.mLoginCode)) {
            quickLogin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, including when the user leaves for a third-party app to authorize.
        AVG.initLogin();
    }

    private void quickLogin() {
        // Type 0 means no pending login; 1, 2 and 3 pick WeChat, QQ and Weibo in the switch.
        if (AVG.mLoginType != 0) {
            showDialog();
            LoginA13Par1 param = new LoginA13Par1();
            switch (AVG.mLoginType) {
                case 1:
                    param.setLoginMethod("WECHAT");
                    // Only the WeChat branch adds the game id and app channel, and only when they
                    // are non-zero or non-empty.
                    if (TextInfoUtil.getGAME_ID() != 0) {
                        param.setGameId(TextInfoUtil.getGAME_ID());
                    }
                    if (!TextUtils.isEmpty(TextInfoUtil.getAPP_CHANNEL())) {
                        param.setAppChannel(TextInfoUtil.getAPP_CHANNEL());
                    }
                    break;
                case 2:
                    param.setLoginMethod("QQ");
                    param.setAccessToken(accessToken);
                    param.setQqOpenid(openidString);
                    break;
                case 3:
                    param.setLoginMethod("WEIBO");
                    param.setWeiboUid(openidString);
                    param.setAccessToken(accessToken);
                    break;
            }
            // The three URS fields are always sent as null, since these paths carry only
            // third-party credentials.
            param.setUrsToken(null);
            param.setUrsId(null);
            param.setUrsKey(null);
            // Sent for every login type; for QQ it is whatever AVG.mLoginCode holds at this point.
            param.setCode(AVG.mLoginCode);
            param.setDunToken(watchman.getToken(Config.ZuoBiId));
            param.setOsName("android");
            // Adds the captcha validate value only when BaseFragment has a captcha manager.
            if (mCaptchaManager != null) {
                param.setValidate(mCaptchaManager.getmValidate());
            }
            // Reset before the request is posted, so another onResume or callback while it is in
            // flight does not post it again.
            AVG.mLoginType = 0;

            Gson gson = new Gson();
            // The param object is serialized with Gson as the JSON body; the callback below gets a
            // parsed LoginCallbackBean.
            OkHttpManager.getInstance().postAsyn("https://login.example/a13-sdk-api/signin", gson.toJson(param), new ResultCallback<LoginCallbackBean>() {
                @Override
                public void onFailure(final String error) {
                    super.onFailure(error);
                    if (AVG.mLoginCallback != null) {
                        AVG.mLoginCallback.onError(error);
                    }
                    dissDialog();
                }

                @Override
                public void onResponse(final LoginCallbackBean response) {
                    //登录成功，SessionId、ID
                    if (response != null && response.getData() != null) {
                        // On success the profile fields go into AVG, where login reads them back
                        // for the session request.
                        dissDialog();
                        AVG.avatar = response.getData().getAvatar();
                        AVG.userName = response.getData().getUserName();
                        AVG.gender = response.getData().getGender();
                        TextInfoUtil.setSessionId(response.getData().getSessionId());
                        // The numeric user id is stored as text, for example 42 becomes "42".
                        TextInfoUtil.setID(String.valueOf(response.getData().getId()));
                        // With no callback registered, the session id and id are still stored, but
                        // login is never called and the activity stays open.
                        if (AVG.mLoginCallback != null) {
                            login(AVG.sDeviceId, response.getData().getId(), response.getData().getSessionId(), response);
                        }
                    } else if (response != null && response.getState() != null && (response.getState().getCode() == 501003
                            || response.getState().getCode() == 505002 || response.getState().getCode() == 501007)) {
                        dissDialog();
                        ToastUtil.getInstance().toast(response.getState().getMessage());
                    } else {
                        dissDialog();
                        if (response != null && response.getState() != null) {
                            ToastUtil.getInstance().toast(response.getState().getMessage());
                        }

                        if (AVG.mLoginCallback != null) {
                            AVG.mLoginCallback.onError("login_a13_channel fail");
                        }
                    }
                }
            });
        }
    }

    /**
     * Saves the device id, the channel uid as text and the session id before choosing between a
     * direct finish and a second request.
     */
    private void login(String uniId, int channelUid, String channelSessionId, LoginCallbackBean response) {
        TextInfoUtil.setUniId(uniId);
        TextInfoUtil.setChannelUid(String.valueOf(channelUid));
        TextInfoUtil.setChannelSessionId(channelSessionId);

        // When getLOGIN_LOGIN() is false the signin response alone counts as a full login.
        if (!TextInfoUtil.getLOGIN_LOGIN()) {
            if (AVG.mLoginCallback != null) {
                AVG.mLoginCallback.onSuccess(response);
            }
            if (getActivity() != null) {
                // Result code 1168 tells the host activity that login succeeded.
                getActivity().setResult(1168);
                getActivity().finish();
            }
        } else {
            Gson  gson=new Gson();
            LoginParam param=new LoginParam();
            LoginParam.ClientInfoBean clientInfo=new LoginParam.ClientInfoBean();
            // Each channel defaults to "a13_sdk" and is replaced below only when TextInfoUtil
            // holds a non-empty value.
            clientInfo.setAppChannel("a13_sdk");
            clientInfo.setDeviceId(uniId);
            clientInfo.setDeviceHeight(AVG.mHeight);
            clientInfo.setDeviceWidth(AVG.mWidth);
            clientInfo.setAppVersion(Build.VERSION.RELEASE);
            clientInfo.setPayChannel("a13_sdk");
            clientInfo.setOsName("android");
            clientInfo.setOsVersion(Build.VERSION.RELEASE);
            clientInfo.setLoginChannel("a13_sdk");
            if(!TextUtils.isEmpty(TextInfoUtil.getAPP_CHANNEL())){
                clientInfo.setAppChannel(TextInfoUtil.getAPP_CHANNEL());
            }
            if(!TextUtils.isEmpty(TextInfoUtil.getPay_CHANNEL())){
                clientInfo.setPayChannel(TextInfoUtil.getPay_CHANNEL());
            }
            if(!TextUtils.isEmpty(TextInfoUtil.getLogin_CHANNEL())){
                clientInfo.setLoginChannel(TextInfoUtil.getLogin_CHANNEL());
            }
            // Replaces the OS release set above, so the app version sent is always
            // AVG.mVersionCode.
            clientInfo.setAppVersion(AVG.mVersionCode);
            param.setClientInfo(clientInfo);
            param.setSdkSessionId(channelSessionId);
            param.setSdkUid(channelUid);
            param.setUserName(AVG.userName);
            param.setAvatar(AVG.avatar);
            param.setGender(AVG.gender);
            // The channel flag is set to 1 only when getIsA13Sdk() is false; otherwise it keeps
            // the bean's default.
            if(!TextInfoUtil.getIsA13Sdk()){
                param.setIsA13sdkChannel(1);
            }
            param.setDunToken(watchman.getToken(Config.ZuoBiId));
            String paramString=gson.toJson(param);
            // Posts the session signin; the loading dialog was already dismissed when the first
            // response arrived.
            OkHttpManager.getInstance().postAsyn("https://login.example/avg-portal-api/session/signin", paramString, new ResultCallback<SessionLoginBean>() {
                @Override
                public void onFailure(final String error) {
                    super.onFailure(error);
                    if (AVG.mLoginCallback != null) {
                        AVG.mLoginCallback.onError(error);
                    }
                }

                @Override
                public void onResponse(final SessionLoginBean sessionResponse) {
                    if (sessionResponse != null && sessionResponse.getData() != null) {
                        ToastUtil.getInstance().toast("登录成功");
                        if (AVG.mLoginCallback != null) {
                            // Passes the first signin response to the callback, not
                            // sessionResponse; the session ids are saved only after this call.
                            AVG.mLoginCallback.onSuccess(response);
                        }
                        // Stores the matrix aid, host id and role id; a role id of 7 is stored as
                        // "7".
                        TextInfoUtil.setAId(String.valueOf(sessionResponse.getData().getMatrixAid()));
                        TextInfoUtil.setHostId(sessionResponse.getData().getHostId());
                        TextInfoUtil.setRoleId(String.valueOf(sessionResponse.getData().getId()));
                        if (getActivity() != null) {
                            getActivity().setResult(1168);
                            getActivity().finish();
                        }
                    } else {
                        if (sessionResponse != null && sessionResponse.getState() != null) {
                            ToastUtil.getInstance().toast(sessionResponse.getState().getMessage());
                        }
                        if (AVG.mLoginCallback != null) {
                            AVG.mLoginCallback.onError("login_a13_channel fail");
                        }
                    }
                }
            });
        }
    }

    /**
     * Static and holding the fragment weakly, so a pending QQ callback does not keep a destroyed
     * fragment in memory.
     */
    public static class BaseUiListener implements IUiListener {

        WeakReference<MainLoginFragment> fragment;

        public BaseUiListener(MainLoginFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onComplete(final Object o) {
            try {
                // The type check skips a completion that arrives while type 2 is still set, so one
                // QQ result does not start a second request during that time.
                if (AVG.mLoginType != 2) {
                    AVG.mLoginType = 2;
                    // The result is read as a JSONObject with "openid" and "access_token"; any
                    // cast or lookup failure, or a fragment already gone, lands in the catch
                    // below.
                    fragment.get().openidString = ((JSONObject)o).getString("openid");
                    fragment.get().accessToken = ((JSONObject)o).getString("access_token");
                    fragment.get().quickLogin();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * QQ errors and cancels are ignored; the user stays on the login screen.
         */
        @Override
        public void onError(final UiError uiError) {

        }

        @Override
        public void onCancel() {
        }
    }
}
