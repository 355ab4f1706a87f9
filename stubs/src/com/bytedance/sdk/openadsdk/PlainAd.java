package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in part shared by the Pangle feed and banner ads: render() builds a plain view, "Ad" to tap
 * and a "×" that opens the dislike choice; the ad counts as shown once its view is on screen.
 * Rendering fetches the creative, so without a network it fails.
 */
abstract class PlainAd {
    final Context context;
    final AdSlot slot;
    final TTAdDislike dislike = new TTAdDislike();
    View view;

    PlainAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void render() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            renderFailed("network unavailable", -2);
            return;
        }
        FrameLayout frame = new FrameLayout(context);
        TextView body = new TextView(context);
        body.setText("Ad");
        body.setTextColor(Color.WHITE);
        body.setBackgroundColor(Color.DKGRAY);
        body.setGravity(Gravity.CENTER);
        body.setPadding(48, 48, 48, 48);
        body.setOnClickListener(v -> clicked(frame));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setPadding(24, 8, 24, 8);
        close.setOnClickListener(v -> dislike.showDislikeDialog());
        frame.addView(body);
        frame.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
        frame.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                frame.removeOnAttachStateChangeListener(this);
                shown(frame);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view = frame;
        rendered(frame);
    }

    public void destroy() {
        view = null;
    }

    abstract void rendered(View view);

    abstract void renderFailed(String message, int code);

    abstract void shown(View view);

    abstract void clicked(View view);
}
