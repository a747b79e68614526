/*
 * Each request builds a short-lived WebView and loads an empty page under ORIGIN, so the page sees
 * that origin's localStorage. Once loading ends it runs a script whose JSON-encoded result toText
 * unwraps. copyLocalStorage stores each entry through copy before passing the text on.
 */
package com.netease.avg.sdk.util;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.avg.sdk.db.LocalStorageFileUtils;
import com.netease.avg.sdk.db.entity.LocalStorageBean;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * Reads the localStorage that the web version of the games left in the system WebView, at the
 * app's web origin, and copies it into LocalStorageFileUtils once (SessionUtil records the copy).
 * Must be used on the UI thread; the listener hears back there when the page has run the script.
 */
public class H5StorageLoader {

    /**
     * The origin whose localStorage is read; a blank page is loaded under it without a request.
     */
    static final String ORIGIN = "http://app.example/";
    /**
     * JSON.stringify gives one JSON text of every key and value, which toText unwraps from its
     * quoted form.
     */
    static final String READ_ALL = "JSON.stringify(window.localStorage)";
    /**
     * getItem gives null for a missing key, which toText turns into "".
     */
    static final String READ_ENGINE_INFO = "window.localStorage.getItem('" + SessionUtil.ENGINE_INFO_KEY + "')";

    public interface OnLoadListener {
        void onLoad(String data);
    }

    private final Activity mActivity;

    public H5StorageLoader(Activity activity) {
        mActivity = activity;
    }

    /**
     * Copies every entry and tells the listener the storage's JSON ("" when it could not be read).
     */
    public void copyLocalStorage(final OnLoadListener listener) {
        run(READ_ALL, new OnLoadListener() {
            @Override
            public void onLoad(String data) {
                copy(data);
                listener.onLoad(data);
            }
        });
    }

    /**
     * Tells the listener the value of "avg_engine_info", "" when there is none.
     */
    public void readEngineInfo(OnLoadListener listener) {
        run(READ_ENGINE_INFO, listener);
    }

    private void run(final String script, final OnLoadListener listener) {
        final WebView webView = new WebView(mActivity);
        // JavaScript is needed for evaluateJavascript, and DOM storage for the page to have
        // localStorage at all.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // Destroyed before the listener runs, so the view is released even if the
                        // listener throws.
                        webView.destroy();
                        listener.onLoad(toText(value));
                    }
                });
            }
        });
        // The base URL gives the page ORIGIN's storage while the HTML comes inline; onPageFinished
        // then runs the script.
        webView.loadDataWithBaseURL(ORIGIN, "<html></html>", "text/html", "utf-8", null);
    }

    /**
     * The script's result comes as JSON: a quoted string gives its text, anything else "".
     */
    static String toText(String value) {
        try {
            Object text = new JSONTokener(value).nextValue();
            // E.g. a result of "abc" with its quotes gives abc, while null or a number gives "".
            return text instanceof String ? (String) text : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stores each key of the storage JSON as a LocalStorageBean, then marks the copy done. Text
     * that is no JSON object copies nothing and leaves the mark unset.
     */
    static void copy(String data) {
        try {
            JSONObject storage = new JSONObject(data);
            Iterator<String> keys = storage.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                LocalStorageFileUtils.insertData(new LocalStorageBean(key, storage.optString(key)));
            }
            // Reached only after every key is written; an exception midway keeps the earlier
            // entries and leaves the mark unset.
            SessionUtil.setLocalStorageCopied(true);
        } catch (Exception e) {
        }
    }
}
