/*
 * Shows the signed-in account's registration method and its other linked logins (phone, WeChat,
 * QQ, Weibo, email), and lets the user link, unlink or delete the account. onViewCreated fires an
 * account request, shows a loading view after 500 ms and schedules one retry after 5 s. When the
 * response arrives, mBindDataRunable rebuilds the rows through bindList and reattaches listeners.
 * Third-party actions first record the intended operation in mBindOrUn and then authorize through
 * the WeChat, QQ or Weibo SDK. The returned credentials, held in AVG's static login fields and in
 * openidString/accessToken, are sent by bindAccount, unBindAccount or deleteAccount, and captcha
 * codes rerun the same request.
 */
package com.netease.a14.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.a14.A13SdkFragmentManager;
import com.netease.a14.AVG;
import com.netease.a14.CaptchaManager;
import com.netease.a14.Config;
import com.netease.a14.bean.AccountInfoBean;
import com.netease.a14.bean.BaseBean;
import com.netease.a14.bean.BindAccountParam;
import com.netease.a14.bean.DeleteAccountBean;
import com.netease.a14.bean.GetSmsParamBean;
import com.netease.a14.bean.LoginCallbackBean;
import com.netease.a14.bean.SmsResponBean;
import com.netease.a14.net.OkHttpManager;
import com.netease.a14.net.ResultCallback;
import com.netease.a14.util.CommomUtil;
import com.netease.a14.util.TextInfoUtil;
import com.netease.a14.util.ToastUtil;
import com.netease.a14.view.MakeSureDialog;
import com.netease.mobsecurity.token.watchman;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Fields are declared at the end of the class. mHandler, mCaptchaManager, showDialog, dissDialog,
 * setTitle and initView are not declared here, so they are inherited from BaseFragment or its
 * ancestors.
 */
public class AccountBindFragment extends BaseFragment {

    private Runnable mShowLoaingRunnable;
    private Runnable mLoadRunnable;

    /**
     * The framework uses this no-argument constructor when it re-creates the fragment; all state
     * is set up later in onViewCreated and initView.
     */
    @SuppressLint("ValidFragment")
    public AccountBindFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is resolved by name at runtime through CommomUtil, as is every view, drawable
        // and layout lookup in this class.
        return inflater.inflate(CommomUtil.getLayoutResourceId(getContext(), "fragment_account_bind_layout"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resetting the login type to 0 turns bindAccount and unBindAccount into no-ops and stops
        // onResume from sending anything, until a WeChat, QQ or Weibo callback sets a new type.
        AVG.mLoginType = 0;
        mAccountLayout = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "account_layout"));
        mDeleteAccount = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "delete_account"));
        mOtherLayout = (LinearLayout) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "other_layout"));
        mAccountImage = (ImageView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "account_img"));
        mAccountTitle = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "account_name"));
        mAccountInfo = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "account_info"));
        mAccountInfo1 = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(), "account_info1"));
        mRightIcon = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "right_icon"));
        mView = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "view"));
        mLoadingView = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "loading_view"));
        Log.e("wwww","test");
        // Everything below runs only when both the content view and the loading view exist in the
        // layout, including the account request, the retry and the listeners attached after
        // binding. Otherwise the screen stays empty.
        if (mView != null && mLoadingView != null) {
            mView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            mShowLoaingRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                }
            };
            // The loading indicator appears only if the data is not bound within 500 ms. bindList
            // removes this runnable, so a fast response never flashes it.
            mHandler.postDelayed(mShowLoaingRunnable, 500);
            mInflater = LayoutInflater.from(getActivity());
            // Retry loading once if the first request has not succeeded yet
            mLoadRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mLoadAgain) {
                        loadAccount();
                    }
                }
            };
            // mLoadAgain starts true, so this retry also fires when the first request is still in
            // flight after 5 s, not only after a failure. The two responses are then handled
            // independently.
            mHandler.postDelayed(mLoadRunnable, 5 * 1000);
            // The clients must exist before any row click, and mSsoHandler must exist before
            // onActivityResult can forward a Weibo result to it.
            initThirdApp();
            // loadAccount posts this runnable through mHandler after every response with data, so
            // each successful load rebuilds the rows and reattaches the listeners.
            mBindDataRunable = new Runnable() {
                @Override
                public void run() {
                    bindList();
                    // Only a phone-registered account shows the arrow and the info text, matching
                    // the tap handling in initListener. For others, the value is copied into
                    // mAccountInfo1, which is shown instead. Example: registerMethod "3" makes
                    // bindList put the WeChat name into mAccountInfo; this branch then hides that
                    // view and shows the same text in mAccountInfo1.
                    if (mLoginMethod == 2) {
                        if (mRightIcon != null && mAccountInfo != null && mAccountInfo1 != null) {
                            mRightIcon.setVisibility(View.VISIBLE);
                            mAccountInfo.setVisibility(View.VISIBLE);
                            mAccountInfo1.setVisibility(View.GONE);
                        }
                    } else {
                        if (mRightIcon != null && mAccountInfo != null && mAccountInfo1 != null) {
                            mRightIcon.setVisibility(View.GONE);
                            mAccountInfo.setVisibility(View.GONE);
                            mAccountInfo1.setVisibility(View.VISIBLE);
                            mAccountInfo1.setText(mAccountInfo.getText());
                        }
                    }
                    // Listeners are attached only after data is bound, so a tap before the first
                    // load does nothing and every handler can rely on mAccountInfoBean. They are
                    // replaced on every reload.
                    initListener();
                }
            };
            loadAccount();
        }
    }

    @Override
    protected void initView(View view) {
        // The delete dialog is created here but only shown from the listener that initListener
        // attaches after the account has loaded.
        super.initView(view);
        setTitle("账号和账号绑定设置");

        mDeleteDialog = new MakeSureDialog(getActivity(), "删除账号，数据将无法恢复", new MakeSureDialog.Listener() {
            @Override
            public void ok() {
                // Email and phone accounts are deleted through their own confirmation screens.
                // Third-party accounts set mBindOrUn to 3 and re-authorize, so fresh credentials
                // reach deleteAccount from the SDK callback. mLoginMethod is only set after
                // mAccountInfoBean is stored, so cases 1 and 2 never see a null bean. While
                // mLoginMethod is still 0, or holds any other value, nothing happens.
                switch (mLoginMethod) {
                    case 1:
                        A13SdkFragmentManager.getInstance().startActivity(getActivity(), new DeleteEmailFragment(2, mAccountInfoBean.getData().getNeteaseSsn()));
                        break;
                    case 2:
                        A13SdkFragmentManager.getInstance().startActivity(getActivity(), new DeletePhoneFragment(mAccountInfoBean.getData().getMobile()));
                        break;
                    case 3: {
                        mBindOrUn = 3;
                        bindWx();
                    }
                    break;
                    case 4: {
                        mBindOrUn = 3;
                        bindQQ();
                    }
                    break;
                    case 5: {
                        mBindOrUn = 3;
                        bindWB();
                    }
                    break;
                }
            }

            @Override
            public void cancel() {

            }
        }, "删除", "#F9627D");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All three runnables are removed with the view, because each of them touches views or
        // starts a request that would otherwise run after the view is gone.
        if (mHandler != null && mShowLoaingRunnable != null)
            mHandler.removeCallbacks(mShowLoaingRunnable);
        if (mHandler != null && mLoadRunnable != null)
            mHandler.removeCallbacks(mLoadRunnable);
        if (mHandler != null && mBindDataRunable != null)
            mHandler.removeCallbacks(mBindDataRunable);
    }

    /**
     * Sends the session id and id as query parameters. A response with data is stored and
     * schedules the rebuild; a failure or empty data only leaves mLoadAgain true. Nothing here
     * retries on its own: only the 5 s runnable does. The method is also called after a successful
     * bind or unbind, and on result code 1168.
     */
    private void loadAccount() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionId", TextInfoUtil.getSessionId());
        params.put("id", TextInfoUtil.getID());
        OkHttpManager.getInstance().getAsyn("https://sdk.example/a13-sdk-api/account", params, new ResultCallback<AccountInfoBean>() {
            @Override
            public void onFailure(String result) {
                super.onFailure(result);
                mLoadAgain = true;
            }

            @Override
            public void onResponse(AccountInfoBean result) {
                if (result != null && result.getData() != null) {
                    mAccountInfoBean = result;
                    mLoadAgain = false;
                    try {
                        // If registerMethod is not an integer, the exception is swallowed and
                        // mLoginMethod keeps its previous value, which is 0 on the first load.
                        mLoginMethod = Integer.parseInt(mAccountInfoBean.getData().getRegisterMethod());
                    } catch (Exception e) {
                    }
                    TextInfoUtil.setLOGIN_METHOD(mAccountInfoBean.getData().getRegisterMethod());
                    // The rebuild goes through mHandler instead of running inside the network
                    // callback. onDestroyView removes any pending copy.
                    if (mHandler != null && mBindDataRunable != null)
                        mHandler.post(mBindDataRunable);
                } else {
                    mLoadAgain = true;
                }
            }
        });
    }

    private void bindList() {
        // The list is refilled from scratch on every bind so repeated reloads don't accumulate
        // entries. The fixed order 2, 3, 4, 5, 1 puts phone first and email last.
        mNameList.clear();
        mNameList.add("2");
        mNameList.add("3");
        mNameList.add("4");
        mNameList.add("5");
        mNameList.add("1");
        // With no data, the method returns after refilling the list and leaves the loading state
        // and the 500 ms runnable as they were.
        if (mAccountInfoBean == null || mAccountInfoBean.getData() == null) {
            return;
        }
        if (mHandler != null && mShowLoaingRunnable != null)
            mHandler.removeCallbacks(mShowLoaingRunnable);
        if (mView != null && mLoadingView != null) {
            mView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
        }
        if (mAccountTitle != null) {
            // This is List.remove(Object), which removes the registration method by value, not by
            // index. With registerMethod "3" the list becomes 2, 4, 5, 1: the top row shows WeChat
            // and the rows below show phone, QQ, Weibo and email.
            mNameList.remove(mAccountInfoBean.getData().getRegisterMethod());
            if (getActivity() != null) {
                // Fills the top row from the field that matches the registration method. An
                // unknown value leaves the top row's text and icon as they were.
                switch (mAccountInfoBean.getData().getRegisterMethod()) {
                    case "1": {
                        mAccountTitle.setText("邮箱");
                        mAccountImage.setImageResource(CommomUtil.getDrawableResourceId(getActivity(), "ic_account_email_selected"));
                        mAccountInfo.setText(mAccountInfoBean.getData().getNeteaseSsn());
                    }
                    break;
                    case "2": {
                        mAccountTitle.setText("手机号");
                        mAccountImage.setImageResource(CommomUtil.getDrawableResourceId(getActivity(), "ic_account_phone_selected"));
                        mAccountInfo.setText(mAccountInfoBean.getData().getMobile());
                    }
                    break;
                    case "3": {
                        mAccountTitle.setText("微信");
                        mAccountImage.setImageResource(CommomUtil.getDrawableResourceId(getActivity(), "ic_account_wechat_selected"));
                        mAccountInfo.setText(mAccountInfoBean.getData().getWechatName());
                    }
                    break;
                    case "4": {
                        mAccountTitle.setText("QQ");
                        mAccountImage.setImageResource(CommomUtil.getDrawableResourceId(getActivity(), "ic_account_qq_selected"));
                        mAccountInfo.setText(mAccountInfoBean.getData().getQqNickname());
                    }
                    break;
                    case "5": {
                        mAccountTitle.setText("微博");
                        mAccountImage.setImageResource(CommomUtil.getDrawableResourceId(getActivity(), "ic_account_weibo_selected"));
                        mAccountInfo.setText(mAccountInfoBean.getData().getWeiboScreenName());
                    }
                    break;
                    default:
                        break;
                }
                // Old rows are dropped before the loop, so a reload replaces the rows instead of
                // appending to them.
                mOtherLayout.removeAllViews();
                View itemView;
                ImageView tImg;
                TextView tTitle;
                TextView tInfo;
                View line;
                for (int i = 0; i < mNameList.size(); i++) {
                    // Each row is inflated against mOtherLayout only for its layout params, not
                    // attached; addView at the end of the iteration adds it.
                    itemView = mInflater.inflate(CommomUtil.getLayoutResourceId(getActivity(), "account_item_layout"), mOtherLayout, false);
                    tImg = (ImageView) itemView.findViewById(CommomUtil.getIdResourceId(getActivity(), "account_img"));
                    tTitle = (TextView) itemView.findViewById(CommomUtil.getIdResourceId(getActivity(), "account_name"));
                    tInfo = (TextView) itemView.findViewById(CommomUtil.getIdResourceId(getActivity(), "account_info"));
                    line = itemView.findViewById(CommomUtil.getIdResourceId(getActivity(), "line"));
                    switch (mNameList.get(i)) {
                        case "1": {
                            tTitle.setText("邮箱");
                            // Every method follows the same pattern. The icon is the selected
                            // variant when the linked value is non-empty. A non-empty value makes
                            // the row open an unlink confirmation, and an empty one shows the
                            // unbound label and starts linking.
                            if (TextUtils.isEmpty(mAccountInfoBean.getData().getNeteaseSsn())) {
                                tImg.setImageResource(CommomUtil.getDrawableResourceId(getActivity(), "ic_account_email_normal"));
                            } else {
                                tImg.setImageResource(CommomUtil.getDrawableResourceId(getActivity(), "ic_account_email_selected"));
                            }
                            if (!TextUtils.isEmpty(mAccountInfoBean.getData().getNeteaseSsn())) {
                                tInfo.setText(mAccountInfoBean.getData().getNeteaseSsn());
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mUnBindDialog != null) {
                                            mUnBindDialog = null;
                                        }
                                        // A new dialog is built on each tap, so the confirmation
                                        // always uses the address in the most recently loaded
                                        // account.
                                        mUnBindDialog = new MakeSureDialog(getActivity(), "确定要解除绑定吗？", new MakeSureDialog.Listener() {
                                            @Override
                                            public void ok() {
                                                // Unlinking email opens DeleteEmailFragment with 1,
                                                // while account deletion from mDeleteDialog opens it
                                                // with 2 for the same address.
                                                A13SdkFragmentManager.getInstance().startActivity(getActivity(), new DeleteEmailFragment(1, mAccountInfoBean.getData().getNeteaseSsn()));
                                            }

                                            @Override
                                            public void cancel() {

                                            }
                                        }, "解除绑定", "#F9627D");
                                        mUnBindDialog.show();
                                    }
                                });
                            } else {
                                tInfo.setText("未绑定");
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        A13SdkFragmentManager.getInstance().startActivity(getActivity(), new BindEmailFragment());
                                    }
                                });
                            }
                        }
                        break;
                        case "2": {
                            tTitle.setText("手机号");
                            if (TextUtils.isEmpty(mAccountInfoBean.getData().getMobile())) {
                                tImg.setImageResource(CommomUtil.getDrawableResourceId(getActivity(), "ic_account_phone_normal"));
                            } else {
                                tImg.setImageResource(CommomUtil.getDrawableResourceId(getActivity(), "ic_account_phone_selected"));
                            }
                            if (!TextUtils.isEmpty(mAccountInfoBean.getData().getMobile())) {
                                tInfo.setText(mAccountInfoBean.getData().getMobile());
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mUnBindDialog != null) {
                                            mUnBindDialog = null;
                                        }
                                        mUnBindDialog = new MakeSureDialog(getActivity(), "确定要解除绑定吗？", new MakeSureDialog.Listener() {
                                            @Override
                                            public void ok() {
                                                // Unlinking the phone does not call the unbind
                                                // endpoint. getSms requests a code first and then
                                                // opens the code check screen.
                                                getSms();
                                            }

                                            @Override
                                            public void cancel() {

                                            }
                                        }, "解除绑定", "#F9627D");
                                        mUnBindDialog.show();
                                    }
                                });
                            } else {
                                tInfo.setText("未绑定");
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        A13SdkFragmentManager.getInstance().startActivity(getActivity(), new BindPhoneFragment());
                                    }
                                });
                            }
                        }
                        break;
                        case "3": {
                            tTitle.setText("微信");
                            if (TextUtils.isEmpty(mAccountInfoBean.getData().getWechatName())) {
                                tImg.setImageResource(CommomUtil.getDrawableResourceId(getActivity(), "ic_account_wechat_normal"));
                            } else {
                                tImg.setImageResource(CommomUtil.getDrawableResourceId(getActivity(), "ic_account_wechat_selected"));
                            }
                            if (!TextUtils.isEmpty(mAccountInfoBean.getData().getWechatName())) {
                                tInfo.setText(mAccountInfoBean.getData().getWechatName());
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mUnBindDialog != null) {
                                            mUnBindDialog = null;
                                        }
                                        mUnBindDialog = new MakeSureDialog(getActivity(), "确定要解除绑定吗？", new MakeSureDialog.Listener() {
                                            @Override
                                            public void ok() {
                                                // mBindOrUn must be set before authorizing, because
                                                // the SDK callback reads it to choose between
                                                // bindAccount, unBindAccount and deleteAccount.
                                                mBindOrUn = 2;
                                                bindWx();
                                            }

                                            @Override
                                            public void cancel() {

                                            }
                                        }, "解除绑定", "#F9627D");
                                        mUnBindDialog.show();
                                    }
                                });
                            } else {
                                tInfo.setText("未绑定");
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Linking uses the same authorization call as unlinking;
                                        // only mBindOrUn, 1 here versus 2, decides which request
                                        // follows.
                                        mBindOrUn = 1;
                                        bindWx();
                                    }
                                });
                            }
                        }
                        break;
                        case "4": {
                            tTitle.setText("QQ");
                            if (TextUtils.isEmpty(mAccountInfoBean.getData().getQqNickname())) {
                                tImg.setImageResource(CommomUtil.getDrawableResourceId(getActivity(), "ic_account_qq_normal"));
                            } else {
                                tImg.setImageResource(CommomUtil.getDrawableResourceId(getActivity(), "ic_account_qq_selected"));
                            }
                            if (!TextUtils.isEmpty(mAccountInfoBean.getData().getQqNickname())) {
                                tInfo.setText(mAccountInfoBean.getData().getQqNickname());
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mUnBindDialog != null) {
                                            mUnBindDialog = null;
                                        }
                                        mUnBindDialog = new MakeSureDialog(getActivity(), "确定要解除绑定吗？", new MakeSureDialog.Listener() {
                                            @Override
                                            public void ok() {
                                                mBindOrUn = 2;
                                                bindQQ();
                                            }

                                            @Override
                                            public void cancel() {

                                            }
                                        }, "解除绑定", "#F9627D");
                                        mUnBindDialog.show();
                                    }
                                });
                            } else {
                                tInfo.setText("未绑定");
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mBindOrUn = 1;
                                        bindQQ();
                                    }
                                });
                            }
                        }
                        break;
                        case "5": {
                            tTitle.setText("微博");
                            if (TextUtils.isEmpty(mAccountInfoBean.getData().getWeiboScreenName())) {
                                tImg.setImageResource(CommomUtil.getDrawableResourceId(getActivity(), "ic_account_weibo_normal"));
                            } else {
                                tImg.setImageResource(CommomUtil.getDrawableResourceId(getActivity(), "ic_account_weibo_selected"));
                            }
                            if (!TextUtils.isEmpty(mAccountInfoBean.getData().getWeiboScreenName())) {
                                tInfo.setText(mAccountInfoBean.getData().getWeiboScreenName());
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mUnBindDialog != null) {
                                            mUnBindDialog = null;
                                        }
                                        mUnBindDialog = new MakeSureDialog(getActivity(), "确定要解除绑定吗？", new MakeSureDialog.Listener() {
                                            @Override
                                            public void ok() {
                                                mBindOrUn = 2;
                                                bindWB();
                                            }

                                            @Override
                                            public void cancel() {

                                            }
                                        }, "解除绑定", "#F9627D");
                                        mUnBindDialog.show();
                                    }
                                });
                            } else {
                                tInfo.setText("未绑定");
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mBindOrUn = 1;
                                        bindWB();
                                    }
                                });
                            }
                        }
                        break;
                        default:
                            break;
                    }
                    // With a known registration method four rows remain, so index 3 is the last
                    // row and its divider is hidden.
                    if (i == 3) {
                        line.setVisibility(View.GONE);
                    }
                    mOtherLayout.addView(itemView);
                }
            }
        }
    }

    private void initListener() {
        // Tapping the top row opens AccountBindFragment2 only for a phone-registered account with
        // a non-empty mobile; any other account ignores the tap.
        mAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLoginMethod == 2
                        && mAccountInfoBean != null
                        && mAccountInfoBean.getData() != null
                        && !TextUtils.isEmpty(mAccountInfoBean.getData().getMobile())) {
                    A13SdkFragmentManager.getInstance().startActivity(getActivity(), new AccountBindFragment2(mAccountInfoBean.getData().getMobile()));
                }
            }
        });
        mDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDeleteDialog != null) {
                    mDeleteDialog.show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1168, the same code deleteSuccess sets on its own host, reloads the account.
        // Code 1169 closes the host activity. Any other result goes to the QQ or Weibo SDK, but
        // only if that flow was started from this fragment.
        if (resultCode == 1168) {
            loadAccount();
        } else if (resultCode == 1169) {
            if (getActivity() != null)
                getActivity().finish();
        } else {
            // Each flag is cleared before forwarding, so a later unrelated result is not passed to
            // the SDK again.
            if (mClickQQ) {
                mClickQQ = false;
                // A fresh BaseUiListener receives the QQ result; its onComplete stores the
                // credentials and dispatches on mBindOrUn.
                Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener(this));
            }
            if (mSsoHandler != null && mClickWB) {
                mClickWB = false;
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    private void initThirdApp() {
        // The WeChat client is created and registered with Config.APP_ID_WX once per view; bindWx
        // reuses it.
        mWxApi = WXAPIFactory.createWXAPI(getActivity(), Config.APP_ID_WX, true);
        mWxApi.registerApp(Config.APP_ID_WX);

        // The QQ instance is created with the application context rather than the activity; the
        // activity is passed later to login.
        mTencent = Tencent.createInstance(Config.QQ_APP_ID, getActivity().getApplicationContext());

        mSsoHandler = new SsoHandler(getActivity());
    }

    private void bindWx() {
        // Without the WeChat app the request is not sent, and mBindOrUn stays as the caller set
        // it.
        if (!CommomUtil.isWxInstall(getContext())) {
            ToastUtil.getInstance().toast("未安装微信客户端");
            return;
        }
        // This class registers no callback for the reply. It is picked up in onResume, which acts
        // when AVG.mLoginType is 1 and AVG.mLoginCode is non-empty; the request builders treat
        // type 1 as WeChat and send that code.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "avg_wx_login";
        mWxApi.sendReq(req);
    }

    private void bindQQ() {
        // The flag must be set before login so that onActivityResult forwards the QQ result to
        // Tencent.onActivityResultData. No installed-app check is made here, unlike the WeChat and
        // Weibo paths.
        mClickQQ = true;
        mTencent.login(this, "all", new BaseUiListener(this));
    }

    private void bindWB() {
        if (!CommomUtil.isWbInstall(getContext())) {
            ToastUtil.getInstance().toast("未安装微博客户端");
            return;
        }
        // Set before authorize so that onActivityResult forwards the Weibo result through
        // mSsoHandler.authorizeCallBack.
        mClickWB = true;
        mSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                if (token != null) {
                    try {
                        // Type 3 selects the Weibo branch in the request builders. Clearing
                        // mLoginCode keeps onResume from also firing, since it needs type 1 and a
                        // non-empty code.
                        AVG.mLoginType = 3;
                        AVG.mLoginCode = "";
                        openidString = token.getUid();
                        accessToken = token.getToken();
                    } catch (Exception e) {
                    }
                    // Same dispatch as onResume and BaseUiListener.onComplete: 1 links, 2 unlinks,
                    // 3 deletes, and 0 sends nothing.
                    switch (mBindOrUn) {
                        case 1:
                            bindAccount();
                            break;
                        case 2:
                            unBindAccount();
                            break;
                        case 3:
                            deleteAccount();
                            break;
                        default:
                            break;
                    }
                }
            }

            // Cancel and failure send nothing and leave mBindOrUn and the stored credentials
            // unchanged.
            @Override
            public void cancel() {

            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The soft keyboard is hidden each time the fragment returns to the foreground.
        CommomUtil.hideSoftInput(mAccountImage, getActivity());
        // This runs on every resume, including the return from the WeChat client. The guard on
        // type 1 and a non-empty code keeps a plain resume from sending a request.
        if (AVG.mLoginType == 1 && !TextUtils.isEmpty(AVG.mLoginCode)) {
            switch (mBindOrUn) {
                case 1:
                    bindAccount();
                    break;
                case 2:
                    unBindAccount();
                    break;
                case 3:
                    deleteAccount();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // AVG.initLogin() runs on every pause, including when the user leaves for the WeChat, QQ
        // or Weibo client.
        AVG.initLogin();
    }

    private void deleteSuccess() {
        // Both stored tokens are cleared before the host finishes with result 1168.
        ToastUtil.getInstance().toast("成功删除账号");
        TextInfoUtil.setToken("");
        TextInfoUtil.setA13Token("");
        if (getActivity() != null) {
            getActivity().setResult(1168);
            getActivity().finish();
        }
    }

    private void deleteAccount() {
        // Nothing is sent until the account has been loaded.
        if (mAccountInfoBean == null || mAccountInfoBean.getData() == null) {
            return;
        }
        DeleteAccountBean deleteAccountBean = new DeleteAccountBean();
        // The progress dialog stays up through a captcha round. Only success, a failure callback
        // or a non-captcha error code dismisses it.
        showDialog();
        // Only the credential for the current login type is filled: the WeChat code for 1, token
        // and QQ openid for 2, token and Weibo uid for 3.
        switch (AVG.mLoginType) {
            case 1: {
                deleteAccountBean.setCode(AVG.mLoginCode);
            }
            break;
            case 2: {
                deleteAccountBean.setAccessToken(accessToken);
                deleteAccountBean.setQqOpenid(openidString);
            }
            break;
            case 3: {
                deleteAccountBean.setAccessToken(accessToken);
                deleteAccountBean.setWeiboUid(openidString);
            }
            break;
            case 5: {
                A13SdkFragmentManager.getInstance().startActivity(getActivity(), new BindPhoneFragment());
            }
            break;
            default:
                break;
        }
        // TextInfoUtil.getID() must hold an integer string, because Integer.parseInt throws on
        // anything else.
        deleteAccountBean.setSdkUid(Integer.parseInt(TextInfoUtil.getID()));
        deleteAccountBean.setSdkSessionId(TextInfoUtil.getSessionId());
        deleteAccountBean.setOsName("android");
        // The watchman token for Config.ZuoBiId goes with every delete request. The captcha
        // validate value is added only when mCaptchaManager exists, so a retry after a captcha
        // carries the new value.
        deleteAccountBean.setDunToken(watchman.getToken(Config.ZuoBiId));
        if (mCaptchaManager != null)
            deleteAccountBean.setValidate(mCaptchaManager.getmValidate());
        Gson gson = new Gson();
        String json = gson.toJson(deleteAccountBean);
        String url;
        // When a CSRF token is stored it is appended as the csrf_token query parameter; otherwise
        // the plain address is used.
        if (!TextUtils.isEmpty(TextInfoUtil.getCsrfToken()))
            url = "https://sdk.example/avg-portal-api/user?csrf_token=" + TextInfoUtil.getCsrfToken();
        else
            url = "https://sdk.example/avg-portal-api/user";
        OkHttpManager.getInstance().deleteAsyn(url, json, new ResultCallback<BaseBean>() {
            @Override
            public void onFailure(String result) {
                super.onFailure(result);
                dissDialog();
            }

            @Override
            public void onResponse(BaseBean result) {
                // 200000 is the only success code. Codes 505003 and 505001 start a captcha whose
                // retry calls deleteAccount again. Codes 501003 and 505002 show the server
                // message. Any other response shows the message when a state is present.
                if (result != null && result.getState() != null && result.getState().getCode() == 200000) {
                    dissDialog();
                    deleteSuccess();
                } else if (result != null && result.getState() != null && (result.getState().getCode() == 505003 || result.getState().getCode() == 505001)) {
                    if (mHandler != null) {
                        // The captcha is started through mHandler rather than from inside the
                        // network callback, and its retry listener is replaced on every round.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCaptchaManager != null) {
                                    mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
                                        @Override
                                        public void doAgain() {
                                            deleteAccount();
                                        }
                                    });
                                    mCaptchaManager.startCaptcha();
                                }
                            }
                        });
                    }
                } else if (result != null && result.getState() != null && (result.getState().getCode() == 501003 || result.getState().getCode() == 505002)) {
                    dissDialog();
                    ToastUtil.getInstance().toast(result.getState().getMessage());
                } else {
                    if (result != null && result.getState() != null)
                        ToastUtil.getInstance().toast(result.getState().getMessage());
                    dissDialog();
                    Log.e("GET_SMS_fail", "fail");
                }
            }
        });
    }

    private void bindAccount() {
        // A login type of 0 means no credential has been obtained, so no dialog is shown and
        // nothing is sent.
        if (AVG.mLoginType != 0) {
            showDialog();
            BindAccountParam bindAccountParam = new BindAccountParam();
            switch (AVG.mLoginType) {
                case 1: {
                    bindAccountParam.setLoginMethod("WECHAT");
                    bindAccountParam.setCode(AVG.mLoginCode);
                    // The app channel is included only for WeChat, and only when one is stored.
                    if (!TextUtils.isEmpty(TextInfoUtil.getAPP_CHANNEL())) {
                        bindAccountParam.setAppChannel(TextInfoUtil.getAPP_CHANNEL());
                    }
                }
                break;
                case 2: {
                    bindAccountParam.setLoginMethod("QQ");
                    bindAccountParam.setAccessToken(accessToken);
                    bindAccountParam.setQqOpenid(openidString);
                }
                break;
                case 3: {
                    bindAccountParam.setLoginMethod("WEIBO");
                    bindAccountParam.setAccessToken(accessToken);
                    bindAccountParam.setWeiboUid(openidString);
                }
                break;
                // Type 5 opens BindPhoneFragment and sets no credential fields.
                case 5: {
                    A13SdkFragmentManager.getInstance().startActivity(getActivity(), new BindPhoneFragment());
                }
                break;
                default:
                    break;
            }
            bindAccountParam.setOsName("android");
            bindAccountParam.setId(Integer.parseInt(TextInfoUtil.getID()));
            bindAccountParam.setSessionId(TextInfoUtil.getSessionId());
            if (mCaptchaManager != null)
                bindAccountParam.setValidate(mCaptchaManager.getmValidate());
            Gson gson = new Gson();
            OkHttpManager.getInstance().putAsyn("https://sdk.example/a13-sdk-api/account/bind", gson.toJson(bindAccountParam), new ResultCallback<LoginCallbackBean>() {
                @Override
                public void onFailure(String result) {
                    super.onFailure(result);
                    dissDialog();
                }

                @Override
                public void onResponse(LoginCallbackBean result) {
                    // Success reloads the account so the row shows the new link. Codes 501003,
                    // 505002 and 501007 only show the server message. Any other response also
                    // reports "login_a13_channel fail" to AVG.mLoginCallback when one is set.
                    if (result != null && result.getState() != null && result.getState().getCode() == 200000) {
                        dissDialog();
                        ToastUtil.getInstance().toast("绑定成功");
                        loadAccount();
                    } else if (result != null && result.getState() != null && (result.getState().getCode() == 501003 || result.getState().getCode() == 505002 || result.getState().getCode() == 501007)) {
                        dissDialog();
                        ToastUtil.getInstance().toast(result.getState().getMessage());
                    } else {
                        dissDialog();
                        if (result != null && result.getState() != null)
                            ToastUtil.getInstance().toast(result.getState().getMessage());
                        if (AVG.mLoginCallback != null)
                            AVG.mLoginCallback.onError("login_a13_channel fail");
                    }
                }
            });
        }
    }

    /**
     * Builds the same body as bindAccount, without the type 5 case, and sends it to the unbind
     * endpoint. The responses are handled the same way, with a reload on success.
     */
    private void unBindAccount() {
        if (AVG.mLoginType != 0) {
            showDialog();
            BindAccountParam bindAccountParam = new BindAccountParam();
            switch (AVG.mLoginType) {
                case 1: {
                    bindAccountParam.setLoginMethod("WECHAT");
                    bindAccountParam.setCode(AVG.mLoginCode);
                    if (!TextUtils.isEmpty(TextInfoUtil.getAPP_CHANNEL())) {
                        bindAccountParam.setAppChannel(TextInfoUtil.getAPP_CHANNEL());
                    }
                }
                break;
                case 2: {
                    bindAccountParam.setLoginMethod("QQ");
                    bindAccountParam.setAccessToken(accessToken);
                    bindAccountParam.setQqOpenid(openidString);
                }
                break;
                case 3: {
                    bindAccountParam.setLoginMethod("WEIBO");
                    bindAccountParam.setAccessToken(accessToken);
                    bindAccountParam.setWeiboUid(openidString);
                }
                break;
                default:
                    break;
            }
            bindAccountParam.setOsName("android");
            bindAccountParam.setId(Integer.parseInt(TextInfoUtil.getID()));
            bindAccountParam.setSessionId(TextInfoUtil.getSessionId());
            if (mCaptchaManager != null)
                bindAccountParam.setValidate(mCaptchaManager.getmValidate());
            Gson gson = new Gson();
            OkHttpManager.getInstance().putAsyn("https://sdk.example/a13-sdk-api/account/unbind", gson.toJson(bindAccountParam), new ResultCallback<LoginCallbackBean>() {
                @Override
                public void onFailure(String result) {
                    super.onFailure(result);
                    dissDialog();
                }

                @Override
                public void onResponse(LoginCallbackBean result) {
                    if (result != null && result.getState() != null && result.getState().getCode() == 200000) {
                        dissDialog();
                        ToastUtil.getInstance().toast("解绑成功");
                        loadAccount();
                    } else if (result != null && result.getState() != null && (result.getState().getCode() == 501003 || result.getState().getCode() == 505002 || result.getState().getCode() == 501007)) {
                        dissDialog();
                        ToastUtil.getInstance().toast(result.getState().getMessage());
                    } else {
                        dissDialog();
                        if (result != null && result.getState() != null)
                            ToastUtil.getInstance().toast(result.getState().getMessage());
                        if (AVG.mLoginCallback != null)
                            AVG.mLoginCallback.onError("login_a13_channel fail");
                    }
                }
            });
        }
    }

    /**
     * Called only from the phone row's unlink confirmation. That row exists only after
     * mAccountInfoBean has loaded, which is why the bean is read here without a check.
     */
    private void getSms() {
        GetSmsParamBean getSmsParamBean = new GetSmsParamBean();
        getSmsParamBean.setMobile(mAccountInfoBean.getData().getMobile());
        getSmsParamBean.setSmsType(2);
        getSmsParamBean.setOsName("android");
        getSmsParamBean.setDunToken(watchman.getToken(Config.ZuoBiId));
        if (mCaptchaManager != null)
            getSmsParamBean.setValidate(mCaptchaManager.getmValidate());
        Gson gson = new Gson();
        String json = gson.toJson(getSmsParamBean);
        OkHttpManager.getInstance().postAsyn("https://sdk.example/a13-sdk-api/mobile/sms", json, new ResultCallback<SmsResponBean>() {
            @Override
            public void onFailure(String result) {
                Log.e("GET_SMS_fail", result);
                dissDialog();
            }

            @Override
            public void onResponse(SmsResponBean result) {
                // Any response carrying data counts as sent. CheckNumFragment is opened with 2, 6,
                // the response's requestId, the mobile and an empty string.
                if (result != null && result.getData() != null) {
                    dissDialog();
                    if (mAccountInfoBean != null && mAccountInfoBean.getData() != null && mAccountInfoBean.getData().getMobile() != null) {
                        A13SdkFragmentManager.getInstance().startActivity(getActivity(), new CheckNumFragment(2, 6, result.getData().getRequestId(), mAccountInfoBean.getData().getMobile(), ""));
                    }
                } else if (result != null && result.getState() != null && (result.getState().getCode() == 505003 || result.getState().getCode() == 505001)) {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCaptchaManager != null) {
                                    mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
                                        @Override
                                        public void doAgain() {
                                            getSms();
                                        }
                                    });
                                    mCaptchaManager.startCaptcha();
                                }
                            }
                        });
                    }
                } else if (result != null && result.getState() != null && (result.getState().getCode() == 501003 || result.getState().getCode() == 505002)) {
                    dissDialog();
                    ToastUtil.getInstance().toast(result.getState().getMessage());
                } else {
                    if (result != null && result.getState() != null)
                        ToastUtil.getInstance().toast(result.getState().getMessage());
                    dissDialog();
                    Log.e("GET_SMS_fail", "fail");
                }
            }
        });
    }

    /**
     * Static nested class that holds the fragment only through a WeakReference, so a pending QQ
     * callback does not keep the fragment alive.
     */
    public static class BaseUiListener implements IUiListener {
        WeakReference<AccountBindFragment> fragment;

        public BaseUiListener(AccountBindFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onComplete(Object response) {
            // Any exception here is caught and printed, and then no request is sent. This covers a
            // response that is not a JSONObject, a missing key, or a fragment that has already
            // been collected.
            try {
                // Type 2 makes the request builders use the QQ branch, with the openid and
                // access_token read below.
                AVG.mLoginType = 2;
                fragment.get().openidString = ((JSONObject) response).getString("openid");
                fragment.get().accessToken = ((JSONObject) response).getString("access_token");
                switch (fragment.get().mBindOrUn) {
                    case 1:
                        fragment.get().bindAccount();
                        break;
                    case 2:
                        fragment.get().unBindAccount();
                        break;
                    case 3:
                        fragment.get().deleteAccount();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    private LayoutInflater mInflater;
    private LinearLayout mOtherLayout;
    private ImageView mAccountImage;
    private TextView mAccountTitle;
    private TextView mAccountInfo;
    private TextView mAccountInfo1;
    private View mRightIcon;
    private View mAccountLayout;
    private View mView;
    private View mLoadingView;
    /**
     * Built in onViewCreated and posted by loadAccount after each response with data.
     */
    private Runnable mBindDataRunable;

    /**
     * Login methods other than the registration method, in row order; bindList refills it on every
     * bind.
     */
    private List<String> mNameList = new ArrayList<String>();

    /**
     * The last account response with data. It is null until then, and every row handler and the
     * delete dialog read from it.
     */
    private AccountInfoBean mAccountInfoBean;
    private Tencent mTencent;             //QQ实例
    private SsoHandler mSsoHandler;       //微博实例
    private IWXAPI mWxApi;

    /**
     * Set when a Weibo or QQ flow starts and cleared in onActivityResult, so only results from
     * those flows reach the SDKs.
     */
    private boolean mClickWB = false;
    private boolean mClickQQ = false;
    private int mLoginMethod = 0; //1：邮箱，2：手机，3：微信，4：QQ，5:微博
    private int mBindOrUn = 0; // 0 没有点击操作，1为绑定，2为解绑，3为注销

    private MakeSureDialog mUnBindDialog;
    private MakeSureDialog mDeleteDialog;
    /**
     * The latest QQ openid or Weibo uid and its access token. The SDK callbacks write them, and
     * the request builders read them when the login type is 2 or 3.
     */
    private String openidString;
    private String accessToken;
    /**
     * Stays true until a response with data arrives; only the 5 s retry runnable reads it.
     */
    private boolean mLoadAgain = true;
    private View mDeleteAccount;
}
