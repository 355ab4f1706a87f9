package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

/** Stand-in for a loaded Pangle feed ad: renders the plain view of {@link PlainAd}. */
public class TTFeedAd extends PlainAd {
    private MediationExpressRenderListener listener;

    TTFeedAd(Context context, AdSlot slot) {
        super(context, slot);
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return dislike;
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return view;
    }

    /**
     * This always reports an express ad with an eCPM of "0", whereas Pangle mediation can also
     * serve self-render feed ads.
     */
    public MediationNativeManager getMediationManager() {
        return new MediationNativeManager();
    }

    @Override
    void rendered(View view) {
        listener.onRenderSuccess(view, slot.width, slot.height, true);
    }

    @Override
    void renderFailed(String message, int code) {
        listener.onRenderFail(null, message, code);
    }

    @Override
    void shown(View view) {
        listener.onAdShow();
    }

    @Override
    void clicked(View view) {
        listener.onAdClick();
    }
}
