/*
 * Wraps the captcha library. The constructor builds a configuration around a callback and prepares
 * a runnable that passes that configuration to the library. startCaptcha posts the runnable to a
 * Handler on the constructing thread's Looper, and InitListener is told once the runnable has run
 * without throwing. When the library reports a non-empty validate string, it is stored for
 * getmValidate and DoAgainListener fires so the caller can repeat the action it was guarding.
 * destory releases the library state and every reference, after which startCaptcha does nothing.
 */
package com.netease.a14;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nis.captcha.CaptchaCallback;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.a;

public class CaptchaManager {

    private a mCaptcha = null;
    private Handler mHandler;
    private InitListener mInitListener;
    private CaptchaConfiguration mConfiguration = null;
    private DoAgainListener mDoAgainListener;
    private String mValidate = "";
    private CaptchaCallback myCaptchaListener;
    private Runnable mShowCaptchaRunnable;

    public void setDoAgainListener(DoAgainListener doAgainListener) {
        // Null is ignored, so a listener that has been set can only be cleared by destory.
        if(doAgainListener!=null){
            mDoAgainListener = doAgainListener;
        }
    }

    public interface InitListener{
        void captchaFinish();
    }

    public interface DoAgainListener{
        void doAgain();
    }

    public CaptchaManager(Context context,InitListener l) {
        mInitListener = l;
        // new Handler() binds to the constructing thread's Looper, so the manager must be built on
        // a thread that has one.
        mHandler = new Handler();
        myCaptchaListener = new CaptchaCallback() {
            @Override
            public void onReady() {
            }

            @Override
            public void onValidate(String result, String validate, String s1) {
                // An empty validate value resets the stored one so a stale value is not reused,
                // and doAgain fires only for a non-empty value.
                if(!TextUtils.isEmpty(validate)){
                    mValidate = validate;
                    if (mDoAgainListener != null) {
                        mDoAgainListener.doAgain();
                    }
                }else {
                    mValidate = "";
                }
            }

            @Override
            public void onError(int code, String msg) {
            }

            public void onCancel() {

            }

            @Override
            public void onClose() {
            }
        };

        // Always null in a new instance, so each manager builds its configuration once from
        // Config.CaptchaId, the callback and the context.
        if (mConfiguration == null) {
            mConfiguration = new CaptchaConfiguration.a().
                    a(10000L).
                    a(false).
                    a(Config.CaptchaId).
                    a(myCaptchaListener).
                    a(context);
        }

        mShowCaptchaRunnable = new Runnable() {
            @Override
            public void run() {
                try{
                    mCaptcha = a.a().a(mConfiguration);
                    mCaptcha.b();
                    // Reached only if both library calls return normally; on an exception a log
                    // line is written and captchaFinish is not called.
                    if(mInitListener!=null)
                        mInitListener.captchaFinish();
                }catch (Exception e){
                    Log.e("SSS",""+e.toString());
                }
            }
        };
    }

    public void startCaptcha(){
        // destory sets the handler to null, so after it this method does nothing.
        if(mHandler!=null&&mShowCaptchaRunnable!=null) {
            mHandler.post(mShowCaptchaRunnable);
        }
    }

    public String getmValidate() {
        return mValidate;
    }

    public void destory(){
        // Steps run in order inside one try, so an exception from the library call skips clearing
        // the rest; otherwise getmValidate returns null afterwards.
        try {
            a.a().c();
            mConfiguration=null;
            myCaptchaListener=null;
            mCaptcha=null;
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
            mInitListener=null;
            mDoAgainListener=null;
            mValidate=null;
        }catch (Exception e){}
    }
}
