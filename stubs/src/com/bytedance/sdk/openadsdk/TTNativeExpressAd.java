package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/** Stand-in for a loaded Pangle express (banner) ad: renders the plain view of {@link PlainAd}. */
public class TTNativeExpressAd extends PlainAd {
    private ExpressAdInteractionListener listener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, AdSlot slot) {
        super(context, slot);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislike.setDislikeInteractionCallback(callback);
    }

    public View getExpressAdView() {
        return view;
    }

    public MediationBaseManager getMediationManager() {
        // Every ad here reports an eCPM of "0", whereas the Pangle SDK reports the shown ad's
        // eCPM.
        return new MediationBaseManager();
    }

    @Override
    void rendered(View view) {
        listener.onRenderSuccess(view, slot.width, slot.height);
    }

    @Override
    void renderFailed(String message, int code) {
        listener.onRenderFail(null, message, code);
    }

    @Override
    void shown(View view) {
        listener.onAdShow(view, 0);
    }

    @Override
    void clicked(View view) {
        listener.onAdClicked(view, 0);
    }
}
