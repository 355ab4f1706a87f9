package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** Stand-in for the Pangle ad screen: a plain dark page with the word "Ad". */
public class AdActivity extends Activity {
    private TTFullScreenVideoAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = TTFullScreenVideoAd.showing;
        TTFullScreenVideoAd.showing = null;
        TextView view = new TextView(this);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> {
            if (ad != null && ad.listener != null) ad.listener.onAdVideoBarClick();
        });
        setContentView(view);
        // Shown once the window is up, so overlays can attach to it.
        view.post(() -> {
            if (ad != null && ad.listener != null) ad.listener.onAdShow();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null && ad.listener != null) ad.listener.onAdClose();
    }
}
