/*
 * Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk), not the real one: only the members
 * the ad SDK calls. A show plays the video through on the main thread:
 * show, complete, reward verify, close; TTAdSdk.outcome "skip", "error" or "click" changes that.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The stand-in's ads download no apps.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public int getInteractionType() {
        return 3;
    }

    public void showRewardVideoAd(Activity activity) {
        TTAdSdk.post(() -> {
            listener.onAdShow();
            if (TTAdSdk.is("click")) {
                listener.onAdVideoBarClick();
            }
            if (TTAdSdk.is("skip")) {
                listener.onSkippedVideo();
            } else if (TTAdSdk.is("error")) {
                listener.onVideoError();
            } else {
                listener.onVideoComplete();
                listener.onRewardVerify(true, 10, "金币");
            }
            listener.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
