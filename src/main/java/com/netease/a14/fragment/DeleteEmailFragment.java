/*
 * Checks the user's password for a given email account, then either unbinds that email (type 1) or
 * deletes the whole account (any other type). Both paths first verify the password with
 * URSdk.requestURSLogin. The shared newSdkCallback then calls unBindEmail or deleteEmail according
 * to mType once the login succeeds. Deletion also needs a finished captcha, tracked by mHaveCapte,
 * and a confirmation dialog before the login is tried. Each request sends an MD5 of the password,
 * session fields, the watchman token and the captcha validate value. On success each path sets its
 * own activity result and finishes the activity, while two state codes rerun the captcha and retry
 * the same request.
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
import com.netease.a14.AVG;
import com.netease.a14.CaptchaManager;
import com.netease.a14.Config;
import com.netease.a14.bean.BaseBean;
import com.netease.a14.bean.BindAccountParam;
import com.netease.a14.bean.DeleteAccountBean;
import com.netease.a14.net.OkHttpManager;
import com.netease.a14.net.ResultCallback;
import com.netease.a14.util.CommomUtil;
import com.netease.a14.util.TextInfoUtil;
import com.netease.a14.util.ToastUtil;
import com.netease.a14.view.MakeSureDialog;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.mobsecurity.token.watchman;

/**
 * 删除或解绑邮箱
 */
public class DeleteEmailFragment extends BaseFragment {
    private EditText mPasswordEdit;

    private View mPwClear;

    private TextView mEmailText;

    private TextView mGetNetx;

    private MakeSureDialog mDeleteDialog;

    /**
     * 1 selects unbinding; 0, the no-argument default, and every other value select account
     * deletion.
     */
    private int mType=0;

    private String mEmail;

    /**
     * True after captchaFinish and cleared when the delete is confirmed, so each deletion attempt
     * needs a fresh captcha.
     */
    private boolean mHaveCapte=false;

    /**
     * Leaves mType at 0 and mEmail null, so the screen opens in delete mode.
     */
    @SuppressLint("ValidFragment")
    public DeleteEmailFragment(){}


    @SuppressLint("ValidFragment")
    public DeleteEmailFragment(int type,String email){
        this.mEmail=email;
        this.mType=type;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the change-password layout; initView relabels the title, hint and button for this
        // screen.
        return inflater.inflate(CommomUtil.getLayoutResourceId(getContext(),"fragment_change_phone_pw_fragment"), container, false);
    }

    /**
     * Records a finished captcha; the delete branch of the button reads this flag to decide
     * between starting a captcha and showing the confirmation dialog.
     */
    @Override
    public void captchaFinish() {
        super.captchaFinish();
        mHaveCapte=true;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mPasswordEdit=(EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(),"password_edit"));
        mPwClear=view.findViewById(CommomUtil.getIdResourceId(getActivity(),"password_clear"));
        mEmailText=(TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(),"text"));
        mGetNetx=(TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(),"get_next"));
        mEmailText.setText("你的网易邮箱："+mEmail);
        mPasswordEdit.setHint("请输入密码");
        // Every URS call here reports through newSdkCallback. Its onSuccess acts only on
        // URS_LOGIN, so a successful init is ignored, but an init error still reaches onError.
        URSdk.attach(newSdkCallback).requestInitMobApp();
        // Combining the text class with the password variation masks the typed characters.
        mPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        mGetNetx.setClickable(false);
        if(mType==1){
            setTitle("解除绑定");
            mGetNetx.setText("解除绑定");
        }else {
            setTitle("删除账号");
            mGetNetx.setText("删除账号");
        }
        mPwClear.setVisibility(View.GONE);
        initClickListener();

        mDeleteDialog=new MakeSureDialog(getActivity(), "删除账号，数据将无法恢复", new MakeSureDialog.Listener() {
            @Override
            public void cancel() {
            }

            @Override
            public void ok() {
                // The flag is cleared before logging in, so a later click starts a new captcha
                // rather than reopening this dialog.
                mHaveCapte=false;
                // Only the login happens here; the deletion itself is sent from newSdkCallback
                // once the login succeeds.
                URSdk.attach(newSdkCallback).requestURSLogin(mEmail,mPasswordEdit.getText().toString());
            }
        },"删除","#F9627D");
    }

    private void initClickListener(){
        mPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
                    mPasswordEdit.setText("");
                }
            }
        });

        mGetNetx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mGetNetx.isClickable()) {
                    // Unbinding goes straight to password verification. Deletion first needs a
                    // finished captcha, then the confirmation dialog, whose ok button does the
                    // login.
                    if (mType == 1) {
                        showDialog();
                        URSdk.attach(newSdkCallback).requestURSLogin(mEmail,mPasswordEdit.getText().toString());
                    } else {
                        if(mHaveCapte){
                            if(mDeleteDialog!=null&&!mDeleteDialog.isShowing()){
                                mDeleteDialog.show();
                            }
                        }else {
                            if (mCaptchaManager != null) {
                                mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
                                    @Override
                                    public void doAgain() {
                                        // The retry is posted through mHandler and checked with
                                        // isAdded, so the click is not replayed on a fragment that
                                        // has been detached.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mGetNetx != null && isAdded()) {
                                                    mGetNetx.callOnClick();
                                                }
                                            }
                                        });

                                    }
                                });
                                //第一次启动人机验证框
                                mCaptchaManager.startCaptcha();
                            }

                        }
                    }
                }
            }
        });
    }


    private void deleteEmail(){
        DeleteAccountBean bean = new DeleteAccountBean();
        bean.setSdkUid(Integer.parseInt( TextInfoUtil.getID()));
        bean.setSdkSessionId(TextInfoUtil.getSessionId());
        // Only the MD5 of the password goes in the body, never the raw text.
        bean.setPassword(CommomUtil.md5(mPasswordEdit.getText().toString()));
        bean.setOsName("android");
        bean.setDunToken(watchman.getToken(Config.ZuoBiId));
        if(mCaptchaManager!=null) {
            bean.setValidate(mCaptchaManager.getmValidate());
        }
        String json = new Gson().toJson(bean);
        String url;
        // When a stored CSRF token exists it is added as a query parameter; otherwise the same
        // path is called without it.
        if(!TextUtils.isEmpty(TextInfoUtil.getCsrfToken())){
             url = "https://api.example/avg-portal-api/user?csrf_token=" + TextInfoUtil.getCsrfToken();
        }else {
            url = "https://api.example/avg-portal-api/user";
        }
        OkHttpManager.getInstance().deleteAsyn(url,json,new ResultCallback<BaseBean>() {
            @Override
            public void onFailure(String errorMsg) {
               super.onFailure(errorMsg);
                dissDialog();
            }
            @Override
            public void onResponse(BaseBean bean) {
                // Only state code 200000 counts as success. It clears both stored tokens, returns
                // result 1169 and closes the activity.
                if(bean!=null&&bean.getState()!=null&&bean.getState().getCode()==200000){
                    dissDialog();
                    ToastUtil.getInstance().toast("成功删除账号");
                    TextInfoUtil.setA13Token("");
                    TextInfoUtil.setToken("");
                    if(getActivity()!=null) {
                        getActivity().setResult(1169);
                        getActivity().finish();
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
                                            deleteEmail();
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



    /**
     * This is a field initializer, so the callback exists before initView attaches it to URSdk.
     */
    private URSAPICallback newSdkCallback = new URSAPICallback() {

        @Override
        public void onSuccess(URSAPI method, Object data, Object params) {
            // Only a successful URS_LOGIN with non-null data moves on, and mType picks which
            // server request follows.
            if(method == URSAPI.URS_LOGIN && data!=null){
                if(mType==1){
                    unBindEmail();
                }else {
                    deleteEmail();
                }
            }
        }

        @Override
        public void onError(URSAPI method, int status, int code, Object data, Object params) {
            // The dialog is dismissed for every error, but only codes 420 and 460 (wrong
            // credentials) and 2002 (network) show a toast; other codes fail silently.
            dissDialog();
           if(code == 420 || code == 460){
               ToastUtil.getInstance().toast("账号或密码错误");
           }
            if(code == 2002 ){
                ToastUtil.getInstance().toast("网络异常");
            }
        }
    };


    private void unBindEmail(){
        BindAccountParam bean = new BindAccountParam();
        bean.setId(Integer.parseInt(TextInfoUtil.getID()));
        bean.setSessionId(TextInfoUtil.getSessionId());
        bean.setLoginMethod("NETEASE");
        bean.setUrsUsername(mEmail);
        // The email and hashed password are sent again so the server can check the account being
        // unbound.
        bean.setUrsPassword(CommomUtil.md5(mPasswordEdit.getText().toString()));
        bean.setOsName("android");
        bean.setDunToken(watchman.getToken(Config.ZuoBiId));
        if(mCaptchaManager!=null){
            bean.setValidate(mCaptchaManager.getmValidate());
        }
        String json = new Gson().toJson(bean);
        OkHttpManager.getInstance().putAsyn("https://api.example/a13-sdk-api/account/unbind",  json,new ResultCallback<BaseBean>() {

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                dissDialog();
                // Transport failures are also passed to the SDK-wide login callback when one is
                // registered.
                if(AVG.mLoginCallback!=null){
                    AVG.mLoginCallback.onError(errorMsg);
                }
            }


            @Override
            public void onResponse(BaseBean bean) {
                // If the fragment has already left its activity, the reply is ignored entirely.
                if(getActivity()!=null) {
                    if (bean != null && bean.getState() != null && bean.getState().getCode() == 200000) {
                        dissDialog();
                        ToastUtil.getInstance().toast("解绑成功");
                        if (getActivity() != null) {
                            // 1168 tells the caller the email was unbound, unlike 1169 for
                            // deletion.
                            getActivity().setResult(1168);
                            getActivity().finish();
                        }
                    } else if (bean != null && bean.getState() != null && (bean.getState().getCode() == 505003 || bean.getState().getCode() == 505001)) {
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCaptchaManager != null) {
                                        mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
                                            @Override
                                            public void doAgain() {
                                                // The retry rebuilds the request, so it carries the
                                                // validate value from the captcha that just
                                                // finished.
                                                unBindEmail();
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
                        // A null bean or missing state falls through to here; the dialog closes,
                        // and a message is shown only if the state provides one.
                        if (bean != null && bean.getState() != null) {
                            ToastUtil.getInstance().toast(bean.getState().getMessage());
                        }
                        dissDialog();
                        Log.e("GET_SMS_fail", "fail");
                    }
                }
            }
        });
    }





}
