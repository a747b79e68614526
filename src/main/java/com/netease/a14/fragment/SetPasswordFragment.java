/*
 * Final step of binding a phone login: collects a password and sends a bind request that carries
 * the phone number, SMS code and request id given to the constructor. The text watcher enables the
 * next button once the field has text, and a click needs at least six characters before
 * bindAccount runs. bindAccount PUTs a BindAccountParam built from TextInfoUtil's id and session,
 * an MD5 of the password, a watchman token and any captcha validate value. Code 200000 finishes
 * the activity with result 1168. Two codes start a captcha that clicks the button again. All other
 * replies show the message and finish with 1170.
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
import com.netease.a14.AVG;
import com.netease.a14.CaptchaManager;
import com.netease.a14.Config;
import com.netease.a14.bean.BaseBean;
import com.netease.a14.bean.BindAccountParam;
import com.netease.a14.net.OkHttpManager;
import com.netease.a14.net.ResultCallback;
import com.netease.a14.util.CommomUtil;
import com.netease.a14.util.TextInfoUtil;
import com.netease.a14.util.ToastUtil;
import com.netease.mobsecurity.token.watchman;

public class SetPasswordFragment extends BaseFragment {
    private EditText mPasswordEdit;
    private View mPhoneClear;
    private TextView mGetNetx;
    private String mPassword;
    /**
     * Filled by the three-argument constructor or restored from arguments in onCreate; bindAccount
     * sends them unchanged.
     */
    private String mPhone, mRequest, mSmsCode;
    @SuppressLint("ValidFragment")
    public SetPasswordFragment() {
    }

    /**
     * Values go both into fields and into the arguments Bundle, so they survive recreation through
     * the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public SetPasswordFragment(String request, String phone, String smsCode) {
        this.mPhone = phone;
        this.mRequest = request;
        this.mSmsCode = smsCode;
        Bundle args = new Bundle();
        args.putString("request", request);
        args.putString("phone", phone);
        args.putString("smsCode", smsCode);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that Android recreates with the no-argument constructor gets them back here.
        if (getArguments() != null) {
            mRequest = getArguments().getString("request");
            mPhone = getArguments().getString("phone");
            mSmsCode = getArguments().getString("smsCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CommomUtil.getLayoutResourceId(getContext(), "fragment_set_pw_layout"), container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        setTitle("设置密码");
        // The "phone_clear" view belongs to this screen's password field: its click empties
        // mPasswordEdit.
        mPasswordEdit = (EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "num_edit"));
        mPhoneClear = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "phone_clear"));
        mGetNetx = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "get_next"));
        initClickListener();
        // Disabled until the watcher sees text.
        mGetNetx.setClickable(false);
    }

    private void initClickListener() {
        mPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    mPhoneClear.setVisibility(View.VISIBLE);
                    // s and mPasswordEdit's text are the same content here, so the button is
                    // enabled as soon as the first character is typed.
                    if (mPasswordEdit.getText() != null && !TextUtils.isEmpty(mPasswordEdit.getText().toString())) {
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
                if (mPasswordEdit != null) {
                    mPasswordEdit.setText("");
                }
            }
        });

        mGetNetx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clickable check also covers callOnClick from the captcha retry, which
                // bypasses the flag.
                if (mGetNetx.isClickable()) {
                    // Example: "abc12" is 5 characters and gets the toast; "abc123" calls
                    // bindAccount.
                    if (mPasswordEdit != null && mPasswordEdit.getText() != null && mPasswordEdit.getText().toString().length() >= 6) {
                        bindAccount();
                    } else {
                        ToastUtil.getInstance().toast("密码不得少于6位");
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
     * Sends only id, session and the MD5 of the password to the init-password endpoint.
     * Integer.parseInt throws if TextInfoUtil.getID() returns null or any non-numeric text.
     */
    private void initPW() {
        Gson gson = new Gson();
        BindAccountParam bindAccountParam = new BindAccountParam();
        bindAccountParam.setId(Integer.parseInt(TextInfoUtil.getID()));
        bindAccountParam.setSessionId(TextInfoUtil.getSessionId());
        bindAccountParam.setPassword(CommomUtil.md5(mPasswordEdit.getText().toString()));
        String json = gson.toJson(bindAccountParam);
        OkHttpManager.getInstance().putAsyn("https://sdk.example/a13-sdk-api/account/mobile/init-password", json, new ResultCallback<BaseBean>() {
            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                // Only code 200000 has an effect, a log line; other replies are ignored.
                if (baseBean != null && baseBean.getState().getCode() == 200000) {
                    Log.e("init pw", " ok");
                }
            }
        });
    }

    /**
     * Builds and sends the bind request; the password is hashed with CommomUtil.md5 before it
     * leaves the device, and the phone, code and request id are sent as stored.
     */
    private void bindAccount() {
        Gson gson = new Gson();
        BindAccountParam bindAccountParam = new BindAccountParam();
        bindAccountParam.setId(Integer.parseInt(TextInfoUtil.getID()));
        bindAccountParam.setSessionId(TextInfoUtil.getSessionId());
        bindAccountParam.setLoginMethod("MOBILE");
        bindAccountParam.setMobile(mPhone);
        bindAccountParam.setPassword(CommomUtil.md5(mPasswordEdit.getText().toString()));
        bindAccountParam.setOsName("android");
        bindAccountParam.setSmsCode(mSmsCode);
        bindAccountParam.setRequestId(mRequest);
        bindAccountParam.setDunToken(watchman.getToken(Config.ZuoBiId));
        // After a captcha the manager's validate value rides along, so the repeated request passes
        // the check.
        if (mCaptchaManager != null){
            bindAccountParam.setValidate(mCaptchaManager.getmValidate());
        }
        String json = gson.toJson(bindAccountParam);
        OkHttpManager.getInstance().putAsyn("https://sdk.example/a13-sdk-api/account/bind", json, new ResultCallback<BaseBean>() {
            @Override
            public void onFailure(String errorMsg) {
                // Only the ResultCallback default runs, so the screen stays open and no result is
                // set.
                super.onFailure(errorMsg);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                // A reply that arrives after the fragment has detached is dropped, leaving the
                // dialog and activity as they are.
                if (getActivity() != null){
                    // Success hands result code 1168 to the activity's caller and finishes it.
                    if (baseBean != null && baseBean.getState() != null && baseBean.getState().getCode() == 200000) {
                        dissDialog();
                        ToastUtil.getInstance().toast("绑定成功");
                        if (getActivity() != null){
                            //跳转成功
                            getActivity().setResult(1168);
                            getActivity().finish();
                        }
                    } else if (baseBean != null &&  baseBean.getState() != null && (baseBean.getState().getCode() == 505003 || baseBean.getState().getCode() == 505001 )){

                        // Codes 505003 and 505001 start the captcha on mHandler, and its retry
                        // clicks the next button, which runs the length check and bindAccount
                        // again.
                        if (mHandler != null){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCaptchaManager != null){
                                        mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
                                            @Override
                                            public void doAgain() {
                                                if (mGetNetx != null){
                                                    mGetNetx.callOnClick();
                                                }
                                            }
                                        });
                                        mCaptchaManager.startCaptcha();
                                    }
                                }
                            });
                        }

                    }  else if (baseBean != null &&  baseBean.getState() != null && (baseBean.getState().getCode() == 501003 || baseBean.getState().getCode() == 505002 || baseBean.getState().getCode() == 501007)) {
                        // Codes 501003, 505002 and 501007 show the server message and finish with
                        // result code 1170, without touching the login callback.
                        dissDialog();
                        if (baseBean != null && baseBean.getState() != null) {
                            ToastUtil.getInstance().toast(baseBean.getState().getMessage());
                        }
                        Log.e("111","1111");
                        if (getActivity() != null){
                            //失败跳转
                            getActivity().setResult(1170);
                            getActivity().finish();
                        }
                    }
                    else{
                        // Any other reply, a null one included, also reports onError to
                        // AVG.mLoginCallback when it is set, then finishes with 1170.
                        dissDialog();
                        Log.e("111","2222");
                        if (baseBean != null && baseBean.getState() != null){
                            ToastUtil.getInstance().toast(baseBean.getState().getMessage());
                        }
                        if (AVG.mLoginCallback != null){
                            AVG.mLoginCallback.onError("login_a13_channel fail");
                        }
                        if (getActivity() != null){
                            //失败跳转
                            getActivity().setResult(1170);
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }

}
