/*
 * Shows one of two legal web pages in a WebView, chosen by an int type. Type 1 loads the terms
 * page under the terms title; any other value, including the 0 left by the no-argument
 * constructor, loads the privacy-policy page. The type is kept in the arguments Bundle, so
 * onCreate restores it after Android recreates the fragment, and onDestroyView takes the WebView
 * apart.
 */
package com.netease.a14.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.a14.util.CommomUtil;

public class PlatformAgreeFragment extends BaseFragment {
    WebView mWebView;
    int mType;
    @SuppressLint("ValidFragment")
    public PlatformAgreeFragment() {
    }

    @SuppressLint("ValidFragment")
    public PlatformAgreeFragment(int type){
        // The field is set now for direct use and also stored in the arguments, which onCreate
        // reads back.
        this.mType = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mType keeps its current value, 0 for a fresh no-argument instance,
        // which selects the privacy page.
        if (getArguments() != null) {
            mType = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CommomUtil.getLayoutResourceId(getContext(), "platform_agree_fragment_layout"), container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = view.findViewById(CommomUtil.getIdResourceId(getActivity(), "web_view"));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Scripts run in both loaded pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextSize(WebSettings.TextSize.LARGEST);
        if(mType == 1){
            setTitle("示例服务条款");
            mWebView.loadUrl("https://sdk.example/eula_1.0.0.html");
        }else {
            setTitle("示例集团隐私政策");
            mWebView.loadUrl("https://corp.example/gb/legal.html");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is detached from its parent before destroy(), and the field is nulled so a
        // second call skips all of this; any exception during teardown is ignored.
        try {
            if (mWebView != null){
                ViewParent parent = mWebView.getParent();
                if (parent != null ) {
                    ((ViewGroup)parent).removeView(mWebView);
                }
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            }
        }catch (Exception e){

        }
    }
}
