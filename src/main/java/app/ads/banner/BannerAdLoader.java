/*
 * Loads one express banner from the ad SDK into a BannerContainer and keeps the last loaded ad on
 * the loader. loadBannerAd builds a slot and hands a BannerLoadCallback to the SDK. That callback
 * stores the ad here, binds the dislike handler and starts rendering. BannerInteractionListener
 * later reads the stored ad and the load start time through the static accessors, to show the view
 * and report impressions. onDestroy releases the stored ad.
 */
package app.ads.banner;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import lib.core.ad.AdConfig;
import app.ads.core.BannerCallback;
import app.ads.core.BannerContainer;
import app.ads.core.base.BannerBase;
import app.image.watermark.Logger;

/**
 * banner广告
 */
public class BannerAdLoader extends BannerBase {

    private static final String TAG = "b";

    /**
     * Stays null when ads are disabled at construction, so every later loadBannerAd takes the hide
     * path.
     */
    private TTAdNative adNative;
    /**
     * BannerLoadCallback sets this just before render(), and the render listeners subtract it from
     * the current time to log how long rendering took.
     */
    private long loadStartTime;
    /**
     * Each successful load replaces this ad; the interaction listener reads it and onDestroy
     * releases it.
     */
    private TTNativeExpressAd expressAd;

    public BannerAdLoader(Activity activity) {
        super(activity);
        if (!AdConfig.enabled) return;
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * These static accessors let the callback classes in this package reach the private fields,
     * and each setter returns the value it stores.
     */
    public static TTNativeExpressAd getExpressAd(BannerAdLoader loader) {
        return loader.expressAd;
    }

    public static TTNativeExpressAd setExpressAd(BannerAdLoader loader, TTNativeExpressAd expressAd) {
        loader.expressAd = expressAd;
        return expressAd;
    }

    public static long getLoadStartTime(BannerAdLoader loader) {
        return loader.loadStartTime;
    }

    public static long setLoadStartTime(BannerAdLoader loader, long loadStartTime) {
        loader.loadStartTime = loadStartTime;
        return loadStartTime;
    }

    @Override
    public void loadBannerAd(Activity activity, String bannerId, BannerContainer bannerContainer, BannerCallback adCallback) {
        Logger.error(TAG, "loadBannerAd", "loadBannerAd TT");
        // A missing SDK handle, disabled ads or an empty id hides the container at once, without
        // calling the SDK.
        if (adNative == null || !AdConfig.enabled || TextUtils.isEmpty(bannerId)) {
            Logger.error(TAG, "loadBannerAd", "loadBannerAd bannerId is null");
            bannerContainer.hide(1);
            return;
        }

        AdSlot slot = new AdSlot.Builder().setCodeId(bannerId).setSupportDeepLink(true).setAdCount(1)
                //期望view的宽高
                .setExpressViewAcceptedSize(300, 150).build();
        // The loading state starts before the request. It ends in finishLoading on render success,
        // or in hide on a load error or render failure.
        bannerContainer.startLoading(1);
        adNative.loadBannerExpressAd(slot, new BannerLoadCallback(this, bannerContainer, bannerId, activity));
    }

    @Override
    public void onDestroy() {
        // Setting the field to null after destroy keeps a second onDestroy call from destroying
        // the same ad twice.
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }

    private void bindDislikeCallback(Activity activity, final BannerContainer bannerContainer, TTNativeExpressAd expressAd) {
        //dislike设置
        expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            // Any dislike choice hides the whole container; cancel and show need no action.
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                bannerContainer.hide(1);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
            }
        });
    }

    public static void bindDislike(BannerAdLoader loader, Activity activity, BannerContainer bannerContainer, TTNativeExpressAd ad) {
        loader.bindDislikeCallback(activity, bannerContainer, ad);
    }
}
