/*
 * Binds a NetEase email account to the current session in two steps: the user's account and
 * password are first checked through URSdk, and only after a successful URS login is a bind
 * request sent to the server. The two text watchers and the click handler share one piece of
 * state, whether mLogin is clickable, which serves as the button's enabled flag. The same
 * URSAPICallback is attached for both the init request and the login request. A bind result of
 * 200000 sets activity result 1168 and closes the hosting activity.
 */
package com.netease.a14.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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
import com.netease.a14.Config;
import com.netease.a14.bean.BindAccountParam;
import com.netease.a14.bean.LoginCallbackBean;
import com.netease.a14.net.OkHttpManager;
import com.netease.a14.net.ResultCallback;
import com.netease.a14.util.CommomUtil;
import com.netease.a14.util.TextInfoUtil;
import com.netease.a14.util.ToastUtil;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.mobsecurity.token.watchman;

public class BindEmailFragment extends BaseFragment {

    /**
     * Holds the email account name despite its field name; bindAccount strips every space from it
     * before sending.
     */
    private EditText mPhoneText;
    private EditText mPasswordText;
    private TextView mForgetPw, mLogin;
    private View mPhoneClear, mPasswordClear;

    @SuppressLint("ValidFragment")
    public BindEmailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name at runtime through CommomUtil, not through a generated R
        // constant.
        View inflate = inflater.inflate(CommomUtil.getLayoutResourceId(getContext(), "fragment_email_login_layout"), container, false);
        return inflate;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        setTitle("网易邮箱账号绑定");
        mPhoneText = (EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "phone_edit"));
        mPasswordText = (EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "password_edit"));
        mPhoneClear = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "phone_clear"));
        mPasswordClear = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "password_clear"));
        mLogin = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "login"));
        mForgetPw = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "forget_pw"));
        // The forget-password link is hidden here, although a click listener is still attached to
        // it below.
        mForgetPw.setVisibility(View.GONE);
        mLogin.setText("绑定");
        initClickListener();
        // This must run after initClickListener, because View.setOnClickListener makes a view
        // clickable again; in the other order the button would start out enabled.
        mLogin.setClickable(false);
        // Init reports through newSdkCallback, whose onSuccess ignores every API except URS_LOGIN,
        // so a successful init has no visible effect; an init failure still goes through onError.
        URSdk.attach(newSdkCallback).requestInitMobApp();
    }

    private void initClickListener() {
        // Shows the soft keyboard on the account field 200 ms after setup, through the mHandler
        // and mShowKeyRunnable fields inherited from BaseFragment.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher enables the button only when its own field and the other field are
                // both non-empty. For example, typing "a" while the password is empty shows the
                // clear icon but leaves the button disabled; typing a password afterwards enables
                // it.
                if (!TextUtils.isEmpty(s)) {
                    mPhoneClear.setVisibility(View.VISIBLE);
                    if (mPasswordText.getText() != null && !TextUtils.isEmpty(mPasswordText.getText().toString())) {
                        mLogin.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_bg"));
                        mLogin.setClickable(true);
                    }
                } else {
                    // Emptying either field disables the button again, whatever the other field
                    // holds.
                    mLogin.setClickable(false);
                    mLogin.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_no_bg"));
                    mPhoneClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPasswordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
            public void afterTextChanged(Editable s) {
            }
        });

        mPhoneClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPhoneText != null) {
                    // Setting empty text fires onTextChanged, which hides the clear icon and
                    // disables the button.
                    mPhoneText.setText("");
                }
            }
        });

        mPasswordClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPasswordText != null) {
                    mPasswordText.setText("");
                }
            }
        });

        mForgetPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://reg.163.com/naq/findPassword#/verifyAccount");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the clickable flag as the enabled state, so clicks made while either field
                // is empty do nothing.
                if (mLogin.isClickable()) {
                    if (mPhoneText.getText() != null && !TextUtils.isEmpty(mPhoneText.getText().toString()) && mPasswordText.getText() != null && !TextUtils.isEmpty(mPasswordText.getText().toString())) {
                        showDialog();
                        // Nothing is bound at this point; binding starts only from
                        // newSdkCallback.onSuccess once the URS login reports success with a
                        // non-null result.
                        URSdk.attach(newSdkCallback).requestURSLogin(mPhoneText.getText().toString(), mPasswordText.getText().toString());
                    } else {
                        ToastUtil.getInstance().toast("请输入账号和密码");
                    }
                }
            }
        });
    }

    private URSAPICallback newSdkCallback = new URSAPICallback() {
        @Override
        public void onSuccess(URSAPI ursapi, Object result, Object tag) {
            if (ursapi == URSAPI.URS_LOGIN && result != null) {
                bindAccount();
            }
        }

        @Override
        public void onError(URSAPI ursapi, int errorType, int errorCode, Object result, Object tag) {
            // Every error dismisses the dialog, but only codes 420, 460, 2002 and 412 show a
            // toast; any other code fails without a message.
            dissDialog();
            if (errorCode == 420 || errorCode == 460) {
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
     * Called only after a successful URS login. It shows the dialog again, and Integer.parseInt
     * throws NumberFormatException if the stored ID is not numeric, so in that case no request is
     * sent.
     */
    private void bindAccount() {
        showDialog();
        BindAccountParam param = new BindAccountParam();
        param.setOsName("android");
        param.setLoginMethod("NETEASE");
        param.setId(Integer.parseInt(TextInfoUtil.getID()));
        param.setSessionId(TextInfoUtil.getSessionId());
        // Removes spaces from the account name, so "a b" is sent as "ab".
        param.setUrsUsername(mPhoneText.getText().toString().replaceAll(" ", ""));
        param.setDunToken(watchman.getToken(Config.ZuoBiId));
        // The password is sent as the MD5 digest produced by CommomUtil.md5, not as the typed
        // text.
        param.setUrsPassword(CommomUtil.md5(mPasswordText.getText().toString()));
        // The captcha validate value is added only when BaseFragment provides a captcha manager.
        if (mCaptchaManager != null) {
            param.setValidate(mCaptchaManager.getmValidate());
        }
        final Gson gson = new Gson();
        // Sends the parameters as a JSON body in an asynchronous PUT request, with the reply
        // parsed into LoginCallbackBean.
        OkHttpManager.getInstance().putAsyn("https://api.example/a13-sdk-api/account/bind", gson.toJson(param), new ResultCallback<LoginCallbackBean>() {
            @Override
            public void onFailure(String result) {
                // A transport failure only dismisses the dialog, with no toast here.
                super.onFailure(result);
                dissDialog();
            }

            @Override
            public void onResponse(LoginCallbackBean bean) {
                // The getActivity checks skip the toast and the finish when the fragment is no
                // longer attached.
                if (bean != null && bean.getState() != null && bean.getState().getCode() == 200000) {
                    if (getActivity() != null) {
                        dissDialog();
                        ToastUtil.getInstance().toast("绑定成功");
                        if (getActivity() != null) {
                            getActivity().setResult(1168);
                            getActivity().finish();
                        }
                    }
                } else if (bean != null && bean.getState() != null && (bean.getState().getCode() == 501003 || bean.getState().getCode() == 505002 || bean.getState().getCode() == 501007)) {
                    dissDialog();
                    ToastUtil.getInstance().toast(bean.getState().getMessage());
                } else {
                    // For any other or missing state, the message is shown when present and the
                    // global login callback receives an error.
                    dissDialog();
                    if (bean != null && bean.getState() != null) {
                        ToastUtil.getInstance().toast(bean.getState().getMessage());
                    }
                    if (AVG.mLoginCallback != null) {
                        AVG.mLoginCallback.onError("login_a13_channel fail");
                    }
                }
            }
        });

    }
}
