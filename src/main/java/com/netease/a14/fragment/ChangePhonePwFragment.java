/*
 * Collects a new login password for the phone number passed in and, once it is long enough, asks
 * the server to send an SMS code before moving on to the code-check screen. initView binds the
 * views and installs the listeners. The text watcher then enables or disables the next button. A
 * valid click calls getSms, which posts a JSON request and branches on the reply. Success opens
 * CheckNumFragment with the request id, phone and typed password. Two state codes start a captcha
 * whose retry clicks the next button again.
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

/**
 * 修改密码：输入新密码
 *
 */
public class ChangePhonePwFragment extends BaseFragment {

    private EditText mPasswordEdit;

    private View mPwClear;

    private TextView mPhText;

    private TextView mGetNetx;

    /**
     * Set only by the one-argument constructor; after the no-argument constructor it stays null,
     * and the label then reads "你的手机号：null".
     */
    private String mPhone;


    @SuppressLint("ValidFragment")
    public  ChangePhonePwFragment(){}


    @SuppressLint("ValidFragment")
    public  ChangePhonePwFragment(String phone){
        this.mPhone=phone;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name at runtime through CommomUtil instead of a generated R
        // constant.
        return inflater.inflate(CommomUtil.getLayoutResourceId(getContext(),"fragment_change_phone_pw_fragment"), container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        setTitle("修改密码");
        mPasswordEdit=(EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(),"password_edit"));
        mPwClear=view.findViewById(CommomUtil.getIdResourceId(getActivity(),"password_clear"));
        mPhText=(TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(),"text"));
        mGetNetx=(TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(),"get_next"));
        mPhText.setText("你的手机号："+mPhone);
        mPasswordEdit.setHint("设置登录密码，不少于六位");
        initClickListener();
        // This must come after initClickListener, because Android's setOnClickListener makes a
        // view clickable; without it the button would start enabled while the field is empty.
        mGetNetx.setClickable(false);
        mPwClear.setVisibility(View.GONE);
    }


    private void initClickListener(){
        mPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text shows the clear icon and enables the button; emptying the field hides
                // the icon, greys the button and disables it again.
                if (!TextUtils.isEmpty(s)) {
                    mPwClear.setVisibility(View.VISIBLE);
                    if (mPasswordEdit.getText() != null && !TextUtils.isEmpty(mPasswordEdit.getText().toString())) {
                        mGetNetx.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(),"login_a13_btn_bg"));
                        mGetNetx.setClickable(true);
                    }
                } else {
                    mPwClear.setVisibility(View.GONE);
                    mGetNetx.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(),"login_a13_btn_no_bg"));
                    mGetNetx.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mPwClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPasswordEdit != null) {
                    // Setting empty text fires onTextChanged, which hides the icon and disables
                    // the button, so no extra state reset is needed here.
                    mPasswordEdit.setText("");
                }
            }
        });

        mGetNetx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isClickable serves as the enabled flag, and it is checked because the captcha
                // retry calls callOnClick, which runs this listener whatever the clickable state.
                if(mGetNetx.isClickable()) {

                    // Length counts characters, so "abc12" (5) only shows a toast, while "abc123"
                    // (6) goes on to the request.
                    if(mPasswordEdit.getText().length()<6){
                        ToastUtil.getInstance().toast("密码不得少于6位");
                    }else {
                        // The progress dialog is closed in every reply branch except the captcha
                        // one, which keeps it up until the retry runs.
                        showDialog();
                        getSms();
                    }
                }
            }
        });
    }


    private void getSms(){
        GetSmsParamBean bean = new GetSmsParamBean();
        bean.setMobile(mPhone);
        // The watchman token is fetched fresh for each request, and the validate value is whatever
        // the captcha manager last recorded.
        bean.setSmsType(1);
        bean.setOsName("android");
        bean.setDunToken(watchman.getToken(Config.ZuoBiId));
        if(mCaptchaManager!=null) {
            bean.setValidate(mCaptchaManager.getmValidate());
        }
        String json = new Gson().toJson(bean);
        OkHttpManager.getInstance().postAsyn("https://api.example/a13-sdk-api/mobile/sms",json,new ResultCallback<SmsResponBean>() {
            @Override
            public void onFailure(String errorMsg) {
                Log.e("GET_SMS_fail", errorMsg);
                dissDialog();
            }
            @Override
            public void onResponse(SmsResponBean bean) {
                // Success is judged by the presence of data, not by a state code.
                if(bean!=null&&bean.getData()!=null){
                        dissDialog();
                    if(mPasswordEdit!=null&&mPasswordEdit.getText()!=null) {
                        // The new password leaves this screen in plain text, along with the
                        // request id and the phone; 1 and 4 are passed through as they stand.
                        A13SdkFragmentManager.getInstance().startActivity(getActivity(), new CheckNumFragment(1, 4, bean.getData().getRequestId(),mPhone,mPasswordEdit.getText().toString()));
                    }
                }else if(bean!=null&&bean.getState()!=null&&(bean.getState().getCode()==505003||bean.getState().getCode()==505001)){
                    if(mHandler!=null) {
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
                }else if(bean!=null&&bean.getState()!=null&&(bean.getState().getCode()==501003||bean.getState().getCode()==505002)) {
                    dissDialog();
                    ToastUtil.getInstance().toast(bean.getState().getMessage());
                }else {
                    if(bean!=null&&bean.getState()!=null) {
                        ToastUtil.getInstance().toast(bean.getState().getMessage());
                    }
                    dissDialog();
                    Log.e("GET_SMS_fail", "fail");
                }
            }
        });
    }

}
