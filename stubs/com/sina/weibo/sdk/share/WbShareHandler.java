package com.sina.weibo.sdk.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's WbShareHandler: sharing to Weibo without a Weibo client. The latest
 * message shared is kept in sLastMessage for a run to read.
 */
public class WbShareHandler {

    public static WeiboMultiMessage sLastMessage;

    public WbShareHandler(Activity activity) {
    }

    /**
     * onlyClient is ignored and nothing is posted; the real handler opens Weibo to post.
     */
    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        sLastMessage = message;
    }
}
