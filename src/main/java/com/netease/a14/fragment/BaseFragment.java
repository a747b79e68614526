/*
 * Base for the SDK's fragments, supplying a shared header (back button, title and status-bar
 * spacer), a progress dialog and a captcha manager. onViewCreated creates the Handler that dialog
 * actions and subclass runnables are posted on, then runs initView, then builds the dialog.
 * showDialog and dissDialog share one pending Runnable, so only the most recent request takes
 * effect. A fresh CaptchaManager is built on each resume with this fragment as its InitListener,
 * and captchaFinish closes the dialog once the captcha has loaded. onDestroyView cancels the
 * pending runnables, closes the dialog and destroys the captcha manager.
 */
package com.netease.a14.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.a14.CaptchaManager;
import com.netease.a14.activity.MyProgressDialog;
import com.netease.a14.util.CommomUtil;
import com.netease.a14.util.TextInfoUtil;

public abstract class BaseFragment extends Fragment implements CaptchaManager.InitListener {

    private ImageView mBackPage;
    protected TextView mTitle;
    protected View mStatusBar;
    private View mHeaderView;
    protected MyProgressDialog mProgressDialog;
    protected Handler mHandler;
    /**
     * The pending show or dismiss action. Each showDialog or dissDialog call removes the previous
     * one before posting its own, so the last call wins.
     */
    private Runnable mRunnable;
    /**
     * Hooks for subclasses to post on mHandler. onDestroyView removes whichever of these three are
     * set, so none runs against a destroyed view.
     */
    protected Runnable mLoadDataRunnable;
    protected Runnable mInitCaptchaRunnable;
    protected Runnable mShowKeyRunnable;
    protected CaptchaManager mCaptchaManager;
    /**
     * Text applied to the dialog each time it is shown. It is set through setMessage and is null
     * until then.
     */
    private String mDialogMessage;

    @SuppressLint("ValidFragment")
    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty or null input is ignored, so the previous message stays in use.
     */
    protected void setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            mDialogMessage = message;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CommomUtil.getLayoutResourceId(getContext(), "base_fragment_layout"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Until this runs, mHandler is null, and showDialog or dissDialog only replace mRunnable
        // without posting it.
        mHandler = new Handler();
        initView(view);
        // The dialog is built after initView, so an initView override cannot use mProgressDialog.
        mProgressDialog = new MyProgressDialog(getActivity());
    }

    /**
     * 功能:验证码加载好后回回调
     */
    @Override
    public void captchaFinish() {
        // Closes a dialog left open by a request that started the captcha, as AccountBindFragment2
        // does.
        dissDialog();
    }

    protected void dissDialog() {
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        // Posted without delay, after any pending show has been removed. The isAdded and isShowing
        // checks make it a no-op when no dialog is on screen.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (BaseFragment.this.isAdded() && mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
            }
        };
        if (mHandler != null) {
            mHandler.post(mRunnable);
        }
    }

    protected void showDialog() {
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);

        }
        mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (BaseFragment.this.isAdded() && mProgressDialog != null && !mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                        // The message is applied after show; if setMessage was never called, it is
                        // null.
                        mProgressDialog.setMessage(mDialogMessage);
                    }
                } catch (Exception e) {

                }
            }
        };
        if (mHandler != null) {
            // The 3 ms delay lets a dissDialog issued right after this cancel the show. For
            // example, a response arriving within 3 ms means the dialog never appears.
            mHandler.postDelayed(mRunnable, 3);
        }
    }

    protected void initView(View rootView) {
        try {
            // Views are looked up by resource name. Any exception here is swallowed and leaves the
            // remaining fields null, which the checks below allow for.
            mBackPage = (ImageView) rootView.findViewById(CommomUtil.getIdResourceId(getActivity(), "ic_back"));
            mTitle = (TextView) rootView.findViewById(CommomUtil.getIdResourceId(getActivity(), "title_text"));
            mStatusBar = rootView.findViewById(CommomUtil.getIdResourceId(getActivity(), "status_bar_fix"));
            mHeaderView = rootView.findViewById(CommomUtil.getIdResourceId(getActivity(), "header_layout"));
        } catch (Exception e) {

        }

        try {
            // The light style is applied only when all four header views exist and
            // TextInfoUtil.getShowWhite() is true; otherwise the layout keeps its own look.
            if (getContext() != null && mBackPage != null && mTitle != null && mStatusBar != null && mHeaderView != null && TextInfoUtil.getShowWhite()) {
                mBackPage.setImageResource(CommomUtil.getDrawableResourceId(getContext(), "ic_nav_back1"));
                mTitle.setTextColor(Color.parseColor("#FF333333"));
                if (TextInfoUtil.getSHOW_BLOD()) {
                    mTitle.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                    // Bold is imitated by stroking the glyph outlines 1.2 px wide over a normal
                    // typeface.
                    mTitle.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                    mTitle.getPaint().setStrokeWidth(1.2f);
                }
                mStatusBar.setBackgroundResource(CommomUtil.getColorResourceId(getContext(), "main_color"));
                mHeaderView.setBackgroundResource(CommomUtil.getColorResourceId(getContext(), "main_color"));
            }
        } catch (Exception e) {

        }
        //填充状态栏高度
        if (mStatusBar != null) {
            ViewGroup.LayoutParams lp = mStatusBar.getLayoutParams();
            // Sizes the spacer to the device's status-bar height, so the header starts below the
            // bar.
            lp.height = CommomUtil.getStatusBarHeight(getActivity());
            mStatusBar.setLayoutParams(lp);
        }

        // 拦截点击，避免穿透到下层界面
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        if (mBackPage != null) {
            mBackPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard first, then finishes the whole host activity, not just
                    // this fragment.
                    CommomUtil.hideSoftInput(mBackPage, getActivity());
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    protected void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new manager is created on every resume, so mCaptchaManager is null until the first
        // onResume. The one before it is destroyed here, the last in onDestroyView.
        if (mCaptchaManager != null) {
            mCaptchaManager.destory();
        }
        mCaptchaManager = new CaptchaManager(getContext(), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending runnables are cleared first, so none of them runs against the destroyed views.
        if (mHandler != null && mLoadDataRunnable != null) {
            mHandler.removeCallbacks(mLoadDataRunnable);
        }
        if (mHandler != null && mShowKeyRunnable != null) {
            mHandler.removeCallbacks(mShowKeyRunnable);
        }
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        if (mHandler != null && mInitCaptchaRunnable != null) {
            mHandler.removeCallbacks(mInitCaptchaRunnable);
        }
        // Dismissed directly rather than posted, since the pending dialog action has just been
        // removed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (mCaptchaManager != null) {
            mCaptchaManager.destory();
        }
    }
}
