/*
 * Opens H5Activity with each PROTOCOL_TYPE and checks its title text and the URL its WebView
 * loaded, then checks that the back icon finishes the activity.
 */
package com.netease.avg.qv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    private static H5Activity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class)
                .putExtra("PROTOCOL_TYPE", type);
        // setup() takes the activity through create, start and resume, so the page load has
        // already been requested when it returns.
        return Robolectric.buildActivity(H5Activity.class, intent).setup().get();
    }

    private static void assertPage(H5Activity activity, String title, String url) {
        assertEquals(title, ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        // The shadow records the last URL handed to the WebView, so no page is actually fetched.
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void termsAndPrivacyShowTheirPagesAndBackFinishes() {
        // Type 1 is the terms page and type 2 the privacy page. The type 1 activity is kept for
        // the back check, while type 2 gets its own activity.
        H5Activity terms = open(1);
        assertPage(terms, "示例服务条款", "https://terms.example/eula_1.0.0.html");
        assertPage(open(2), "示例集团隐私政策", "https://privacy.example/gb/legal.html");

        terms.findViewById(R.id.ic_back).performClick();
        assertTrue(terms.isFinishing());
    }
}
