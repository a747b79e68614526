/*
 * Confirms a change of the account's phone number with an SMS code. The screen is built with the
 * current number and the request id of a code already sent to it; it shows the number and starts a
 * 60-second countdown on the resend label. Typing any code enables the next button, which posts
 * the session id, account id, number, request id and code to the modifyMobile endpoint, and a
 * state code of 200000 opens ChangePhoneFragment1. Once the countdown ends, the label can ask for
 * a new code through getSms, which replaces mSmsRequestId and restarts the countdown, or starts a
 * captcha when the server asks for one. mHandler, mCaptchaManager and dissDialog are inherited.
 */
package com.netease.a14.fragment;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.netease.a14.bean.PhoneRegisterBean;
import com.netease.a14.bean.PhoneRegisterRePanse;
import com.netease.a14.bean.SmsResponBean;
import com.netease.a14.net.OkHttpManager;
import com.netease.a14.net.ResultCallback;
import com.netease.a14.util.CommomUtil;
import com.netease.a14.util.TextInfoUtil;
import com.netease.a14.util.ToastUtil;
import com.netease.a14.view.MakeSureDialog;
import com.netease.mobsecurity.token.watchman;

import java.lang.ref.WeakReference;

@SuppressLint("ValidFragment")
public class ChangePhoneFragment extends BaseFragment {
    private TextView mNumText;
    private TextView mPhText;
    private TextView mForgotPh;
    /**
     * Countdown on mNumText; a new instance replaces it on each successful resend, and this field
     * is what onDestroyView cancels.
     */
    private TimeCount mTimeCount;
    private EditText mNumEdit;
    private TextView mGetNetx;
    /**
     * Number whose change is being confirmed; shown in mPhText and sent both in the SMS request
     * and in modifyMobile.
     */
    private String mPhone;
    /**
     * Request id of the code currently valid for mPhone; set to empty after any modifyMobile
     * response until getSms stores a new one, and changePhone sends nothing while it is empty or
     * null.
     */
    private String mSmsRequestId;
    /**
     * Dialog opened by the forgot-phone link; made once in initView and reused on each click.
     */
    private MakeSureDialog mDialog;
    /**
     * Clears the code field; posted through mHandler after a modifyMobile response and removed in
     * onDestroyView.
     */
    private Runnable mClearRunnable;

    public ChangePhoneFragment() {

    }

    /**
     * Takes the number and the request id of the code already sent for it; with the no-argument
     * constructor both stay null, so no number is shown and changePhone only toasts until a resend
     * succeeds.
     */
    public ChangePhoneFragment(String phone, String smsRequestId) {

        mPhone = phone;
        mSmsRequestId = smsRequestId;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(CommomUtil.getLayoutResourceId(getContext(), "fragment_change_phone_fragment"), container, false);
        return view;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        setTitle("修改账号");
        mNumEdit = (EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "num_edit"));
        mNumText = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "time"));
        mPhText = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "text"));
        mForgotPh = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "forget_phone"));
        mGetNetx = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "get_next"));

        // setOnClickListener in initClickListener makes the label clickable again; the countdown's
        // first tick sets it back to false.
        mNumText.setClickable(false);
        initClickListener();

        // Cleared after initClickListener, because setOnClickListener made the button clickable;
        // it stays disabled until a code is typed.
        mGetNetx.setClickable(false);
        // The screen opens with a code already sent, so the resend label starts locked for 60 s
        // and updates once per second.
        mTimeCount = new TimeCount(this, 60000, 1000);//构造CountDownTimer对象
        mTimeCount.start();
        mPhText.setText(mPhone);
        final String phoneText = TextInfoUtil.getPhoneText();
        // The message holds the support number; cancel copies that number to the clipboard and
        // closes, while ok only closes.
        mDialog = new MakeSureDialog(getActivity(),  "请联系客服  "+ phoneText, new MakeSureDialog.Listener() {
            @Override
            public void cancel() {
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(phoneText);
                ToastUtil.getInstance().toast("已复制到粘贴板");
                dissDialog();
            }

            @Override
            public void ok() {
                dissDialog();
            }
        },"删除","#00000000");

        mClearRunnable = new Runnable() {
            @Override
            public void run() {
                if (mNumEdit != null) {
                    mNumEdit.setText("");
                }
            }
        };

    }

    private void initClickListener() {
        mNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables next with the active background, and an empty field
                // restores the disabled look; the code's length and format are not checked.
                if (!TextUtils.isEmpty(s)) {
                    if (mNumEdit.getText() != null && !TextUtils.isEmpty(mNumEdit.getText().toString()) ) {
                        mGetNetx.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_bg"));
                        mGetNetx.setClickable(true);
                    }


                } else {
                    mGetNetx.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(), "login_a13_btn_no_bg"));
                    mGetNetx.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mNumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callOnClick from the captcha retry calls this listener directly, so this check
                // keeps a locked label from requesting another code.
                if (mNumText.isClickable()) {
                    getSms();

                }
            }
        });

        mGetNetx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGetNetx.isClickable()) {
                    changePhone();
                }
            }
        });

        mForgotPh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the dialog is already showing does nothing.
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.show();
                    // The buttons are relabelled after show(), once the dialog's views are in
                    // place; a missing id or view is swallowed and the dialog keeps its own
                    // labels.
                    try {
                        TextView textView = (TextView) mDialog.findViewById(CommomUtil.getIdResourceId(getContext(), "cancel"));
                        textView.setTextColor(Color.parseColor("#F9627D"));
                        textView.setText("复制号码");
                        textView =  (TextView) mDialog.findViewById(CommomUtil.getIdResourceId(getContext(), "ok"));
                        textView.setTextColor(Color.parseColor("#999999"));
                        textView.setText("知道了");
                    }catch (Exception e){

                    }
                }

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mTimeCount != null) {
            // The countdown stops; onFinish puts the label back to 重新获取 and makes it clickable.
            mTimeCount.cancel();
            mTimeCount.onFinish();
        }
        // Removing the clear runnable and then every pending callback keeps a queued clear or
        // countdown restart from touching views that are gone.
        if (mHandler != null && mClearRunnable != null) {
            mHandler.removeCallbacks(mClearRunnable);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void changePhone() {
        // An empty or null id means no code is valid, either because none was passed in or because
        // the last one was already used, so the user is told to fetch a new one.
        if (TextUtils.isEmpty(mSmsRequestId)) {
            ToastUtil.getInstance().toast("重新获取验证码");
        } else {
            PhoneRegisterBean phoneRegisterBean = new PhoneRegisterBean();
            phoneRegisterBean.setSessionId(TextInfoUtil.getSessionId());
            // Integer.parseInt throws NumberFormatException if the stored id is not a decimal
            // integer.
            phoneRegisterBean.setId(Integer.parseInt(TextInfoUtil.getID()));

            phoneRegisterBean.setMobile(mPhone);
            phoneRegisterBean.setRequestId(mSmsRequestId);
            phoneRegisterBean.setSmsCode(mNumEdit.getText().toString());
            Gson gson = new Gson();
            String json = gson.toJson(phoneRegisterBean);
                OkHttpManager.getInstance().postAsyn("https://sdk-api.example/a13-sdk-api" + "/account/modifyMobile", json, new ResultCallback<PhoneRegisterRePanse>() {
                    @Override
                    public void onFailure(String e) {
                        super.onFailure(e);
                        Log.e("findPw_fail", e);
                        dissDialog();
                    }

                    @Override
                    public void onResponse(PhoneRegisterRePanse phoneRegisterRePanse) {
                        // Any answer, success or error, uses up the request id and clears the
                        // typed code, so a retry needs a new code from the resend label.
                        mSmsRequestId = "";
                        if (mHandler != null && mClearRunnable != null) {
                            mHandler.post(mClearRunnable);
                        }
                        // Only state code 200000 counts as success and moves on to
                        // ChangePhoneFragment1; a null response or state falls to the else branch
                        // and closes the dialog without a toast.
                        if (phoneRegisterRePanse != null && phoneRegisterRePanse.getState() != null && phoneRegisterRePanse.getState().getCode() == 200000) {
                            dissDialog();
                            A13SdkFragmentManager.getInstance().startActivity(getActivity(), new ChangePhoneFragment1());
                        } else {
                            dissDialog();
                            if (phoneRegisterRePanse != null && phoneRegisterRePanse.getState() != null) {
                                ToastUtil.getInstance().toast(phoneRegisterRePanse.getState().getMessage());
                            }
                        }
                    }
                });
        }
    }

    /**
     * 获取验证码
     */
    private void getSms() {
        // Asks for a new code for mPhone with smsType 3, a token from watchman, and the captcha
        // result when a captcha manager exists; the response then takes one of four branches.
        GetSmsParamBean bean = new GetSmsParamBean();
        bean.setMobile(mPhone);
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
                    // A response with data means the code was sent; its request id replaces
                    // mSmsRequestId for the next changePhone.
                    if (smsResponBean != null && smsResponBean.getData() != null) {
                        ToastUtil.getInstance().toast("获取验证码成功");
                        mSmsRequestId = smsResponBean.getData().getRequestId();
                        dissDialog();

                        if (mHandler != null) {
                            // The countdown is rebuilt through mHandler and only while the label
                            // exists; the label is locked at once instead of waiting for the first
                            // tick.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mNumText != null) {
                                        mTimeCount = null;
                                        mTimeCount = new TimeCount(ChangePhoneFragment.this,60000, 1000);//构造CountDownTimer对象
                                        mTimeCount.start();
                                        mNumText.setClickable(false);
                                    }
                                }
                            });
                        }

                    } else if (smsResponBean != null && smsResponBean.getState() != null && (smsResponBean.getState().getCode() == 505003 || smsResponBean.getState().getCode() == 505001)) {
                        // Codes 505003 and 505001 start a captcha whose retry clicks the resend
                        // label, which calls getSms again and reads getmValidate() afresh; the
                        // loading dialog stays open on this path.
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCaptchaManager != null) {
                                        mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
                                            @Override
                                            public void doAgain() {
                                                if (mNumText != null) {
                                                    mNumText.callOnClick();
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

    /**
     * 定义一个倒计时的内部类
     */
    public static class TimeCount extends CountDownTimer {
        /**
         * Held weakly so a running timer does not keep a destroyed fragment alive; each callback
         * checks the fragment and its label before use.
         */
        WeakReference<ChangePhoneFragment> fragment;
        public TimeCount(ChangePhoneFragment fragment,long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
            this.fragment = new WeakReference<>(fragment);
        }

        /**
         * Unlocks the label as 重新获取 in blue; onDestroyView also calls this directly.
         */
        @Override
        public void onFinish() {//计时完毕时触发
            if (fragment != null && fragment.get() != null && fragment.get().mNumText != null) {
                fragment.get().mNumText.setText("重新获取");
                fragment.get().mNumText.setClickable(true);
                fragment.get().mNumText.setTextColor(Color.parseColor("#288CFF"));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            if (fragment != null && fragment.get() != null && fragment.get().mNumText != null) {
                fragment.get().mNumText.setTextColor(Color.parseColor("#333333"));
                fragment.get().mNumText.setClickable(false);
                // Whole seconds left, rounded down by integer division: 59,400 ms shows 59s and
                // 1,999 ms shows 1s.
                fragment.get().mNumText.setText(millisUntilFinished / 1000 + "s");
            }
        }
    }

}
