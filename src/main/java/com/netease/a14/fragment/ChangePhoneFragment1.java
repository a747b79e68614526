/*
 * Collects the new phone number during a number change, with an edit field, a clear button and a
 * next button that any text enables but that only sends when exactly 11 characters are entered.
 * getSms asks the SMS endpoint for a code to that number with smsType 3. On success it opens
 * CheckNumFragment with the returned request id and the same number. When the server asks for a
 * captcha, a passed captcha clicks next again, which repeats the length check and the request.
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

@SuppressLint("ValidFragment")
public class ChangePhoneFragment1 extends BaseFragment {
    /**
     * Field for the new number; next reads its text again on every click.
     */
    private EditText mNumEdit;
    private String mPhone;
    private String mPassword;
    /**
     * Clear button, shown only while the field has text.
     */
    private View mPhoneClear;
    private TextView mGetNetx;


    public ChangePhoneFragment1() {

    }

    public ChangePhoneFragment1(String textInfo) {

    }

    public ChangePhoneFragment1(int smsType, String smsRequestId, String phone, String password) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(CommomUtil.getLayoutResourceId(getContext(), "change_phone"), container, false);
        return view;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        setTitle("更换手机号");
        mNumEdit = (EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "phone_edit"));
        mPhoneClear = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "phone_clear"));
        mGetNetx = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "get_next"));
        initClickListener();
        // Cleared after initClickListener, because setOnClickListener made the button clickable;
        // typing enables it.
        mGetNetx.setClickable(false);

    }

    private void initClickListener() {
        mNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty change shows the clear button and enables next, and an empty
                // field hides it and disables next; the number's format is checked only on click.
                if (!TextUtils.isEmpty(s)) {
                    mPhoneClear.setVisibility(View.VISIBLE);
                    //校验手机号码
                    if (mNumEdit.getText() != null && !TextUtils.isEmpty(mNumEdit.getText().toString()) ) {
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
                    // Setting empty text fires onTextChanged, which hides this button and disables
                    // next.
                    mNumEdit.setText("");
                }
            }
        });

        mGetNetx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGetNetx.isClickable()) {
                    // Only the length is checked, so any 11 characters the field accepts are sent,
                    // while 10 or 12 get the toast.
                    if (!TextUtils.isEmpty(mNumEdit.getText().toString()) && mNumEdit.getText().toString().length() == 11) {
                        getSms();
                    } else {
                        ToastUtil.getInstance().toast("请输入正确手机号");
                    }
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * 获取验证码
     */
    private void getSms() {
        // Builds the same request as the confirm screen's resend but for the typed number, adding
        // the captcha result when a captcha manager exists.
        GetSmsParamBean bean = new GetSmsParamBean();
        // The number is read from the field once, so the next screen gets the one the code went to.
        final String mobile = mNumEdit.getText().toString();
        bean.setMobile(mobile);
        bean.setSmsType(3);
        bean.setOsName("android");
        bean.setDunToken(watchman.getToken(Config.ZuoBiId));
        if (mCaptchaManager != null) {
            bean.setValidate(mCaptchaManager.getmValidate());
        }
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        OkHttpManager.getInstance().postAsyn("https://sdk-api.example/a13-sdk-api" + "/mobile/sms", json, new ResultCallback<SmsResponBean>() {
            @Override
            public void onFailure(String e) {
                Log.e("GET_SMS_fail", e);
                dissDialog();
            }

            @Override
            public void onResponse(SmsResponBean smsResponBean) {
                // On success the screen moves on instead of counting down: CheckNumFragment gets
                // smsType 3, the returned request id, the number the code went to and an empty
                // last argument.
                if (smsResponBean != null && smsResponBean.getData() != null) {
                    ToastUtil.getInstance().toast("获取验证码成功");
                    String requestId = smsResponBean.getData().getRequestId();
                    dissDialog();
                    A13SdkFragmentManager.getInstance().startActivity(getActivity(), new CheckNumFragment(3, requestId, mobile, ""));
                } else if (smsResponBean != null && smsResponBean.getState() != null && (smsResponBean.getState().getCode() == 505003 || smsResponBean.getState().getCode() == 505001)) {
                    // Codes 505003 and 505001 start a captcha whose retry clicks next, so the
                    // field is read and length-checked again; the loading dialog stays open on
                    // this path.
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCaptchaManager != null) {
                                    mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
                                        @Override
                                        public void doAgain() {
                                            if (mGetNetx != null) {
                                                mGetNetx.callOnClick();
                                            }
                                        }
                                    });
                                    mCaptchaManager.startCaptcha();
                                }
                            }
                        });
                    }
                }else if (smsResponBean != null && smsResponBean.getState() != null && (smsResponBean.getState().getCode() == 501003 || smsResponBean.getState().getCode() == 505002)) {
                    dissDialog();
                    ToastUtil.getInstance().toast(smsResponBean.getState().getMessage());
                } else {
                    if (smsResponBean != null && smsResponBean.getState() != null) {
                        ToastUtil.getInstance().toast(smsResponBean.getState().getMessage());
                    }
                    dissDialog();
                }
            }
        });
    }

}
