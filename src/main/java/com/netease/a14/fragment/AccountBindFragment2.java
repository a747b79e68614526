/*
 * Shows the bound phone number with its middle digits masked and offers two actions. Changing the
 * password opens ChangePhonePwFragment; changing the phone first requests an SMS code. The request
 * is posted as JSON with the captcha result from mCaptchaManager, which BaseFragment owns. If the
 * server asks for a captcha, verification restarts and, once it passes, the click is replayed so a
 * fresh request carries the new result. A successful response's requestId is passed to
 * ChangePhoneFragment along with the phone number.
 */
package com.netease.a14.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 功能:点击电话绑定进入的界面
 */
public class AccountBindFragment2 extends BaseFragment {
    /**
     * The unmasked number: it is sent in the SMS request and passed on to the next screens, while
     * only the label shows the masked form.
     */
    private String mPhone;
    private View mChangePw;
    private View mChangePh;
    private TextView mPhoneNumber;

    @SuppressLint("ValidFragment")
    public AccountBindFragment2(String phone) {
        this.mPhone = phone;
    }

    /**
     * The no-argument form leaves mPhone null, so the label shows no digits and the SMS request
     * carries a null mobile.
     */
    @SuppressLint("ValidFragment")
    public AccountBindFragment2() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CommomUtil.getLayoutResourceId(getContext(), "fragment_account_bind_layout2"), container, false);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        setTitle("账号和账号绑定设置");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base call must come first, because it creates mHandler, runs initView (which here
        // sets the title) and builds the progress dialog.
        super.onViewCreated(view, savedInstanceState);
        mChangePw = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "change_pw"));
        mChangePh = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "change_phone"));

        mPhoneNumber = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "phone_number"));

        // 11 位号码中间四位打码显示
        String phoneNumber = "";
        if (!TextUtils.isEmpty(mPhone) && mPhone.length() == 11) {
            // For example, "12345678901" becomes "123****8901". Any other length, or a null phone,
            // leaves the label with only its prefix.
            phoneNumber = mPhone.substring(0, 3) + "****" + mPhone.substring(7);
        }
        mPhoneNumber.setText("电话号码：" + phoneNumber);
        initListener();
    }

    private void initListener() {
        mChangePw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the unmasked number on to the password change screen.
                A13SdkFragmentManager.getInstance().startActivity(getActivity(), new ChangePhonePwFragment(mPhone));
            }
        });
        mChangePh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSms();
            }
        });
    }

    private void getSms() {
        // Each branch of the response handling below either dismisses this dialog itself or leaves
        // it to the captcha path.
        showDialog();

        GetSmsParamBean param = new GetSmsParamBean();
        param.setMobile(mPhone);
        param.setSmsType(3);
        param.setOsName("android");
        param.setDunToken(watchman.getToken(Config.ZuoBiId));

        // mCaptchaManager is created in onResume, so it is normally present by the time the user
        // can click. When it is absent, validate stays null.
        if (mCaptchaManager != null) {
            param.setValidate(mCaptchaManager.getmValidate());
        }
        // Gson writes the @SerializedName keys, so the body is one JSON object with osName,
        // mobile, validate, smsType and dunToken.
        String data = new Gson().toJson(param);
        String url = "https://sdk-api.example/a13-sdk-api/mobile/sms";
        OkHttpManager.getInstance().postAsyn(url, data, new ResultCallback<SmsResponBean>() {

            @Override
            public void onFailure(String error) {
                // A network failure only logs and closes the dialog; the user sees no toast.
                Log.e("GET_SMS_fail", error);
                dissDialog();
            }

            @Override
            public void onResponse(SmsResponBean response) {
                if (response == null || response.getData() == null) {
                    // 需要重新做人机验证时，验证通过后重新发起请求
                    if (response != null && response.getState() != null && (response.getState().getCode() == 505003 || response.getState().getCode() == 505001)) {
                        // The dialog stays up on this path. BaseFragment.captchaFinish dismisses
                        // it once the captcha has loaded.
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCaptchaManager != null) {
                                        mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {

                                            @Override
                                            public void doAgain() {
                                                if (mChangePh != null) {
                                                    // Replaying the click calls getSms again, and that
                                                    // call reads the new validate value from the captcha
                                                    // manager.
                                                    mChangePh.callOnClick();
                                                }
                                            }
                                        });
                                        mCaptchaManager.startCaptcha();
                                    }
                                }
                            });
                        }
                    } else if (response != null && response.getState() != null && (response.getState().getCode() == 501003 || response.getState().getCode() == 505002)) {
                        // Codes 501003 and 505002 dismiss the dialog and toast the server message.
                        // Any other failure also dismisses, but toasts only when a state is
                        // present.
                        dissDialog();
                        ToastUtil.getInstance().toast(response.getState().getMessage());
                    } else {
                        if (response != null && response.getState() != null) {
                            ToastUtil.getInstance().toast(response.getState().getMessage());
                        }
                        dissDialog();
                    }
                    return;
                }
                ToastUtil.getInstance().toast("获取验证码成功");
                String requestId = response.getData().getRequestId();
                dissDialog();
                // The requestId from the SMS response goes to ChangePhoneFragment together with
                // the unmasked phone number.
                A13SdkFragmentManager.getInstance().startActivity(getActivity(), new ChangePhoneFragment(mPhone, requestId));
            }
        });
    }
}
