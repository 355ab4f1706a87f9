package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * Stand-in for a loaded Pangle rewarded video: it shows on the plain ad screen of the full-screen
 * ad; its video is empty, so it ends as soon as it shows and the reward is verified then.
 */
public class TTRewardVideoAd {
    final AdSlot slot;
    RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String sceneName) {
        TTFullScreenVideoAd screen = new TTFullScreenVideoAd(slot);
        screen.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                listener.onAdShow();
                listener.onVideoComplete();
                // The values are fixed: amount 1, an empty name and error 0, then type 0 with an
                // empty bundle. The Pangle SDK reports the reward the ad actually grants.
                listener.onRewardVerify(true, 1, "", 0, "");
                listener.onRewardArrived(true, 0, new Bundle());
            }

            @Override
            public void onAdVideoBarClick() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void onAdClose() {
                listener.onAdClose();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
                listener.onSkippedVideo();
            }
        });
        screen.showFullScreenVideoAd(activity, scenes, sceneName);
    }

    public MediationBaseManager getMediationManager() {
        return new MediationBaseManager();
    }
}
