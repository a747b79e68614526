/*
 * Runs the SMS-code check screen for several account flows. The constructor chooses the flow
 * through mType and the SMS kind through mSmsType. initView starts a 60-second resend countdown,
 * and typing a code enables the next button. Clicking next sends the phone number, code and stored
 * request id to the server for registration, password recovery, phone change, password change or
 * unbinding, or it opens SetPasswordFragment. Registration and recovery then call login, which
 * either reports success at once or signs in a session first. Every flow shares the request id
 * from getSms, and each response clears it, so a code works only once.
 */
package com.netease.a14.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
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
import com.netease.a14.AVG;
import com.netease.a14.CaptchaManager;
import com.netease.a14.Config;
import com.netease.a14.bean.BaseBean;
import com.netease.a14.bean.BindAccountParam;
import com.netease.a14.bean.GetSmsParamBean;
import com.netease.a14.bean.LoginCallbackBean;
import com.netease.a14.bean.LoginParam;
import com.netease.a14.bean.PhoneRegisterBean;
import com.netease.a14.bean.PhoneRegisterRePanse;
import com.netease.a14.bean.SessionLoginBean;
import com.netease.a14.bean.SmsResponBean;
import com.netease.a14.net.OkHttpManager;
import com.netease.a14.net.ResultCallback;
import com.netease.a14.util.CommomUtil;
import com.netease.a14.util.TextInfoUtil;
import com.netease.a14.util.ToastUtil;
import com.netease.a14.view.MakeSureDialog;
import com.netease.mobsecurity.token.watchman;

import java.lang.ref.WeakReference;

/**
 * Every completed flow finishes the host activity with result 1168. A result of 1170 delivered
 * back to this fragment resets the code state.
 */
public class CheckNumFragment extends BaseFragment {
		
	private TextView mNumText;
	
	private EditText mNumEdit;
	
	private TextView mGetNetx;
	
	/**
	 * getSms replaces this with a fresh 60-second timer each time it succeeds. Only the timer's
	 * callbacks make mNumText clickable again.
	 */
	private TimeCount mTimeCount;
	
	/**
	 * Server request id that ties the typed code to the SMS that was sent. Empty means a new code
	 * must be fetched, and flows 1 to 4 refuse to submit while it is empty.
	 */
	private String mSmsRequestId;
	
	/**
	 * Chooses what the next button does: 1 register, 2 findPw, 3 changePhone, 4 changePW, 5 open
	 * SetPasswordFragment, 6 confirm and unbind. Any other value, including the default 0, makes
	 * the button do nothing.
	 */
	private int mType;
	
	private MakeSureDialog mDeleteDialog;
	
	private String mPhone;
	
	private String mPassword;
	
	/**
	 * 短信类型
	 */
	private int mSmsType;
	
	/**
	 * Posted through mHandler after a request id is spent, so that the code field is emptied.
	 * Emptying the field also disables the next button through the TextWatcher.
	 */
	private Runnable mClearRunnable;
	
	/**
	 * Leaves the request id, phone and password null and mType at 0, so the next button has no
	 * action.
	 */
	@SuppressLint("ValidFragment")
	public CheckNumFragment() {
	}
	
	/**
	 * Sets only the request id. mType stays 0, so the next button still does nothing.
	 */
	@SuppressLint("ValidFragment")
	public CheckNumFragment(String smsId) {
		mSmsRequestId = smsId;
	}

	/**
	 * Uses the same number both as the flow selector and as the SMS kind that getSms sends.
	 */
	@SuppressLint("ValidFragment")
	public CheckNumFragment(int type,String smsId,String phone,String password) {
		mSmsRequestId = smsId;
		mType = type;
		mSmsType = type;
		mPhone = phone;
		mPassword = password;
	}

	/**
	 * Lets the SMS kind sent by getSms differ from the flow number that selects the next-button
	 * action.
	 */
	@SuppressLint("ValidFragment")
	public CheckNumFragment(int smsType,int type,String smsId,String phone,String password) {
		mSmsRequestId = smsId;
		mType = type;
		mSmsType = smsType;
		mPhone = phone;
		mPassword = password;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// CommomUtil looks up the layout by name at runtime instead of through a generated R
		// constant.
		return inflater.inflate(CommomUtil.getLayoutResourceId(getContext(),"fragment_check_phone_num_layout"), container,false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1170 from a child screen spends the request id. The id is emptied and the code
		// field cleared, so the next submit asks for a new code.
		if(resultCode == 1170){
			mSmsRequestId = "";
			if(mHandler != null && mClearRunnable != null){
				mHandler.post(mClearRunnable);	
			}
		}
	}
	@Override
	protected void initView(View view) {
		super.initView(view);
		setTitle("手机号验证");
		mNumEdit = (EditText) view.findViewById(CommomUtil.getIdResourceId(getActivity(),"num_edit"));
		mNumText = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(),"time"));
		mGetNetx = (TextView) view.findViewById(CommomUtil.getIdResourceId(getActivity(),"get_next"));
		// Both controls start disabled. TimeCount.onFinish enables mNumText, and typing enables
		// mGetNetx.
		mNumText.setClickable(false);
		initClickListener();
		mGetNetx.setClickable(false);
		// Starts the resend countdown as soon as the screen opens, because the constructors
		// already carry a request id. The timer runs 60 * 1000 = 60000 ms in total and ticks every
		// 1000 ms.
		mTimeCount = new TimeCount(this,60 * 1000, 1 * 1000);
		mTimeCount.start();
		
		mClearRunnable = new Runnable() {
			
			@Override
			public void run() {
				if(mNumEdit != null){
					mNumEdit.setText("");
				}
				
			}
		};
	}
	
	private void initClickListener() {
		// Non-empty text gives the next button its active background and makes it clickable. Empty
		// text greys it out and disables it. getActivity() is checked because the drawable id is
		// resolved through it, and any exception here is swallowed.
		mNumEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					if(!TextUtils.isEmpty(s)){
						if(mNumEdit.getText() != null && !TextUtils.isEmpty(mNumEdit.getText().toString()) && getActivity() != null){
							mGetNetx.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(),"login_a13_btn_bg"));
							mGetNetx.setClickable(true);
						}
					} else {
						if(getActivity() != null){
							mGetNetx.setBackgroundResource(CommomUtil.getDrawableResourceId(getActivity(),"login_a13_btn_no_bg"));
							mGetNetx.setClickable(false);
						}
					}
				} catch (Exception e) {
					
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mNumText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The isClickable check matters because callOnClick, which the captcha retry in
				// getSms uses, runs this listener even while the view is not clickable.
				if(mNumText.isClickable()){
					getSms();	
				}
			}
		});
		mGetNetx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mGetNetx is clickable only while the code field has text. mType then picks the
				// request to send.
				if(mGetNetx.isClickable()){
					if(mType == 1){
						register();
					}else if(mType == 2){
						findPw();
					}else if(mType == 3){
						changePhone();
					}else if(mType == 4){
						changePW();
					}else if(mType == 5){
						
						/**
						 * SDK内部设置密码
						 */
						A13SdkFragmentManager.getInstance().startActivity(getActivity(), new SetPasswordFragment(mSmsRequestId,mPhone,mNumEdit.getText().toString()));
					}else if(mType == 6){
						//解除
						if(mDeleteDialog != null){
							mDeleteDialog = null;
						}
						// Each click builds a new confirmation dialog. Only ok() starts
						// unBindAccount; cancel does nothing.
						mDeleteDialog = new MakeSureDialog(getActivity(), "确定要解除绑定吗？", new MakeSureDialog.Listener() {
							
							@Override
							public void ok() {
								unBindAccount();
							}
							
							@Override
							public void cancel() {
								
							}
						},"解除绑定","#F9627D");
						mDeleteDialog.show();
					}
				}
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mTimeCount != null){
			mTimeCount.onFinish();
		}
	}
	
	/**
	 * 解除绑定
	 */
	private void unBindAccount(){
		
		// Builds the unbind body from the current code, request id, stored session and a watchman
		// token. The captcha validate value is added when mCaptchaManager exists, so a retry after
		// a captcha carries its result.
		Gson gson = new Gson();
		BindAccountParam bean = new BindAccountParam();
		// TextInfoUtil.getID() must hold a decimal integer for parseInt to succeed.
		bean.setId(Integer.parseInt(TextInfoUtil.getID()));
		bean.setSessionId(TextInfoUtil.getSessionId());
		bean.setLoginMethod("MOBILE");
		bean.setMobile(mPhone);
		bean.setOsName("android");
		bean.setSmsCode(mNumEdit.getText().toString());
		bean.setRequestId(mSmsRequestId);
		bean.setDunToken(watchman.getToken(Config.ZuoBiId));
		if(mCaptchaManager != null){
			bean.setValidate(mCaptchaManager.getmValidate());
		}
		String json = gson.toJson(bean);
		OkHttpManager.getInstance().putAsyn("https://api.example/a13-sdk-api/account/unbind", json, new ResultCallback<BaseBean>() {
			
			@Override
			public void onFailure(String e) {
				super.onFailure(e);
				// A network failure goes to the shared login callback instead of a toast.
				if(AVG.mLoginCallback != null){
					AVG.mLoginCallback.onError(e);
				}
			}
			
			@Override
			public void onResponse(BaseBean response) {
				if(getActivity() != null){
					// 200000 is the only code treated as success. It finishes the host with result
					// 1168.
					if(response != null && response.getState() != null && response.getState().getCode() == 200000){
						dissDialog();
						ToastUtil.getInstance().toast("解绑成功");
						if(getActivity() != null){
							getActivity().setResult(1168);
							getActivity().finish();	
						}
					}else if(response != null && response.getState() != null && (response.getState().getCode() == 505003 ||response.getState().getCode() == 505001)){
						//需要滑动二次验证
						if(mHandler != null){
							// For 505003 and 505001 the captcha starts through mHandler. Its retry
							// listener calls unBindAccount again, and that call picks up the new
							// validate value.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if(mCaptchaManager != null){
										mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
											
											@Override
											public void doAgain() {
												// 重新解绑
												unBindAccount();
											}
										});
										mCaptchaManager.startCaptcha();
									}
								}
							});
						}
					}else if(response != null && response.getState() != null && (response.getState().getCode() == 501003 ||response.getState().getCode() == 505002||response.getState().getCode() == 501007)){
						// These three codes only show the server's message. Any other outcome also
						// reports an error to the login callback.
						dissDialog();
						ToastUtil.getInstance().toast(response.getState().getMessage());
					} else {
						dissDialog();
						if(response != null && response.getState() != null){
							ToastUtil.getInstance().toast(response.getState().getMessage());
						}
						if(AVG.mLoginCallback != null){
							AVG.mLoginCallback.onError("login_a13_channel fail");
						}
					}
				}
			}
		});
	}

	/**
	 * 注册
	 */
	private void register() {
		// Without a request id nothing is sent, and the user is told to fetch a new code.
		if(TextUtils.isEmpty(mSmsRequestId)){
			ToastUtil.getInstance().toast("重新获取验证码");
		}else{
			PhoneRegisterBean bean = new PhoneRegisterBean();
			bean.setMobile(mPhone);
			// The password is sent as the digest that CommomUtil.md5 produces.
			bean.setPassword(CommomUtil.md5(mPassword));
			bean.setRequestId(mSmsRequestId);
			bean.setSmsCode(mNumEdit.getText().toString());
			// A game id of 0 is treated as unset and left out of the body.
			if(TextInfoUtil.getGAME_ID() != 0){
				bean.setGameId(TextInfoUtil.getGAME_ID());	
			}
			Gson gson = new Gson();
			String json = gson.toJson(bean);
			OkHttpManager.getInstance().postAsyn("https://api.example/a13-sdk-api/account/mobile/register", json, new ResultCallback<PhoneRegisterRePanse>() {
				
				@Override
				public void onFailure(String e) {
					super.onFailure(e);
					dissDialog();
				}
				
				@Override
				public void onResponse(PhoneRegisterRePanse response) {
					/**
					 * requestId 使用一次后清空
					 */
					mSmsRequestId = "";
					// The request id is cleared on any response, success or not, so a failed
					// attempt also needs a new code.
					if(mHandler != null && mClearRunnable != null){
						mHandler.post(mClearRunnable);	
					}
					// Success is judged by the presence of data, not by a state code. The new id
					// and session are stored before login runs.
					if(response != null && response.getData() != null){
						//注册成功 登录
						TextInfoUtil.setID(String.valueOf(response.getData().getId()));
						TextInfoUtil.setSessionId(response.getData().getSessionId());
						ToastUtil.getInstance().toast("注册成功");
						LoginCallbackBean bean = new LoginCallbackBean();
						bean.setState(response.getState());
						LoginCallbackBean.DataBean data = new LoginCallbackBean.DataBean();
						data.setId(response.getData().getId());
						data.setSessionId(response.getData().getSessionId());
						data.setLoginMethod("MOBILE");
						bean.setData(data);
						// login receives the device id and the new account id and session. bean is
						// what the login callback finally gets.
						login(AVG.sDeviceId,response.getData().getId(),response.getData().getSessionId(), bean);
					} else {
						dissDialog();
						if(response != null && response.getState() != null){
							ToastUtil.getInstance().toast(response.getState().getMessage());
						}
					}
				}
			});
		}
		
		
	}
	
	private void changePhone(){
		// Needs a logged-in account: the stored id and session are sent together with the new
		// number. This uses PUT, not POST.
		if(TextUtils.isEmpty(mSmsRequestId)){
			ToastUtil.getInstance().toast("重新获取验证码");
		}else{
			PhoneRegisterBean bean = new PhoneRegisterBean();
			bean.setSessionId(TextInfoUtil.getSessionId());
			bean.setId(Integer.parseInt(TextInfoUtil.getID()));
			bean.setMobile(mPhone);
			bean.setRequestId(mSmsRequestId);
			bean.setSmsCode(mNumEdit.getText().toString());
			Gson gson = new Gson();
			String json = gson.toJson(bean);
			OkHttpManager.getInstance().putAsyn("https://api.example/a13-sdk-api/account/modifyMobile", json, new ResultCallback<PhoneRegisterRePanse>() {
				
				@Override
				public void onFailure(String e) {
					super.onFailure(e);
					Log.e("findPw_fail", e);
					dissDialog();
				}
				
				@Override
				public void onResponse(PhoneRegisterRePanse response) {
					
					/**
					 * requestId 使用一次后清空
					 */
					mSmsRequestId = "";
					// The request id is emptied even when the fragment is detached. The field is
					// cleared and results are handled only while an activity is attached.
					if(getActivity() != null){
						if(mHandler != null && mClearRunnable != null){
							mHandler.post(mClearRunnable);	
						}
						// Unlike register, success here is state code 200000. The host finishes
						// with result 1168 and no login step follows.
						if(response != null && response.getState() != null && response.getState().getCode()==200000){
							ToastUtil.getInstance().toast("修改手机号成功");
							if(getActivity() != null){
								getActivity().setResult(1168);
								getActivity().finish();	
							}
						} else {
							dissDialog();
							if(response != null && response.getState() != null){
								ToastUtil.getInstance().toast(response.getState().getMessage());
							}
						}
					}
				}
			});
		}
		
	}
	
	
	
	private void findPw() {
		// Builds the same body as register but posts it to the password endpoint. On success it
		// stores the returned id and session and logs in with them.
		if(TextUtils.isEmpty(mSmsRequestId)){
			ToastUtil.getInstance().toast("重新获取验证码");
		}else{
			PhoneRegisterBean bean = new PhoneRegisterBean();
			bean.setMobile(mPhone);
			bean.setPassword(CommomUtil.md5(mPassword));
			bean.setRequestId(mSmsRequestId);
			bean.setSmsCode(mNumEdit.getText().toString());
			if(TextInfoUtil.getGAME_ID() != 0){
				bean.setGameId(TextInfoUtil.getGAME_ID());	
			}
			Gson gson = new Gson();
			String json = gson.toJson(bean);
			OkHttpManager.getInstance().postAsyn("https://api.example/a13-sdk-api/account/mobile/password", json, new ResultCallback<PhoneRegisterRePanse>() {
				
				@Override
				public void onFailure(String e) {
					super.onFailure(e);
					dissDialog();
				}
				
				@Override
				public void onResponse(PhoneRegisterRePanse response) {
					
					/**
					 * requestId 使用一次后清空
					 */
					mSmsRequestId = "";
					if(mHandler != null && mClearRunnable != null){
						mHandler.post(mClearRunnable);	
					}
					if(response != null && response.getData() != null){
						ToastUtil.getInstance().toast("找回密码成功");
						TextInfoUtil.setID(String.valueOf(response.getData().getId()));
						TextInfoUtil.setSessionId(response.getData().getSessionId());
						LoginCallbackBean bean = new LoginCallbackBean();
						bean.setState(response.getState());
						LoginCallbackBean.DataBean data = new LoginCallbackBean.DataBean();
						data.setId(response.getData().getId());
						data.setSessionId(response.getData().getSessionId());
						data.setLoginMethod("MOBILE");
						bean.setData(data);
						login(AVG.sDeviceId,response.getData().getId(),response.getData().getSessionId(), bean);
					} else {
						dissDialog();
						if(response != null && response.getState() != null){
							ToastUtil.getInstance().toast(response.getState().getMessage());
						}
					}
				}
			});
		}
		
	}
	
	/**
	 * 当登录 或者注册
	 */
	private void login(String uniId,int channelUid,String channelSessionId,final LoginCallbackBean bean){

		// The ids are stored first, so they are kept whichever branch follows.
		TextInfoUtil.setUniId(uniId);
		TextInfoUtil.setChannelUid(String.valueOf(channelUid));
		TextInfoUtil.setChannelSessionId(channelSessionId);
		
		// When getLOGIN_LOGIN is false no session sign-in is made. The callback receives bean at
		// once, and the host finishes with 1168.
		if(!TextInfoUtil.getLOGIN_LOGIN()){
			// 不需要登录 直接返回
			if(getActivity() != null){
				if(AVG.mLoginCallback != null){
					AVG.mLoginCallback.onSuccess(bean);
				}
				CommomUtil.hideSoftInput(mNumEdit,getActivity());	
				if(getActivity() != null){
					getActivity().setResult(1168);
					getActivity().finish();	
				}
			}
		}else{
			Gson gson = new Gson();
			LoginParam param = new LoginParam();
			LoginParam.ClientInfoBean clientInfo = new LoginParam.ClientInfoBean();
			// The three channels default to a13_sdk. Each is replaced by its configured
			// TextInfoUtil value when that value is non-empty.
			clientInfo.setAppChannel("a13_sdk");
			clientInfo.setDeviceId(uniId);
			clientInfo.setDeviceHeight(AVG.mHeight);
			clientInfo.setDeviceWidth(AVG.mWidth);
			clientInfo.setAppVersion(Build.VERSION.RELEASE);
			clientInfo.setPayChannel("a13_sdk");
			clientInfo.setOsName("android");
			clientInfo.setOsVersion(Build.VERSION.RELEASE);
			clientInfo.setLoginChannel("a13_sdk");
			if(!TextUtils.isEmpty(TextInfoUtil.getAPP_CHANNEL())){
				clientInfo.setAppChannel(TextInfoUtil.getAPP_CHANNEL());
			}
			if(!TextUtils.isEmpty(TextInfoUtil.getPay_CHANNEL())){
				clientInfo.setPayChannel(TextInfoUtil.getPay_CHANNEL());
			}
			if(!TextUtils.isEmpty(TextInfoUtil.getLogin_CHANNEL())){
				clientInfo.setLoginChannel(TextInfoUtil.getLogin_CHANNEL());
			}
			// Overwrites the app version set earlier from Build.VERSION.RELEASE, so
			// AVG.mVersionCode is what gets sent.
			clientInfo.setAppVersion(AVG.mVersionCode);
			param.setClientInfo(clientInfo);
			param.setSdkSessionId(channelSessionId);
			param.setSdkUid(channelUid);
			param.setDunToken(watchman.getToken(Config.ZuoBiId));
			// The flag is sent as 1 only when getIsA13Sdk is false; otherwise it stays unset.
			if(!TextInfoUtil.getIsA13Sdk()){
				param.setIsA13sdkChannel(1);
			}
			String json = gson.toJson(param);
			OkHttpManager.getInstance().postAsyn("https://api.example/avg-portal-api/session/signin", json, new ResultCallback<SessionLoginBean>() {
				
				@Override
				public void onFailure(String e) {
					// A failed sign-in reports the error but leaves the screen open.
					if(AVG.mLoginCallback != null){
						AVG.mLoginCallback.onError(e);
					}
				}
				
				@Override
				public void onResponse(SessionLoginBean response) {
					// On success the callback still receives the bean built by the caller. The
					// sign-in result only adds the AId, host id and role id to TextInfoUtil.
					if(response != null && response.getData() != null){
						if(getActivity() != null){
							if(AVG.mLoginCallback != null){
								AVG.mLoginCallback.onSuccess(bean);
							}
							TextInfoUtil.setAId(String.valueOf(response.getData().getMatrixAid()));
							TextInfoUtil.setHostId(response.getData().getHostId());
							TextInfoUtil.setRoleId(String.valueOf(response.getData().getId()));
							CommomUtil.hideSoftInput(mNumEdit,getActivity());	
							if(getActivity() != null){
								getActivity().setResult(1168);
								getActivity().finish();	
							}
						}
					} else {
						if(response != null && response.getState() != null){
							ToastUtil.getInstance().toast(response.getState().getMessage());
						}
						if(AVG.mLoginCallback != null){
							AVG.mLoginCallback.onError("login_a13 fail");
						}
					}
				}

			});
		}
	}
	
	
	/**
	 * Requests a new code of kind mSmsType for mPhone. The old request id is kept until a response
	 * carries data.
	 */
	private void getSms() {
		GetSmsParamBean bean = new GetSmsParamBean();
		bean.setMobile(mPhone);
		bean.setSmsType(mSmsType);
		bean.setOsName("android");
		bean.setDunToken(watchman.getToken(Config.ZuoBiId));
		if(mCaptchaManager != null){
			bean.setValidate(mCaptchaManager.getmValidate());
		}
		Gson gson = new Gson();
		String json = gson.toJson(bean);
		OkHttpManager.getInstance().postAsyn("https://api.example/a13-sdk-api/mobile/sms", json, new ResultCallback<SmsResponBean>(){
			@Override
			public void onFailure(String e) {
				Log.e("GET_SMS_fail", e);
				dissDialog();
			}
			@Override
			public void onResponse(SmsResponBean response) {
				if(response != null && response.getData() != null){
					ToastUtil.getInstance().toast("获取验证码成功");
					// The new request id replaces the spent one. The views are touched only inside
					// a runnable posted to mHandler.
					mSmsRequestId = response.getData().getRequestId();
					dissDialog();
					if(mHandler != null){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mNumText != null){
									mTimeCount = null;
									// Drops the old timer reference and starts a fresh 60000 ms
									// countdown, which locks mNumText again and shows 59s, 58s and
									// so on.
									mTimeCount = new TimeCount(CheckNumFragment.this,60 * 1000, 1 * 1000);
									mTimeCount.start();
									mNumText.setClickable(false);
								}
							}
						});
					}
				}else if(response != null && response.getState() != null&& (response.getState().getCode() == 505003 ||response.getState().getCode() == 505001)){
					// For the captcha codes the captcha starts. Its retry calls
					// mNumText.callOnClick, which reruns getSms once mNumText is clickable.
					if(mHandler != null){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mCaptchaManager != null){
									mCaptchaManager.setDoAgainListener(new CaptchaManager.DoAgainListener() {
										
										@Override
										public void doAgain() {
											if(mNumText != null){
												mNumText.callOnClick();
											}
										}
									});
									mCaptchaManager.startCaptcha();
								}
							}
						});
					}
				}else if(response != null && response.getState() != null&& (response.getState().getCode() == 501003 ||response.getState().getCode() == 505002)){
					// These codes show the server's message. Every other outcome only closes the
					// dialog, without a message.
					dissDialog();
					ToastUtil.getInstance().toast(response.getState().getMessage());
				} else
				{
					dissDialog();
				}

			}
		});
	}
	

	/**
	 * Holds the fragment weakly, so a running timer does not keep a destroyed fragment in memory.
	 * Every callback checks that the fragment is still reachable.
	 */
	public static class TimeCount extends CountDownTimer {
		WeakReference<CheckNumFragment> fragment;
		public TimeCount(CheckNumFragment fragment,long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.fragment = new WeakReference<CheckNumFragment>(fragment);
		}

		@Override
		public void onFinish() {
			// Shows the resend label in blue and makes mNumText clickable, the only place that
			// does so.
			if(fragment != null && fragment.get() != null){
				if(fragment.get().mNumText != null){
					fragment.get().mNumText.setText("重新获取");
					fragment.get().mNumText.setClickable(true);
					fragment.get().mNumText.setTextColor(Color.parseColor("#288CFF"));	
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds left; for example, 42700 ms shows as 42s. Each
			// tick also re-locks mNumText in grey.
			if(fragment != null && fragment.get() != null){
				if(fragment.get().mNumText != null){
					fragment.get().mNumText.setTextColor(Color.parseColor("#333333"));
					fragment.get().mNumText.setClickable(false);
					fragment.get().mNumText.setText(millisUntilFinished / 1000 + "s");	
				}
			}
		}
	}

	/**
	 * 修改密码
	 */
	private void changePW() {
		// Sends the MD5 of the new password with the logged-in id and session to the same endpoint
		// findPw uses. Success is the presence of data, and it ends with result 1168 without
		// logging in.
		if(TextUtils.isEmpty(mSmsRequestId)){
			ToastUtil.getInstance().toast("重新获取验证码");
		}else{
			PhoneRegisterBean bean = new PhoneRegisterBean();
			bean.setMobile(mPhone);
			bean.setPassword(CommomUtil.md5(mPassword));
			bean.setRequestId(mSmsRequestId);
			bean.setSessionId(TextInfoUtil.getSessionId());
			bean.setId(Integer.parseInt(TextInfoUtil.getID()));
			bean.setSmsCode(mNumEdit.getText().toString());
			Gson gson = new Gson();
			String json = gson.toJson(bean);
			OkHttpManager.getInstance().postAsyn("https://api.example/a13-sdk-api/account/mobile/password", json, new ResultCallback<PhoneRegisterRePanse>() {
				
				@Override
				public void onFailure(String e) {
					super.onFailure(e);
					Log.e("findPw_fail", e);
					dissDialog();
				}
				
				@Override
				public void onResponse(PhoneRegisterRePanse response) {
					/**
					 * requestId 使用一次后清空
					 */
					mSmsRequestId = "";
					if(getActivity() != null){
						if(mHandler != null && mClearRunnable != null){
							mHandler.post(mClearRunnable);	
						}
						if(response != null && response.getData() != null){
							dissDialog();
							ToastUtil.getInstance().toast("修改密码成功");
							if(getActivity() != null){
								getActivity().setResult(1168);
								getActivity().finish();	
							}
						} else {
							dissDialog();
							if(response != null && response.getState() != null){
								ToastUtil.getInstance().toast(response.getState().getMessage());
							}
						}
					}

				}
			});
		}
	}
	

}
