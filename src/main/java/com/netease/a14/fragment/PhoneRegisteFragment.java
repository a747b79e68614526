/*
 * Runs the phone-number registration form: a phone field and a password field with clear buttons,
 * a consent checkbox with a larger tap row, an agreement link, and a button that requests an SMS
 * code. The two text watchers together keep that button clickable and highlighted only while both
 * fields hold text. A click then checks consent and password length, shows the dialog and calls
 * getSms. The response either opens CheckNumFragment, or starts a captcha whose retry clicks the
 * button again, or shows the server message. mHandler, mShowKeyRunnable, mCaptchaManager and the
 * dialog helpers are inherited from BaseFragment.
 */
package com.netease.a14.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.a14.A13SdkFragmentManager;
import com.netease.a14.CaptchaManager;
import com.netease.a14.Config;
import com.netease.a14.bean.GetSmsParamBean;
import com.netease.a14.bean.SmsResponBean;
import com.netease.a14.net.OkHttpManager;
import com.netease.a14.net.ResultCallback;
import com.netease.a14.util.CommomUtil;
import com.netease.a14.util.ToastUtil;
import com.netease.mobsecurity.token.watchman;

public class PhoneRegisteFragment extends BaseFragment {
    private EditText mPhoneText, mPasswordText;
    private View mPhoneClear, mPasswordClear;
    private TextView mGetKey;
    /**
     * The row around the checkbox; its click listener flips the checkbox, so taps anywhere on the
     * row change consent.
     */
    private View mCheckLayout;
    private CheckBox mCheckBox;
    /**
     * Opens PlatformAgreeFragment through its no-argument constructor, so that fragment's type
     * stays 0 and it takes its privacy-policy branch, not the terms branch.
     */
    private TextView mXiyi;

    @SuppressLint("ValidFragment")
    public PhoneRegisteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by resource name through CommomUtil at run time rather than
        // through a generated R constant.
        return inflater.inflate(CommomUtil.getLayoutResourceId(getContext(), "fragment_phone_register_layout"), container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        setTitle("手机号注册");
        // Every view is found by name; initClickListener dereferences all of them, so each id must
        // exist in the layout or setup throws.
        mPhoneText = ((EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "phone_edit")));
        mPasswordText = ((EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "password_edit")));
        mPhoneClear = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "phone_clear"));
        mPasswordClear = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "password_clear"));
        mGetKey = ((TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "get_key")));
        mCheckLayout = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "check_box1"));
        mCheckBox = ((CheckBox) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "check_box")));
        // Consent starts checked, so the user only meets the consent toast after unticking it.
        mCheckBox.setChecked(true);
        mXiyi = ((TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "xieyi")));
        initClickListener();
        // The button starts disabled; only the text watchers below turn it back on.
        mGetKey.setClickable(false);

    }

    private void initClickListener() {

        //延迟弹出手机号输入框的软键盘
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
                // Enabling needs both fields non-empty, so this watcher reads the password field's
                // current text. Example: phone "138" with an empty password leaves the button
                // grey, and the first password character then enables it through the other
                // watcher.
                if (!TextUtils.isEmpty(s)) {
                    mPhoneClear.setVisibility(View.VISIBLE);
                    if (mPasswordText.getText() != null && !TextUtils.isEmpty(mPasswordText.getText().toString())) {
                        mGetKey.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_bg"));
                        mGetKey.setClickable(true);
                    }
                } else {
                    // Emptying either field disables the button even when the other one still has
                    // text.
                    mGetKey.setClickable(false);
                    mGetKey.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_no_bg"));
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
                        mGetKey.setClickable(true);
                        mGetKey.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_bg"));

                    }
                } else {
                    mGetKey.setClickable(false);
                    mGetKey.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_no_bg"));
                    mPasswordClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //点击协议
        mXiyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                A13SdkFragmentManager.getInstance().startActivity(getActivity(), new PlatformAgreeFragment());
            }
        });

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
        // setText("") fires onTextChanged with empty text, which hides this clear icon and
        // disables the button as well.
        mPhoneClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPhoneText != null) {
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

        mGetKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callOnClick from the captcha retry runs this listener whatever the clickable
                // flag is, so the flag is checked here to keep a retry in line with the current
                // field state.
                if (mGetKey.isClickable()) {
                    if (!mCheckBox.isChecked()) {
                        ToastUtil.getInstance().toast("请同意示例服务条款");
                    } else if (mPasswordText.getText().length() < 6){
                        ToastUtil.getInstance().toast("密码不得少于6位");
                    } else{
                        // The dialog is shown before the request; every response branch except the
                        // captcha one dismisses it, so it stays up while the captcha runs.
                        showDialog();
                        getSms();
                    }
                }
            }
        });
    }


    /**
     * Sends the SMS-code request and routes the outcome; the phone is read from the field at call
     * time, so a retry sends whatever is typed then.
     */
    private void getSms() {
        GetSmsParamBean getSmsParamBean = new GetSmsParamBean();
        getSmsParamBean.setMobile(mPhoneText.getText().toString());
        getSmsParamBean.setSmsType(1);
        getSmsParamBean.setOsName("android");
        getSmsParamBean.setDunToken(watchman.getToken(Config.ZuoBiId));
        // When a captcha manager exists its validate value is sent, so the request repeated by
        // doAgain carries the captcha result.
        if (mCaptchaManager != null){
            getSmsParamBean.setValidate(mCaptchaManager.getmValidate());
        }
        Gson gson = new Gson();
        String json = gson.toJson(getSmsParamBean);
        // The body is the Gson JSON of GetSmsParamBean, and the reply is handed back as a
        // SmsResponBean.
        OkHttpManager.getInstance().postAsyn("https://sdk.example/a13-sdk-api/mobile/sms", json, new ResultCallback<SmsResponBean>() {
            @Override
            public void onFailure(String errorMsg) {
                Log.e("GET_SMS_fail", errorMsg);
                dissDialog();
            }

            @Override
            public void onResponse(SmsResponBean smsResponBean) {
                // A reply with data counts as success whatever its state code is; the data's
                // request id is what CheckNumFragment needs for the next step.
                if (smsResponBean != null && smsResponBean.getData() != null) {
                    dissDialog();
                    // The phone and the plain password are passed on here; if any of these views
                    // is null, the dialog is already closed but no screen opens.
                    if (mPhoneText != null && mPhoneText.getText() != null && mPasswordText != null){
                        A13SdkFragmentManager.getInstance().startActivity(getActivity(), new CheckNumFragment(1, 1, smsResponBean.getData().getRequestId(), mPhoneText.getText().toString(), mPasswordText.getText().toString()));
                    }
                }else if (smsResponBean != null && smsResponBean.getState() != null && (smsResponBean.getState().getCode() == 505003 || smsResponBean.getState().getCode() == 505001 )){

                    // For codes 505003 and 505001 the captcha is started through mHandler, so it
                    // runs on that handler's thread; with no handler or manager nothing further
                    // happens and the dialog stays open.
                    if (mHandler != null){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCaptchaManager != null){
                                    // The listener is set again on every captcha response, so only
                                    // the latest retry action is kept.
                                    mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
                                        @Override
                                        public void doAgain() {
                                            if (mGetKey != null){
                                                mGetKey.callOnClick();
                                            }
                                        }
                                    });
                                    mCaptchaManager.startCaptcha();
                                }
                            }
                        });
                    }

                }else if (smsResponBean != null && smsResponBean.getState() != null && (smsResponBean.getState().getCode() == 501003 || smsResponBean.getState().getCode() == 505002 )){
                    // Codes 501003 and 505002 close the dialog and show the server's message.
                    dissDialog();
                    ToastUtil.getInstance().toast(smsResponBean.getState().getMessage());
                }
                else{
                    // Every other reply, including a null one, closes the dialog; a message is
                    // shown only if the state exists.
                    if ( smsResponBean != null && smsResponBean.getState() != null){
                        ToastUtil.getInstance().toast(smsResponBean.getState().getMessage());
                    }
                    dissDialog();
                    Log.e("GET_SMS_fail", "fail");
                }

            }
        });
    }

    
}
