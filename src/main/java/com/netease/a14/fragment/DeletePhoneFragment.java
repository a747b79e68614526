/*
 * Lets a user delete their account by entering a password, passing a captcha and confirming in a
 * dialog. Typing in the password field toggles the clear icon and whether the action button is
 * clickable. The first click starts the captcha through the inherited mCaptchaManager, whose
 * captchaFinish callback sets mHaveCapte, and a later click opens the confirmation dialog.
 * Confirming calls deletePhone, which sends the hashed password, session data, a watchman token
 * and the captcha validation as JSON through OkHttpManager.deleteAsyn. The response code then
 * decides whether to close the activity, rerun the captcha and retry, or show the server's
 * message.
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
import com.netease.a14.CaptchaManager;
import com.netease.a14.Config;
import com.netease.a14.bean.BaseBean;
import com.netease.a14.bean.DeleteAccountBean;
import com.netease.a14.net.OkHttpManager;
import com.netease.a14.net.ResultCallback;
import com.netease.a14.util.CommomUtil;
import com.netease.a14.util.TextInfoUtil;
import com.netease.a14.util.ToastUtil;
import com.netease.a14.view.MakeSureDialog;
import com.netease.mobsecurity.token.watchman;

public class DeletePhoneFragment extends BaseFragment {

    private TextView mPhText;
    private EditText mPasswordEdit;
    private TextView mGetNetx;
    private View mPwClear;
    private String mPhone;
    /**
     * Set only by captchaFinish and cleared right after a confirmed deletion, so every deletion
     * attempt started from the button needs a fresh captcha first.
     */
    private boolean mHaveCapte=false;
    private MakeSureDialog mDeleteDialog;
    private String mPassword;


    @SuppressLint("ValidFragment")
    public DeletePhoneFragment() {

    }
    /**
     * Stores the number that initView shows in the label; the no-argument constructor leaves it
     * unset.
     */
    @SuppressLint("ValidFragment")
    public DeletePhoneFragment(String phone) {
        mPhone=phone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view id are resolved by name at runtime through CommomUtil rather
        // than through generated resource constants.
        View rootView = inflater.inflate(CommomUtil.getLayoutResourceId(getContext(), "fragment_change_phone_pw_fragment"), container, false);
        return rootView;
    }


    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        setTitle("删除账号");
        mPasswordEdit = (EditText) rootView.findViewById(CommomUtil.getIdResourceId(getActivity(),"password_edit"));
        mPwClear = rootView.findViewById(CommomUtil.getIdResourceId(getActivity(),"password_clear"));
        mPhText = (TextView) rootView.findViewById(CommomUtil.getIdResourceId(getActivity(),"text"));
        mGetNetx = (TextView) rootView.findViewById(CommomUtil.getIdResourceId(getActivity(),"get_next"));
        initClickListener();

        mPhText.setText("你的手机号："+mPhone);
        // Must come after initClickListener, because attaching a click listener marks an Android
        // view clickable; this call turns that off again until the password field has text.
        mGetNetx.setClickable(false);
        mGetNetx.setText("删除账号");
        mPasswordEdit.setHint("输入登录密码");
        mPwClear.setVisibility(View.GONE);
        // Cancel does nothing, so mHaveCapte stays true and the next click reopens this dialog
        // without another captcha.
        mDeleteDialog=new MakeSureDialog(getActivity(), "删除账号，数据将无法恢复", new MakeSureDialog.Listener() {
            @Override
            public void ok() {
                deletePhone();
                mHaveCapte=false;
            }

            @Override
            public void cancel() {

            }
        }, "删除", "#F9627D");
        mPasswordEdit.setHint("输入登录密码");
    }

    @Override
    public void captchaFinish() {
        // Marks the captcha as passed, so the next button click opens the confirmation dialog
        // instead of starting another captcha.
        super.captchaFinish();
        mHaveCapte=true;
    }

    private void initClickListener() {
        mPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the clear icon and makes the button clickable with the
                // active background. Empty text hides the icon and restores the disabled
                // background and state.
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
            public void afterTextChanged(Editable editable) {

            }
        });

        mPwClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPasswordEdit != null) {
                    // Setting empty text fires the watcher above, which hides this icon and
                    // disables the button.
                    mPasswordEdit.setText("");
                }
            }
        });

        mGetNetx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check is needed because callOnClick below runs the listener even when the
                // view is not clickable.
                if (mGetNetx.isClickable()) {
                    if(mHaveCapte){
                        if(mDeleteDialog != null && !mDeleteDialog.isShowing()){
                            mDeleteDialog.show();
                        }
                    }else{
                        if(mCaptchaManager != null){
                            // Once the captcha completes, the button's own click is replayed on
                            // mHandler. If captchaFinish has set mHaveCapte by then, the replay
                            // opens the dialog. isAdded skips the replay if the fragment has been
                            // detached.
                            mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
                                @Override
                                public void doAgain() {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(mGetNetx != null && isAdded()){
                                                mGetNetx.callOnClick();
                                            }
                                        }
                                    });
                                }
                            });
                            mCaptchaManager.startCaptcha();
                        }
                    }
                }

            }
        });
    }

    private void deletePhone() {
        DeleteAccountBean deletebean=new DeleteAccountBean();
        // Integer.parseInt throws if the stored ID is not a decimal integer.
        deletebean.setSdkUid(Integer.parseInt(TextInfoUtil.getID()));
        deletebean.setSdkSessionId(TextInfoUtil.getSessionId());
        // Only the CommomUtil.md5 result of the typed password is put in the request.
        deletebean.setPassword(CommomUtil.md5(mPasswordEdit.getText().toString()));
        deletebean.setOsName("android");
        deletebean.setDunToken(watchman.getToken(Config.ZuoBiId));
        if (mCaptchaManager != null) {
            // Carries the validation from the most recent captcha. If there is no captcha manager,
            // the field is left unset.
            deletebean.setValidate(mCaptchaManager.getmValidate() );
        }
        Gson gson=new Gson();
        String json=gson.toJson(deletebean);
        String url;
        // The CSRF token is appended as a query parameter only when one is stored.
        if(!TextUtils.isEmpty(TextInfoUtil.getCsrfToken())){
            url= "https://portal.example/avg-portal-api/user" + "?csrf_token=" + TextInfoUtil.getCsrfToken();
        }else{
            url= "https://portal.example/avg-portal-api/user" ;
        }
        OkHttpManager.getInstance().deleteAsyn(url, json, new ResultCallback<BaseBean>() {
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
            }

            @Override
            public void onResponse(BaseBean response) {
                // Code 200000 clears both stored tokens, hands result code 1169 to the calling
                // activity and finishes it. The getActivity check covers a response that arrives
                // after the fragment is detached.
                if(response !=null && response.getState()!= null && response.getState().getCode() == 200000){
                    dissDialog();
                    ToastUtil.getInstance().toast("成功删除账号");
                    TextInfoUtil.setA13Token("");
                    TextInfoUtil.setToken("");
                    if (getActivity() != null) {
                        getActivity().setResult(1169);
                        getActivity().finish();
                    }
                }else if(response !=null && response.getState()!= null && (response.getState().getCode() == 505003 || response.getState().getCode() == 505001)){
                    // server asks for a new captcha; retry the deletion once it is passed
                    if(mHandler != null){
                        // The captcha's doAgain calls deletePhone directly, skipping both the
                        // dialog and mHaveCapte. If mHandler is null, this branch does nothing and
                        // leaves any dialog open.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mCaptchaManager != null){
                                    mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
                                        @Override
                                        public void doAgain() {
                                            deletePhone();
                                        }
                                    });
                                    mCaptchaManager.startCaptcha();
                                }
                            }
                        });

                    }
                }
                else if(response !=null && response.getState()!= null && (response.getState().getCode() == 501003 || response.getState().getCode() == 505002 )){
                    // For these two codes, the server's message is shown as it is.
                    dissDialog();
                    ToastUtil.getInstance().toast(response.getState().getMessage());
                }
                else {
                    // The fallback covers a null response or missing state too: the toast is
                    // skipped, but the dialog is still dismissed.
                    if(response !=null && response.getState() != null) {
                        ToastUtil.getInstance().toast(response.getState().getMessage());
                    }
                    dissDialog();
                    Log.e("GET_SMS_fail", "fail");
                }
            }
        });

    }
}
