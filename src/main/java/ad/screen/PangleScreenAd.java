/*
 * Loads and shows a Pangle full-screen video ad through TTAdSdk. show passes a fixed code id and
 * scene to loadAd, which checks the config, the loader and the activity, then requests one ad.
 * Once the video is cached, the interaction listener is set and the ad is shown. On show, the
 * listener reports the event, adds the overlay and optional close button to the then-current
 * activity, and reports eCPM; on close it removes them through closeAd. overlayActivity records
 * where those views went, so removal targets the same activity.
 */
package ad.screen;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import lib.core.ad.ActivityTracker;
import lib.core.ad.AdCallback;
import lib.core.ad.AdConfig;
import lib.core.ad.AdReporter;
import ad.base.AdScreen;
import app.image.watermark.Logger;

public class PangleScreenAd extends AdScreen {
    private static final String TAG = "d";

    public static String getTag() {
        return TAG;
    }

    /**
     * Stays null when ads are disabled at construction, which makes loadAd return early.
     */
    private TTAdNative adNative;
    private TTFullScreenVideoAd fullScreenAd;
    private Activity overlayActivity;

    public PangleScreenAd(Context context) {
        super(context);
        this.initAdNative(context);
    }

    @Override
    public void show(Activity activity, boolean showCloseBtn, final AdCallback onScreenAdCallback) {
        this.loadAd(activity, "YOUR_AD_CODE_ID", "scenes_download", showCloseBtn, onScreenAdCallback);
    }

    public void initAdNative(Context context) {
        // The config is checked here and again in loadAd, so ads disabled at construction stay off
        // even if the flag changes later, because adNative is never created.
        if (!AdConfig.enabled) {
            return;
        }
        adNative = TTAdSdk.getAdManager().createAdNative(context);
    }

    @Override
    public void onDestroy() {
        // Only the reference is cleared; the SDK object is not otherwise released.
        if (fullScreenAd != null) {
            fullScreenAd = null;
        }
    }

    @Override
    public void stop() {

    }

    /**
     * The overlay and close button attach to whatever activity is current when the ad shows, which
     * is normally the ad's own activity rather than the caller's; closeAd removes them from there.
     */
    private void showOverlay(final Activity parentActivity, boolean showClose) {
        // The current activity is stored before the views are added, so closeAd can later remove
        // them from this activity.
        Activity activity = overlayActivity = ActivityTracker.getInstance().getCurrentActivity();
        NoAdOverlay.getInstance().addOverlay(activity, new Runnable() {
            @Override
            public void run() {
                logActivityName(parentActivity);
            }
        });
        if (showClose) {
            // 显示关闭按钮
            ActivityCloseHelper.getInstance().addCloseButton(activity);
        }
    }

    private void setAdListener(final Activity activity, final String adId, final boolean showCloseBtn,
        final TTFullScreenVideoAd videoAd, final AdCallback callback) {
        videoAd.setFullScreenVideoAdInteractionListener(
            new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    // Order on show: notify the caller, place the overlays, then report the show
                    // with the mediation layer's show eCPM.
                    Logger.error(getTag(), "onAdShow");
                    if (callback != null) {
                        callback.onAdShow(1);
                    }
                    showOverlay(activity, showCloseBtn);
                    if (videoAd != null) {
                        AdReporter.getInstance().reportAdShow("screen", adId, videoAd.getMediationManager().getShowEcpm().getEcpm());
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    Logger.error(getTag(), "onAdClicked");
                    if (callback != null) {
                        callback.onAdClick(1);
                    }
                }

                @Override
                public void onAdClose() {
                    Logger.error(getTag(), "onAdDismiss");
                    // Overlays are removed before onAdClose reaches the caller, so the caller sees
                    // them already gone.
                    closeAd(activity);
                    if (callback != null) {
                        callback.onAdClose(1);
                    }
                }

                @Override
                public void onVideoComplete() {
                }

                @Override
                public void onSkippedVideo() {
                }
            });
    }

    private void loadAd(Activity activity, String codeId, String scenes, boolean showCloseBtn, AdCallback onScreenAdCallback) {
        if (!AdConfig.enabled) {
            return;
        }
        // In these cases, and when disabled above, no callback is ever invoked.
        if (adNative == null || activity.isFinishing() || TextUtils.isEmpty(codeId))
            return;
        // Requests exactly one ad with the plain LOAD type.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setAdCount(1).setAdLoadType(TTAdLoadType.LOAD).build();
        requestAd(activity, codeId, showCloseBtn, adSlot, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, scenes, onScreenAdCallback);
    }

    private void requestAd(final Activity activity, final String codeId, final boolean showCloseBtn, AdSlot adSlot,
        final TTAdConstant.RitScenes ritScenes, final String scenes, final AdCallback callback) {
        // Only the cached callback that carries the ad shows it, so display waits until the video
        // is cached; load errors are forwarded with ad type 1.
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int errCode, String errorMsg) {
                Logger.error(getTag(), "onError", "errCode:" + errCode, "errorMsg:" + errorMsg);
                if (callback != null) {
                    callback.onAdError(1, errCode, errorMsg);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // Kept in the field so onDestroy can drop it. The listener is set before
                // showFullScreenVideoAd so onAdShow is not missed.
                fullScreenAd = ttFullScreenVideoAd;
                if (fullScreenAd != null) {
                    setAdListener(activity, codeId, showCloseBtn, fullScreenAd, callback);
                    fullScreenAd.showFullScreenVideoAd(activity, ritScenes, scenes);
                }
            }
        });
    }

    private void closeAd(final Activity activity) {
        // Falls back to the loading activity when no overlay activity was recorded.
        Activity target = overlayActivity != null ? overlayActivity : activity;
        NoAdOverlay.getInstance().removeOverlay(target);
        ActivityCloseHelper.getInstance().removeCloseButton(target);
    }
    private void logActivityName(Activity activity) {
        String className = activity.getClass().getName();
    }
}
