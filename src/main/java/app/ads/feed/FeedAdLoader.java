/*
 * Requests one feed ad from the ad SDK for one of three fixed code ids and reports the outcome
 * through four hook methods. loadFeedAd hands a FeedLoadCallback to the SDK. That callback stores
 * the first ad on this loader and binds its dislike dialog. For express ads it then starts
 * rendering through FeedRenderListener, which calls onFeedRendered, onFeedAdClick or onFeedFailed.
 */
package app.ads.feed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import lib.core.ad.AdConfig;
import app.image.watermark.DensityUtils;

/**
 * 信息流广告
 */
public class FeedAdLoader {

    private static final String TAG = "a";

    private TTFeedAd feedAd;

    public FeedAdLoader(Context context) {
    }

    /**
     * Each public load method returns quietly when ads are disabled, without calling onFeedFailed.
     */
    public void loadFeedAdA(Activity activity) {
        if (!AdConfig.enabled) return;
        loadFeedAd(activity, "YOUR_FEED_CODE_ID_A");
    }

    public void loadFeedAdB(Activity activity) {
        if (!AdConfig.enabled) return;
        loadFeedAd(activity, "YOUR_FEED_CODE_ID_B");
    }

    public void loadFeedAdC(Activity activity) {
        if (!AdConfig.enabled) return;
        loadFeedAd(activity, "YOUR_FEED_CODE_ID_C");
    }

    private void loadFeedAd(final Activity activity, final String feedAdId) {
        if (TextUtils.isEmpty(feedAdId)) {
            onFeedFailed();
            return;
        }

        // Each request creates a new SDK handle from the given activity instead of keeping one on
        // the loader.
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        if (adNative == null) {
            onFeedFailed();
            return;
        }

        // The accepted image size is the screen width by the pixel value that DensityUtils gives
        // for 300.
        AdSlot slot = new AdSlot.Builder().setCodeId(feedAdId)//广告ID
                .setImageAcceptedSize(DensityUtils.getScreenWidth(activity), DensityUtils.dp2px(activity, 300.0F)).setAdCount(1)//请求1条广告
                .build();
        adNative.loadFeedAd(slot, new FeedLoadCallback(this, activity, feedAdId));
    }

    /**
     * destroy keeps the reference, so getFeedAd still returns the destroyed ad afterwards.
     */
    public void destroy() {
        if (feedAd != null) {
            feedAd.destroy();
        }
    }

    public static String getTag() {
        return TAG;
    }

    public static TTFeedAd getFeedAd(FeedAdLoader loader) {
        return loader.feedAd;
    }

    public static TTFeedAd setFeedAd(FeedAdLoader loader, TTFeedAd feedAd) {
        loader.feedAd = feedAd;
        return feedAd;
    }

    public static void setupDislike(FeedAdLoader loader, Context context) {
        loader.bindDislikeCallback(context);
    }

    private void bindDislikeCallback(Context context) {
        // Needs a stored ad and a context that is an Activity, because the cast throws otherwise;
        // FeedLoadCallback passes its activity.
        if (feedAd == null) return;
        // getDislikeDialog is called twice, once to test for null and once to attach the callback.
        // Choosing a reason calls onDislikeSelected.
        if (feedAd.getDislikeDialog((Activity) context) != null) {
            feedAd.getDislikeDialog((Activity) context).setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    FeedAdLoader.this.onDislikeSelected();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }


    /**
     * These hooks are empty in this class; a subclass can override them to receive the rendered
     * view, clicks, failures and dislike choices.
     */
    public void onFeedRendered(View feedView) {
    }

    public void onFeedAdClick() {
    }

    public void onFeedFailed() {
    }

    public void onDislikeSelected() {
    }
}
