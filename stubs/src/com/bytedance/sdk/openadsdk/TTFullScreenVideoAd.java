package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * Stand-in for a loaded Pangle full-screen video ad: showing it opens {@link AdActivity}, a plain
 * screen that reports show, click and close to the interaction listener.
 */
public class TTFullScreenVideoAd {
    static TTFullScreenVideoAd showing;
    final AdSlot slot;
    FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String sceneName) {
        showing = this;
        activity.startActivity(new Intent(activity, AdActivity.class));
    }

    public MediationBaseManager getMediationManager() {
        return new MediationBaseManager();
    }
}
