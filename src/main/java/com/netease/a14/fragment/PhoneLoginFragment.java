/*
 * Implements a sign-in screen that takes a phone number and password, built on BaseFragment.
 * initView binds the views by resource name and wires the listeners. Text watchers enable the
 * login button only while both fields have text, and a click checks the 11-character length before
 * phoneLogin posts the request with an MD5 of the password and a watchman token. The first
 * response does one of three things: it stores the returned id and session and hands off to login,
 * it starts a captcha whose completion repeats the click, or it reports an error. login may run a
 * second session sign-in, then notifies AVG.mLoginCallback and finishes the host activity with
 * result 1168.
 */
package com.netease.a14.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.a14.A13SdkFragmentManager;
import com.netease.a14.AVG;
import com.netease.a14.CaptchaManager;
import com.netease.a14.Config;
import com.netease.a14.bean.LoginA13ParamNew;
import com.netease.a14.bean.LoginCallbackBean;
import com.netease.a14.bean.LoginParam;
import com.netease.a14.bean.SessionLoginBean;
import com.netease.a14.net.OkHttpManager;
import com.netease.a14.net.ResultCallback;
import com.netease.a14.util.CommomUtil;
import com.netease.a14.util.TextInfoUtil;
import com.netease.a14.util.ToastUtil;
import com.netease.mobsecurity.token.watchman;

/**
 * Relies on mHandler, mShowKeyRunnable, mCaptchaManager and the showDialog, dissDialog, setTitle
 * and setMessage helpers inherited from BaseFragment.
 */
@SuppressLint("ValidFragment")
public class PhoneLoginFragment extends BaseFragment {

    /**
     * Read by phoneLogin; whether each is empty decides if the login button is enabled.
     */
    private EditText mPhoneText;
    private EditText mPasswordText;

    /**
     * Shown only while the matching field has text; tapping one empties the field, which fires its
     * watcher and disables login.
     */
    private View mPhoneClear;
    private View mPasswordClear;

    /**
     * The clickable flag of mLogin doubles as the "both fields filled" state checked in its click
     * handler.
     */
    private TextView mLogin;
    private TextView mForgetPw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name at runtime through CommomUtil rather than through a
        // generated resource constant.
        return inflater.inflate(CommomUtil.getLayoutResourceId(getContext(), "fragment_phone_login_layout"), container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        setTitle("手机号登录");
        mPhoneText = (EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(),"phone_edit"));
        mPasswordText = (EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(),"password_edit"));

        mPhoneClear = view.findViewById(CommomUtil.getIdResourceId(getActivity(),"phone_clear"));
        mPasswordClear = view.findViewById(CommomUtil.getIdResourceId(getActivity(),"password_clear"));

        mLogin = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(),"login"));
        mForgetPw = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(),"forget_pw"));
        // Listeners must be attached before the next line, because setOnClickListener marks the
        // view clickable; resetting it afterwards keeps an empty form from starting out
        // submittable.
        initClickListener();
        mLogin.setClickable(false);
        // Text for the progress dialog that showDialog opens during login.
        setMessage("登录中...");
    }

    private void initClickListener(){
        // Raises the keyboard on the phone field 200 ms after setup; this is skipped if the base
        // class has no handler.
        mShowKeyRunnable = new Runnable() {
            @Override
            public void run() {
                CommomUtil.showSoftInput(mPhoneText,getActivity());
            }
        };
        if (mHandler != null && mShowKeyRunnable != null) {
            mHandler.postDelayed(mShowKeyRunnable,200);
        }
        mPhoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables login only when this field is non-empty and the password already has
                // text. Clearing either field always disables it, so typing a phone number with an
                // empty password leaves the button disabled.
                if (!TextUtils.isEmpty(s)) {
                    mPhoneClear.setVisibility(View.VISIBLE);
                    if (mPasswordText.getText() != null
                            && !TextUtils.isEmpty(mPasswordText.getText().toString())) {
                        mLogin.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(),"login_a13_btn_bg"));
                        mLogin.setClickable(true);
                    }
                } else {
                    mLogin.setClickable(false);
                    mLogin.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(),"login_a13_btn_no_bg"));
                    mPhoneClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mPasswordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the phone watcher: the button turns on only when both fields hold
                // text.
                if (!TextUtils.isEmpty(s)) {
                    mPasswordClear.setVisibility(View.VISIBLE);
                    if (mPhoneText.getText() != null
                            && !TextUtils.isEmpty(mPhoneText.getText().toString())) {
                        mLogin.setClickable(true);
                        mLogin.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(),"login_a13_btn_bg"));
                    }
                } else {
                    mLogin.setClickable(false);
                    mLogin.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(),"login_a13_btn_no_bg"));
                    mPasswordClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mPhoneClear.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if(mPhoneText != null){
                    mPhoneText.setText("");
                }
            }
        });
        mPasswordClear.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if(mPasswordText!=null){
                    mPasswordText.setText("");
                }
            }
        });
        mForgetPw.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Opens the password recovery screen through the SDK fragment manager.
                A13SdkFragmentManager.getInstance().startActivity(getActivity(),new ForgetPwFragment());
            }
        });
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check matters because the captcha retry calls callOnClick, which runs this
                // listener whatever the button state. Only the length is validated, so an
                // 11-character entry such as "1234567890a" passes.
                if (mLogin.isClickable()) {
                    if(mPhoneText.getText().toString().length()!=11){
                        ToastUtil.getInstance().toast("手机号错误");
                    }else{
                        // The dialog opened here is closed by dissDialog in the response handlers,
                        // except in the captcha branch, where it stays up until a retried request
                        // answers.
                        showDialog();
                        phoneLogin();
                    }
                }
            }
        });
    }
    private void phoneLogin(){
        // Builds the sign-in body; the fields set to null are left out of the JSON, since a
        // default Gson does not serialise nulls.
        LoginA13ParamNew param = new LoginA13ParamNew();
        param.setLoginMethod("MOBILE");
        param.setOsName("android");
        param.setUrsToken(null);
        param.setUrsId(null);
        param.setUrsKey(null);
        param.setCode(null);
        param.setRedirectUrl(null);
        // A game id of 0 is treated as unset and not sent.
        if(TextInfoUtil.getGAME_ID()!=0) {
            param.setGameId(TextInfoUtil.getGAME_ID());
        }
        // If either field or its text is null, mobile and password stay unset and the request is
        // sent without them.
        if (mPhoneText != null && mPhoneText.getText()!= null && mPasswordText!=null && mPasswordText.getText() != null) {
            param.setMobile(mPhoneText.getText().toString());
            // Only the MD5 digest of the password is put in the request.
            param.setPassword(CommomUtil.md5(mPasswordText.getText().toString()));
        }
        param.setDunToken(watchman.getToken(Config.ZuoBiId));
        // Attaches whatever validate value the captcha manager currently holds; after a captcha
        // round this is the value from that round.
        if (mCaptchaManager != null) {
            param.setValidate(mCaptchaManager.getmValidate());
        }
        Gson gson = new Gson();
        OkHttpManager.getInstance().postAsyn("https://avg.example/a13-sdk-api/signin", gson.toJson(param), new ResultCallback<LoginCallbackBean>() {
            @Override
            public void onFailure(String msg) {
                // Transport failures pass their message to the game's login callback and close the
                // progress dialog.
                super.onFailure(msg);
                if (AVG.mLoginCallback != null) {
                    AVG.mLoginCallback.onError(msg);
                }
                dissDialog();
            }

            @Override
            public void onResponse(LoginCallbackBean bean) {
                // Data being present counts as success whatever the state code says; the id and
                // session are saved before the hand-off.
                if (bean != null && bean.getData() != null) {
                    TextInfoUtil.setID(String.valueOf(bean.getData().getId()));
                    TextInfoUtil.setSessionId(bean.getData().getSessionId());
                    dissDialog();
                    if (AVG.mLoginCallback != null) {
                        // The second stage runs only when a login callback is registered. Without
                        // one, the screen stays open after a successful first stage.
                        login(AVG.sDeviceId,bean.getData().getId(),bean.getData().getSessionId(), bean);
                    }
                } else if (bean != null && bean.getState() != null && (bean.getState().getCode() == 505003
                        || bean.getState().getCode() == 505001)) {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCaptchaManager != null) {
                                    mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
                                        @Override
                                        public void doAgain() {
                                            if (mLogin != null) {
                                                mLogin.callOnClick();
                                            }
                                        }
                                    });
                                    mCaptchaManager.startCaptcha();
                                }
                            }
                        });
                    }
                } else if (bean != null && bean.getState() != null && (bean.getState().getCode() == 501003
                        || bean.getState().getCode() == 505002 ||
                        bean.getState().getCode() == 501007)) {
                    // These codes only toast the server message and leave the user on the form,
                    // without informing the callback.
                    dissDialog();
                    ToastUtil.getInstance().toast(bean.getState().getMessage());
                } else {
                    // Any other outcome, including a null bean, toasts the server message when
                    // there is one and reports a fixed error string to the callback.
                    dissDialog();
                    if (bean != null && bean.getState() != null)
                        ToastUtil.getInstance().toast(bean.getState().getMessage());
                    if (AVG.mLoginCallback != null) {
                        AVG.mLoginCallback.onError("login_a13_channel fail");
                    }
                }
            }
        });
    }

    private void login(String uniId, int uid, String channelSessionId, final LoginCallbackBean bean) {
        // The channel identity is stored first, so it is saved whichever branch follows.
        TextInfoUtil.setUniId(uniId);
        TextInfoUtil.setChannelUid(String.valueOf(uid));
        TextInfoUtil.setChannelSessionId(channelSessionId);
        // When getLOGIN_LOGIN is true, the channel session is exchanged for a portal session
        // before success is reported; otherwise success is reported at once.
        if(TextInfoUtil.getLOGIN_LOGIN()){
            Gson gson = new Gson();
            LoginParam param = new LoginParam();
            LoginParam.ClientInfoBean clientInfo = new LoginParam.ClientInfoBean();
            // The three channels default to "a13_sdk", and any non-empty configured value below
            // replaces that default.
            clientInfo.setAppChannel("a13_sdk");
            clientInfo.setDeviceId(uniId);
            clientInfo.setDeviceHeight(AVG.mHeight);
            clientInfo.setDeviceWidth(AVG.mWidth);
            clientInfo.setAppVersion(Build.VERSION.RELEASE);
            clientInfo.setPayChannel("a13_sdk");
            clientInfo.setOsName("android");
            clientInfo.setOsVersion(Build.VERSION.RELEASE);
            clientInfo.setLoginChannel("a13_sdk");
            // 渠道信息
            if (!TextUtils.isEmpty(TextInfoUtil.getAPP_CHANNEL())) {
                clientInfo.setAppChannel(TextInfoUtil.getAPP_CHANNEL());
            }
            // 支付渠道
            if (!TextUtils.isEmpty(TextInfoUtil.getPay_CHANNEL())) {
                clientInfo.setPayChannel(TextInfoUtil.getPay_CHANNEL());
            }
            // 登陆渠道
            if (!TextUtils.isEmpty(TextInfoUtil.getLogin_CHANNEL())) {
                clientInfo.setLoginChannel(TextInfoUtil.getLogin_CHANNEL());
            }
            // Replaces the Build.VERSION.RELEASE value set earlier, so appVersion carries
            // AVG.mVersionCode while osVersion keeps the OS release.
            clientInfo.setAppVersion(AVG.mVersionCode);
            param.setClientInfo(clientInfo);
            param.setSdkSessionId(channelSessionId);
            param.setSdkUid(uid);
            // The flag is set to 1 only when getIsA13Sdk is false; otherwise it keeps whatever
            // default LoginParam gives it.
            if (!TextInfoUtil.getIsA13Sdk()) {
                param.setIsA13sdkChannel(1);
            }
            param.setDunToken(watchman.getToken(Config.ZuoBiId));
            String json = gson.toJson(param);
            OkHttpManager.getInstance().postAsyn("https://avg.example/avg-portal-api/session/signin", json, new ResultCallback<SessionLoginBean>() {
                @Override
                public void onFailure(String msg) {
                    // There is no dissDialog here because the dialog was already closed after the
                    // first stage.
                    super.onFailure(msg);
                    if (AVG.mLoginCallback != null) {
                        AVG.mLoginCallback.onError(msg);
                    }
                }

                @Override
                public void onResponse(SessionLoginBean sessionBean) {
                    // Success needs both session data and an attached activity. With data but no
                    // activity, neither branch runs and nothing is reported.
                    if (sessionBean != null && sessionBean.getData() != null && getActivity() != null) {
                        ToastUtil.getInstance().toast("登录成功");
                        if (AVG.mLoginCallback != null) {
                            // onSuccess runs before the portal ids below are stored, so code
                            // reacting inside the callback sees the values from any earlier
                            // session.
                            AVG.mLoginCallback.onSuccess(bean);
                        }
                        TextInfoUtil.setAId(String.valueOf(sessionBean.getData().getMatrixAid()));
                        TextInfoUtil.setHostId(sessionBean.getData().getHostId());
                        TextInfoUtil.setRoleId(String.valueOf(sessionBean.getData().getId()));
                        CommomUtil.hideSoftInput(mPasswordText,getActivity());
                        if(getActivity()!=null) {
                            // Result code 1168 is handed back to whichever activity started this
                            // screen.
                            getActivity().setResult(1168);
                            getActivity().finish();
                        }
                    } else if (sessionBean == null || sessionBean.getData() == null) {
                        // Missing data toasts the server message when there is one and reports the
                        // fixed error string.
                        if (sessionBean != null && sessionBean.getState() != null)
                            ToastUtil.getInstance().toast(sessionBean.getState().getMessage());
                        if (AVG.mLoginCallback != null) {
                            AVG.mLoginCallback.onError("login_a13_channel fail");
                        }
                    }
                }
            });
        }else{
            // Without the portal step, success is reported only while the fragment is attached; in
            // both branches the callback receives the first-stage bean.
            if(getActivity() != null){
                if (AVG.mLoginCallback != null) {
                    AVG.mLoginCallback.onSuccess(bean);
                }
                CommomUtil.hideSoftInput(mPasswordText,getActivity());
                if(getActivity()!=null) {
                    getActivity().setResult(1168);
                    getActivity().finish();
                }
            }
        }
    }
}
