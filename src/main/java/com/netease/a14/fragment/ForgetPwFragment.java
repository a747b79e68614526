/*
 * Runs a forgot-password screen that collects a phone number and a new password, then asks a
 * backend to send an SMS code for that number. Two text watchers keep the get-key view enabled
 * only while both fields hold text, and the clear views empty their field. A click checks that the
 * password has at least 6 characters, shows a dialog and calls getSms, which posts a JSON body
 * asynchronously. Success opens CheckNumFragment with the returned requestId and both typed
 * values. Codes 505003 or 505001 start a captcha whose pass repeats the same click.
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
public class ForgetPwFragment extends BaseFragment {
    /**
     * The phone text is sent as the mobile field, and both texts are passed on to CheckNumFragment
     * after a successful request.
     */
    private EditText mPhoneText;
    private EditText mPasswordText;
    private View mPhoneClear;
    private View mPasswordClear;
    /**
     * Acts as the submit button, and its clickable flag doubles as the enabled state that the
     * click handler checks itself.
     */
    private TextView mGetKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is looked up by name at runtime through CommomUtil instead of a generated
        // R constant.
        return inflater.inflate(CommomUtil.getLayoutResourceId(getContext(),
            "fragment_forget_pw_layout"), container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        setTitle("忘记密码");
        mPhoneText = (EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(),
                "phone_edit"));
        mPasswordText = (EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(),
                "password_edit"));
        mPhoneClear = view.findViewById(CommomUtil.getIdResourceId(getActivity(),
                "phone_clear"));
        mPasswordClear = view.findViewById(CommomUtil.getIdResourceId(getActivity(),
                "password_clear"));
        mGetKey = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(),
                "get_key"));
        initClickListener();
        // This must come after initClickListener, because View.setOnClickListener makes a view
        // clickable again; reversed, the button would start enabled with empty fields.
        mGetKey.setClickable(false);
    }

    private void initClickListener() {
        // mHandler and mShowKeyRunnable come from BaseFragment; the 200 ms delay lets the view
        // settle before the keyboard is opened on the phone field.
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
                // Clearing the phone field always disables the button, whatever the password field
                // holds.
                if (TextUtils.isEmpty(s)){
                    mGetKey.setClickable(false);
                    mGetKey.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_no_bg"));
                    mPhoneClear.setVisibility(View.GONE);
                } else {
                    mPhoneClear.setVisibility(View.VISIBLE);
                    // The button is enabled only when the other field is also non-empty. For
                    // example, typing "1" with an empty password shows the clear view but leaves
                    // the button disabled.
                    if (mPasswordText.getText() != null &&
                            !TextUtils.isEmpty(mPasswordText.getText().toString())) {
                        mGetKey.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_bg"));
                        mGetKey.setClickable(true);
                    }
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
                if (TextUtils.isEmpty(s)) {
                    mGetKey.setClickable(false);
                    mGetKey.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_no_bg"));
                    mPasswordClear.setVisibility(View.GONE);
                } else {
                    mPasswordClear.setVisibility(View.VISIBLE);
                    // This mirrors the phone watcher, so both fields must be non-empty before
                    // either watcher enables the button.
                    if (mPhoneText.getText() != null &&
                            !TextUtils.isEmpty(mPhoneText.getText().toString())) {
                        mGetKey.setClickable(true);
                        mGetKey.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_bg"));
                    }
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
                    // Setting empty text fires the matching watcher, which hides this clear view
                    // and disables the button.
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
                // View.callOnClick runs the listener even on a view that is not clickable, so this
                // check keeps a captcha retry from sending while a field is empty.
                if (!mGetKey.isClickable()){
                    return;
                }
                // The length is checked only here, not in the watchers. For example, "12345" (5
                // characters) shows a toast and sends nothing, while "123456" sends the request.
                if (mPasswordText != null && mPasswordText.getText() != null &&
                        mPasswordText.getText().toString().length() >= 6) {
                    showDialog();
                    getSms();
                } else {
                    ToastUtil.getInstance().toast("密码不得少于6位");
                }
            }
        });
    }

    private void getSms() {
        // smsType 1 and osName "android" are fixed; only the mobile number, the dun token and the
        // optional validate value vary between calls.
        GetSmsParamBean getSmsParamBean = new GetSmsParamBean();
        getSmsParamBean.setMobile(mPhoneText.getText().toString());
        getSmsParamBean.setSmsType(1);
        getSmsParamBean.setOsName("android");
        getSmsParamBean.setDunToken(watchman.getToken(Config.ZuoBiId));
        // The validate value is added only when a captcha manager exists, so a retry after a
        // passed captcha carries whatever getmValidate then returns.
        if (mCaptchaManager != null) {
            getSmsParamBean.setValidate(mCaptchaManager.getmValidate());
        }
        String json = new Gson().toJson(getSmsParamBean);
        OkHttpManager.getInstance().postAsyn("https://api.example/a13-sdk-api/mobile/sms",
                json, new ResultCallback<SmsResponBean>() {
                    @Override
                    public void onFailure(String error) {
                        // A transport failure is only logged and the dialog closed; the user gets
                        // no toast.
                        Log.e("GET_SMS_fail", error);
                        dissDialog();
                    }

                    @Override
                    public void onResponse(SmsResponBean response) {
                        // Success is decided only by non-null data, checked before any state code,
                        // so a response carrying both takes this branch.
                        if (response != null && response.getData() != null) {
                            dissDialog();
                            if (mPhoneText != null && mPhoneText.getText() != null &&
                                    mPasswordText != null) {
                                // Only the requestId from the response travels on, together with
                                // the phone and password read again from the fields at response
                                // time.
                                A13SdkFragmentManager.getInstance().startActivity(getActivity(),
                                        new CheckNumFragment(1,
                                                2, response.getData().getRequestId(), mPhoneText.getText().toString(),
                                                mPasswordText.getText().toString()));
                            }
                        } else if (response != null && response.getState()
                                != null && (response.getState().getCode() == 505003 ||
                                response.getState().getCode() == 505001)) {
                            // A captcha is required; once it is passed the request is sent again.
                            if (mHandler != null) {
                                // The dialog is not dismissed on this path. The work goes through
                                // mHandler, and nothing runs if it is null.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mCaptchaManager != null) {
                                            // The listener replays the whole click path, so the
                                            // length check, showDialog and getSms all run again
                                            // after the captcha.
                                            mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
                                                @Override
                                                public void doAgain() {
                                                    if (mGetKey != null) {
                                                        mGetKey.callOnClick();
                                                    }
                                                }
                                            });
                                            mCaptchaManager.startCaptcha();
                                        }
                                    }
                                });

                            }
                        } else if (response != null && response.getState()
                                != null && (response.getState().getCode() == 501003 ||
                                response.getState().getCode() == 505002)) {
                            // For these two codes the server message is shown as a toast.
                            dissDialog();
                            ToastUtil.getInstance().toast(response.getState().getMessage());
                        } else {
                            // Any other outcome, including a null response, ends here; a message
                            // is shown only when a state object exists.
                            if (response != null && response.getState() != null) {
                                ToastUtil.getInstance().toast(response.getState().getMessage());
                            }
                            dissDialog();
                            Log.e("GET_SMS_fail", "fail");
                        }
                    }
                });
    }
}
