package org.cocos2dx.lib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Collections;

/**
 * Stand-in for the engine's video source builder: gives a player the video at a URL or local path,
 * asked for with the builder's user agent.
 */
public class AVGVideoExtractorRendererBuilder {

    private final Activity mActivity;
    private final String mUserAgent;
    private final String mUrlOrPath;

    public AVGVideoExtractorRendererBuilder(Activity activity, String userAgent, String urlOrPath) {
        mActivity = activity;
        mUserAgent = userAgent;
        mUrlOrPath = urlOrPath;
    }

    void buildSource(MediaPlayer player) throws IOException {
        player.setDataSource(mActivity, Uri.parse(mUrlOrPath), Collections.singletonMap("User-Agent", mUserAgent));
    }
}
