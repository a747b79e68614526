/*
 * Loads an empty page at H5StorageLoader.ORIGIN in a hidden X5 WebView, so the page's localStorage
 * is that origin's. When the page finishes, it runs one script and hands the result back as text.
 * copyLocalStorage and readEngineInfo differ only in the script and in whether the result is
 * copied before the listener hears it.
 */
package com.netease.avg.sdk.util;

import android.app.Activity;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * H5StorageLoader for the X5 WebView: reads the localStorage that the web version of the games
 * left in X5, at the same origin, and copies it into LocalStorageFileUtils. Copied after the system
 * WebView's, so its entries win for keys in both. Must be used on the UI thread.
 */
public class X5StorageLoader {

    public interface OnLoadListener {
        void onLoad(String data);
    }

    private final Activity mActivity;

    public X5StorageLoader(Activity activity) {
        mActivity = activity;
    }

    public void copyLocalStorage(final OnLoadListener listener) {
        // The copy runs before the caller's listener, so the listener sees data that is already
        // stored.
        run(H5StorageLoader.READ_ALL, new OnLoadListener() {
            @Override
            public void onLoad(String data) {
                H5StorageLoader.copy(data);
                listener.onLoad(data);
            }
        });
    }

    public void readEngineInfo(OnLoadListener listener) {
        run(H5StorageLoader.READ_ENGINE_INFO, listener);
    }

    private void run(final String script, final OnLoadListener listener) {
        // A fresh WebView for each call, never attached to a window; it lives until the script
        // answers.
        final WebView webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage must be on, or the script has no localStorage to read.
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        webView.destroy();
                        listener.onLoad(H5StorageLoader.toText(value));
                    }
                });
            }
        });
        // The base URL sets the origin, which selects the stored data; the HTML itself is empty.
        webView.loadDataWithBaseURL(H5StorageLoader.ORIGIN, "<html></html>", "text/html", "utf-8", null);
    }
}
