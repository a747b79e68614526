/*
 * Collects a phone number and asks the server to send an SMS code for binding it. The next button
 * is enabled only while the field is non-empty, and its clickable flag doubles as the enabled
 * state. A reply with data opens CheckNumFragment with the returned request id and the typed
 * number. Codes 505003 or 505001 start a captcha whose retry listener clicks the button again, so
 * getSms is re-sent with the new validate value; any other reply shows the server's message.
 */
package com.netease.a14.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class BindPhoneFragment extends BaseFragment {

    private EditText mNumEdit;
    private View mPhoneClear;
    private TextView mGetNetx;

    @SuppressLint("ValidFragment")
    public BindPhoneFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(CommomUtil.getLayoutResourceId(getContext(), "fragment_change_phone_fragment1"), container, false);
        return inflate;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        setTitle("手机号绑定");
        mNumEdit = (EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "phone_edit"));
        mPhoneClear = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "phone_clear"));
        mGetNetx = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "get_next"));
        mNumEdit.setHint("请输入手机号");
        // setMaxEms limits the field's width in ems; it does not limit the number of characters
        // that can be typed.
        mNumEdit.setMaxEms(11);
        // TYPE_CLASS_PHONE brings up the phone keypad, but the text is sent to the server without
        // any format check.
        mNumEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        initClickListener();
        // Placed after initClickListener for the same reason as in the email form:
        // setOnClickListener would otherwise make the button clickable again.
        mGetNetx.setClickable(false);
    }

    private void initClickListener() {
        mNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    mPhoneClear.setVisibility(View.VISIBLE);
                    if (mNumEdit.getText() != null && !TextUtils.isEmpty(mNumEdit.getText().toString())) {
                        mGetNetx.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_bg"));
                        mGetNetx.setClickable(true);
                    }
                } else {
                    mPhoneClear.setVisibility(View.GONE);
                    mGetNetx.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_no_bg"));
                    mGetNetx.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPhoneClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNumEdit != null) {
                    // Clearing the text fires the watcher, which hides the clear icon and disables
                    // the button.
                    mNumEdit.setText("");
                }
            }
        });

        mGetNetx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGetNetx.isClickable()) {
                    getSms();
                }
            }
        });
    }

    /**
     * Builds the request from the raw field text and, when a captcha manager exists, the validate
     * value from the last captcha.
     */
    private void getSms() {
        GetSmsParamBean bean = new GetSmsParamBean();
        bean.setMobile(mNumEdit.getText().toString());
        // smsType is hard-coded as 2 in this request.
        bean.setSmsType(2);
        bean.setOsName("android");
        bean.setDunToken(watchman.getToken(Config.ZuoBiId));
        if (mCaptchaManager != null) {
            bean.setValidate(mCaptchaManager.getmValidate());
        }
        String json = new Gson().toJson(bean);
        OkHttpManager.getInstance().postAsyn("https://api.example/a13-sdk-api/mobile/sms", json, new ResultCallback<SmsResponBean>() {
            @Override
            public void onFailure(String result) {
                // A transport failure is only logged and the dialog dismissed; the user sees no
                // toast.
                Log.e("GET_SMS_fail", result);
                dissDialog();
            }

            @Override
            public void onResponse(SmsResponBean bean) {

                // Any reply with data counts as success, whatever its state code.
                if (bean != null && bean.getData() != null) {
                    dissDialog();
                    if (mNumEdit != null && mNumEdit.getText() != null) {
                        // Passes the server's requestId and the typed number to CheckNumFragment,
                        // which is opened through A13SdkFragmentManager.
                        A13SdkFragmentManager.getInstance().startActivity(getActivity(), new CheckNumFragment(2, 5, bean.getData().getRequestId(), mNumEdit.getText().toString(),""));
                    }
                } else if (bean != null && bean.getState() != null && (bean.getState().getCode() == 505003 || bean.getState().getCode() == 505001)) {
                    // The captcha is started through mHandler; if mHandler is null this branch
                    // does nothing at all.
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCaptchaManager != null) {
                                    mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
                                        @Override
                                        public void doAgain() {
                                            if (mGetNetx != null) {
                                                // callOnClick re-runs the click listener, which
                                                // calls getSms again only while the button is still
                                                // clickable.
                                                mGetNetx.callOnClick();
                                            }
                                        }
                                    });
                                    mCaptchaManager.startCaptcha();
                                }
                            }
                        });
                    }
                } else if (bean != null && bean.getState() != null && (bean.getState().getCode() == 501003 || bean.getState().getCode() == 505002)) {
                    dissDialog();
                    ToastUtil.getInstance().toast(bean.getState().getMessage());
                } else {
                    // The message is shown only when a state is present; a null reply just
                    // dismisses the dialog and logs the failure.
                    if (bean != null && bean.getState() != null) {
                        ToastUtil.getInstance().toast(bean.getState().getMessage());
                    }
                    dissDialog();
                    Log.e("GET_SMS_fail", "fail");
                }
            }
        });
    }
}
