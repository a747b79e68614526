/*
 * Shows one of two legal pages in a WebView, under a title bar with a back button that finishes
 * the activity. The intent extra "PROTOCOL_TYPE" selects the page: 1 loads the terms page, and any
 * other value loads the privacy-policy page. onDestroy detaches and destroys the WebView.
 */
package com.netease.avg.qv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class H5Activity extends AppCompatActivity {

    private View backButton;
    private TextView titleText;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5_layout);
        backButton = findViewById(R.id.ic_back);
        titleText = (TextView) findViewById(R.id.title_text);
        webView = (WebView) findViewById(R.id.web_view);

        Intent intent = getIntent();
        // Keeps 1 when the intent is null; getIntExtra also returns 1 when the extra is absent.
        int protocolType = 1;
        if (intent != null) {
            protocolType = intent.getIntExtra("PROTOCOL_TYPE", 1);
        }
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setTextSize(WebSettings.TextSize.LARGEST);

        // Any value other than 1, such as 0 or 2, selects the privacy page and its title.
        if (protocolType == 1) {
            titleText.setText("示例服务条款");
            webView.loadUrl("https://terms.example/eula_1.0.0.html");
        } else {
            titleText.setText("示例集团隐私政策");
            webView.loadUrl("https://privacy.example/gb/legal.html");
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (webView != null) {
                // The view is removed from its parent and cleared of child views before destroy(),
                // and the field is nulled so nothing uses the destroyed view afterwards.
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }

                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {

        }
    }
}
