package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's (Pangle/CSJ) loaded reward video. Showing it plays it to the end:
 * the interaction listener hears onAdShow, onVideoComplete, onRewardVerify (with the slot's reward)
 * and onAdClose, in that order.
 */
public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verified, int amount, String name);

        void onSkippedVideo();
    }

    private final AdSlot mAdSlot;
    private RewardAdInteractionListener mInteractionListener;
    private TTAppDownloadListener mDownloadListener;

    TTRewardVideoAd(AdSlot adSlot) {
        mAdSlot = adSlot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mInteractionListener = listener;
    }

    /**
     * A reward video downloads no app, so this listener is kept and never called.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
        mDownloadListener = listener;
    }

    /**
     * Shows nothing and ignores the activity, calling back at once, unlike the real SDK, which
     * opens a full-screen ad first.
     */
    public void showRewardVideoAd(Activity activity) {
        mInteractionListener.onAdShow();
        mInteractionListener.onVideoComplete();
        mInteractionListener.onRewardVerify(true, mAdSlot.getRewardAmount(), mAdSlot.getRewardName());
        mInteractionListener.onAdClose();
    }
}
