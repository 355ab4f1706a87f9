package app.ads.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velretra.tool.R;

/** The view a banner shows in: a spinner while loading, then the ad, an error text, or nothing. */
public class BannerContainer extends FrameLayout {
    private ProgressBar progress;

    public BannerContainer(Context context) {
        super(context);
    }

    public BannerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading(int type) {
        removeAllViews();
        progress = new ProgressBar(getContext());
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(VISIBLE);
    }

    public void finishLoading(int type) {
        removeView(progress);
        progress = null;
    }

    public void showView(int type, View view) {
        removeAllViews();
        addView(view);
        setVisibility(VISIBLE);
    }

    public void hide(int type) {
        setVisibility(GONE);
    }

    public void showError(int type, int code, String message) {
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText(getContext().getString(R.string.banner_ad_error, code, message));
        addView(text);
        setVisibility(VISIBLE);
    }

    public void onClicked(int type) {
    }

    public void onShown(int type) {
    }
}
