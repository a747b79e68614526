/*
 * Signs a user in with an email account and password, in two or three network steps. The text
 * watchers turn the login control on only while both fields hold text. A tap sends the credentials
 * through URSdk, and the SDK callback passes the returned token to loginA13, which posts it to a
 * sign-in endpoint. On a good reply the ids go into TextInfoUtil, and login either finishes the
 * activity at once or, when TextInfoUtil.getLOGIN_LOGIN() is true, first posts a session sign-in.
 * Results go out through the static AVG.mLoginCallback, and the loading dialog shown on tap is
 * dismissed on the failure paths.
 */
package com.netease.a14.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.mobsecurity.token.watchman;

/**
 * Uses mHandler, mShowKeyRunnable, mCaptchaManager, showDialog and dissDialog inherited from
 * BaseFragment.
 */
public class EmailLoginFragment extends BaseFragment {
    private TextView mForgetPw;
    private EditText mPhoneText;
    private EditText mPasswordText;
    private View mPhoneClear;
    private View mPasswordClear;
    /**
     * The clickable flag of this view serves as its enabled state: the text watchers set it and
     * the click listener reads it.
     */
    private TextView mLogin;

    /**
     * One listener object serves both the init request in initView and the login request on tap.
     * Its callbacks tell the two apart by the URSAPI value.
     */
    private URSAPICallback newSdkCallback = new URSAPICallback() {
        @Override
        public void onSuccess(URSAPI ursapi, Object result, Object tag) {
            // Only the login's success goes on; the init's answer and a null result do nothing
            // further.
            if (ursapi == URSAPI.URS_LOGIN && result != null) {
                // The cast assumes a login result is always a URSMailAccount; its token is the
                // only field carried forward.
                URSMailAccount ursAccount = (URSMailAccount) result;
                String thirdToken = ursAccount.getToken();
                loginA13(thirdToken);
            }
        }

        @Override
        public void onError(URSAPI ursapi, int type, int errorCode, Object result, Object tag) {
            // The dialog is dismissed for every error, init errors included. Only codes 420 and
            // 460 (wrong account or password), 2002 (network) and 412 (too many attempts) show a
            // toast; any other code ends silently.
            dissDialog();
            if (errorCode == 420
                    || errorCode == 460) {
                ToastUtil.getInstance().toast("账号或密码错误");
            }
            if (errorCode == 2002) {
                ToastUtil.getInstance().toast("网络异常");
            }
            if (errorCode == 412) {
                ToastUtil.getInstance().toast("登录次数过多，请稍后再试");
            }

        }
    };

    /**
     * Empty public constructor, so the framework can recreate the fragment; the lint warning about
     * it is suppressed.
     */
    @SuppressLint("ValidFragment")
    public EmailLoginFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout id is looked up by name at runtime through CommomUtil, not from generated
        // constants. Passing false for attach leaves it to the fragment manager to add the view.
        View view = inflater.inflate(CommomUtil.getLayoutResourceId(getContext(), "fragment_email_login_layout"), container,
                false);
        return view;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        setTitle("网易邮箱账号登录");
        setMessage("登录中");
        mPhoneText = (EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "phone_edit"));
        mPasswordText = (EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "password_edit"));
        mPhoneClear = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "phone_clear"));
        mPasswordClear = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "password_clear"));
        mLogin = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "login"));
        mForgetPw = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "forget_pw"));
        // Order matters here: View.setOnClickListener marks a view clickable. The listener is set
        // inside initClickListener, so the next line must come after it to leave login disabled.
        initClickListener();
        // Login starts disabled, but no background is set here, so the layout's own drawable shows
        // until a watcher first runs.
        mLogin.setClickable(false);

        // Initializes the SDK app. A successful answer is ignored by newSdkCallback, but a failure
        // still dismisses the dialog and may toast.
        URSdk.attach(newSdkCallback)
                .requestInitMobApp();

    }

    private void initClickListener() {
        // Focuses the account field and raises the keyboard 200 ms after setup. It is skipped
        // entirely when mHandler is null.
        mShowKeyRunnable = new Runnable() {
            @Override
            public void run() {
                CommomUtil.showSoftInput(mPhoneText, getActivity());
            }
        };
        if (mHandler != null && mShowKeyRunnable != null) {
            mHandler.postDelayed(mShowKeyRunnable, 200);
        }

        mPhoneText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabling needs both fields filled. This watcher checks the password field and
                // the other watcher checks the account field, so whichever field is filled last
                // turns login on. For example, account "a" with an empty password stays off;
                // typing "x" as the password then enables it. Emptying either field turns it off.
                if (!TextUtils.isEmpty(s)) {
                    mPhoneClear.setVisibility(View.VISIBLE);
                    if (mPasswordText.getText() != null && !TextUtils.isEmpty(mPasswordText.getText().toString())) {
                        mLogin.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_bg"));
                        mLogin.setClickable(true);
                    }
                } else {
                    mLogin.setClickable(false);
                    mLogin.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_no_bg"));
                    mPhoneClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPasswordText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the account watcher, with the two fields swapped.
                if (!TextUtils.isEmpty(s)) {
                    mPasswordClear.setVisibility(View.VISIBLE);
                    if (mPhoneText.getText() != null && !TextUtils.isEmpty(mPhoneText.getText().toString())) {
                        mLogin.setClickable(true);
                        mLogin.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_bg"));
                    }
                } else {
                    mLogin.setClickable(false);
                    mLogin.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_no_bg"));
                    mPasswordClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPhoneClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which hides this clear icon and disables
                // login.
                if (null != mPhoneText) {
                    mPhoneText.setText("");
                }
            }
        });

        mPasswordClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mPasswordText) {
                    mPasswordText.setText("");
                }
            }
        });

        mForgetPw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the password recovery page through ACTION_VIEW. startActivity throws
                // ActivityNotFoundException if no app can handle the link.
                Uri uri = Uri
                        .parse("http://account.example/naq/findPassword#/verifyAccount");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        mLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both the isClickable check and the text check guard the call. The toast branch
                // is reached only when the control is clickable while a field is empty.
                if (mLogin.isClickable()) {
                    if (mPhoneText.getText() != null && !TextUtils.isEmpty(mPhoneText.getText().toString()) &&
                            mPasswordText.getText() != null && !TextUtils.isEmpty(mPasswordText.getText().toString())
                            ) {
                        // The dialog is shown before the SDK call. The error callbacks dismiss it,
                        // as do the failure branches of loginA13 and login.
                        showDialog();
                        URSdk.attach(newSdkCallback)
                                .requestURSLogin(mPhoneText.getText().toString(),mPasswordText.getText().toString());
                    } else {
                        ToastUtil.getInstance().toast("请输入账号和密码");
                    }
                }
            }
        });
    }

    /**
     * Builds the sign-in body from the SDK token, the id and key from NEConfig, a security token,
     * and any captcha validate value. The code, redirect URL, mobile and password fields are sent
     * as null. The body is posted as JSON asynchronously.
     */
    private void loginA13(String thirdToken) {
        LoginA13ParamNew loginA13Param = new LoginA13ParamNew();
        loginA13Param.setLoginMethod("NETEASE");
        loginA13Param.setUrsToken(thirdToken);
        loginA13Param.setUrsId(NEConfig.getId());
        loginA13Param.setUrsKey(NEConfig.getKey());
        loginA13Param.setCode(null);
        loginA13Param.setRedirectUrl(null);
        loginA13Param.setMobile(null);
        loginA13Param.setPassword(null);
        loginA13Param.setDunToken(watchman.getToken(Config.ZuoBiId)); //安全sdk生成token
        // validate comes from mCaptchaManager only if the manager exists, so a retry after a
        // captcha round carries its result.
        if (mCaptchaManager != null) {
            loginA13Param.setValidate(mCaptchaManager.getmValidate()); //网易易盾验证后返回的凭证
        }
        loginA13Param.setUrsToken(thirdToken);
        loginA13Param.setUrsId(NEConfig.getId());
        loginA13Param.setUrsKey(NEConfig.getKey());
        Gson gson = new Gson();
        OkHttpManager.getInstance().postAsyn("https://portal.example/a13-sdk-api/signin", gson.toJson(loginA13Param), new ResultCallback<LoginCallbackBean>() {
            @Override
            public void onFailure(String error) {
                // On a transport failure the callback is told first, then the dialog is dismissed.
                if (AVG.mLoginCallback != null) {
                    AVG.mLoginCallback.onError(error);
                }
                dissDialog();
            }

            @Override
            public void onResponse(LoginCallbackBean response) {
                // Four outcomes. Data present means success. State code 505003 or 505001 starts a
                // captcha. Code 501003 or 505002 reports an error with the server message.
                // Anything else is a generic failure.
                if (response != null && response.getData() != null) {
                    // The ids are stored whether or not a callback is registered, but login, and
                    // so finishing the activity, runs only when AVG.mLoginCallback is set.
                    TextInfoUtil.setID(String.valueOf(response.getData().getId()));
                    TextInfoUtil.setSessionId(response.getData().getSessionId());
                    if (AVG.mLoginCallback != null) {
                        login(AVG.sDeviceId, response.getData().getId(), response.getData().getSessionId(), response);
                    }
                } else if(response != null && response.getState() != null && (response.getState().getCode() == 505003
                        || response.getState().getCode() == 505001)){
                    if (mHandler != null) {
                        // The captcha is started through mHandler, and the dialog stays up
                        // meanwhile. When the captcha passes, doAgain re-clicks login, which
                        // repeats the SDK login and then loginA13 with the new validate value.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCaptchaManager != null) {
                                    mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
                                        @Override
                                        public void doAgain() {
                                            if (mLogin != null) {
                                                // callOnClick runs the click listener directly, so
                                                // the isClickable and text checks still apply.
                                                mLogin.callOnClick();
                                            }
                                        }
                                    });
                                    mCaptchaManager.startCaptcha();
                                }
                            }
                        });
                    }
                } else if(response != null &&  response.getState() != null && (
                        response.getState().getCode() == 501003 ||
                                response.getState().getCode() == 505002)){
                    dissDialog();
                    if (AVG.mLoginCallback != null) {
                        AVG.mLoginCallback.onError("email fail");
                    }
                    ToastUtil.getInstance().toast(response.getState().getMessage());
                }
                else {
                    // When state is null, no toast is shown; only the dialog is dismissed and the
                    // callback is told.
                    if (response != null && response.getState() != null) {
                        ToastUtil.getInstance().toast(response.getState().getMessage());
                    }
                    dissDialog();
                    if (AVG.mLoginCallback != null) {
                        AVG.mLoginCallback.onError("email fail");
                    }
                }
            }
        });
    }

    /**
     * Records the device id, uid and session id in TextInfoUtil. When getLOGIN_LOGIN() is false it
     * reports success and finishes at once. Otherwise it posts a session sign-in and finishes only
     * when that succeeds.
     */
    private void login(String deviceId, int sdkUid, String sdkSessionId, final LoginCallbackBean callbackBean) {
        TextInfoUtil.setUniId(deviceId);
        TextInfoUtil.setChannelUid(String.valueOf(sdkUid));
        TextInfoUtil.setChannelSessionId(sdkSessionId);
        if (!TextInfoUtil.getLOGIN_LOGIN()) {
            // getActivity() is null once the fragment is detached. In that case neither the
            // callback nor the finish runs.
            if (!(getActivity() == null)) {
                if (AVG.mLoginCallback != null) {
                    AVG.mLoginCallback.onSuccess(callbackBean);
                }
                CommomUtil.hideSoftInput(mPasswordText, getActivity());
                if (getActivity() != null) {
                    // Both success paths set the same result code, 1168, before finishing.
                    getActivity().setResult(1168);
                    getActivity().finish();
                }
            }
        } else {
            Gson gson = new Gson();
            LoginParam param = new LoginParam();
            LoginParam.ClientInfoBean clientInfoBean = new LoginParam.ClientInfoBean();
            // Each channel starts as "a13_sdk" and is replaced only by a non-empty stored value.
            // For example, if getAPP_CHANNEL() returns "", the default stays.
            clientInfoBean.setAppChannel("a13_sdk");
            clientInfoBean.setDeviceId(deviceId);
            clientInfoBean.setDeviceHeight(AVG.mHeight);
            clientInfoBean.setDeviceWidth(AVG.mWidth);
            clientInfoBean.setAppVersion(Build.VERSION.RELEASE);
            clientInfoBean.setPayChannel("a13_sdk");
            clientInfoBean.setOsName("android");
            clientInfoBean.setOsVersion(Build.VERSION.RELEASE);
            clientInfoBean.setLoginChannel("a13_sdk");
            if (!TextUtils.isEmpty(TextInfoUtil.getAPP_CHANNEL())) {
                clientInfoBean.setAppChannel(TextInfoUtil.getAPP_CHANNEL());
            }
            if (!TextUtils.isEmpty(TextInfoUtil.getPay_CHANNEL())) {
                clientInfoBean.setPayChannel(TextInfoUtil.getPay_CHANNEL());
            }
            if (!TextUtils.isEmpty(TextInfoUtil.getLogin_CHANNEL())) {
                clientInfoBean.setLoginChannel(TextInfoUtil.getLogin_CHANNEL());
            }
            // appVersion, set earlier to the OS release, is overwritten here with
            // AVG.mVersionCode, while osVersion keeps the release.
            clientInfoBean.setAppVersion(AVG.mVersionCode);
            param.setClientInfo(clientInfoBean);

            param.setSdkSessionId(sdkSessionId);
            param.setSdkUid(sdkUid);
            // The channel flag is set to 1 only when getIsA13Sdk() is false; otherwise it keeps
            // whatever LoginParam holds by default.
            if (!TextInfoUtil.getIsA13Sdk()) {
                param.setIsA13sdkChannel(1);
            }
            // A fresh security token is taken for this request rather than reusing the one sent by
            // loginA13.
            param.setDunToken(watchman.getToken(Config.ZuoBiId));
            String json = gson.toJson(param);
            OkHttpManager.getInstance().postAsyn("https://portal.example/avg-portal-api/session/signin", json, new ResultCallback<SessionLoginBean>() {

                @Override
                public void onResponse(SessionLoginBean response) {
                    // A null response takes no branch, so neither the dialog nor the callback is
                    // touched.
                    if (response != null) {
                        if (response != null && response.getData() != null) {
                            // Success shows a toast and notifies the callback, then stores the
                            // aid, host id and role id, hides the keyboard and finishes with the
                            // result code.
                            ToastUtil.getInstance().toast("登录成功");
                            if (!(getActivity() == null)) {
                                if (AVG.mLoginCallback != null) {
                                    AVG.mLoginCallback.onSuccess(callbackBean);
                                }
                                TextInfoUtil.setAId((String.valueOf(response.getData().getMatrixAid())));
                                TextInfoUtil.setHostId(response.getData().getHostId());
                                TextInfoUtil.setRoleId(String.valueOf(response.getData().getId()));
                                CommomUtil.hideSoftInput(mPasswordText, getActivity());
                                if (getActivity() != null) {
                                    getActivity().setResult(1168);
                                    getActivity().finish();
                                }
                            }
                        } else {
                            // On a reply without data, the server message is shown when state
                            // exists, then the dialog is dismissed and the callback gets "email
                            // fail".
                            if (response.getState() != null) {
                                ToastUtil.getInstance().toast(response.getState().getMessage());
                            }
                            dissDialog();
                            if (AVG.mLoginCallback != null) {
                                AVG.mLoginCallback.onError("email fail");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    // On a transport failure the dialog is dismissed before the error is passed to
                    // the login callback.
                    dissDialog();
                    AVG.mLoginCallback.onError(error);
                }
            });
        }
    }
}
