/*
 * Passes the render and interaction events of a loaded express banner to the BannerContainer that
 * requested it. It reaches that container, the banner id and the loader through the
 * BannerLoadCallback it was created for. It reads the ad and the load start time from the loader,
 * so it acts on whatever ad the loader holds when an event arrives.
 */
package app.ads.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import lib.core.ad.AdReporter;
import app.image.watermark.Logger;

public class BannerInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {

    public final BannerLoadCallback bannerLoadCallback;

    public BannerInteractionListener(BannerLoadCallback bannerLoadCallback) {
        this.bannerLoadCallback = bannerLoadCallback;
    }

    @Override
    public void onAdClicked(View view, int type) {
        Logger.error(BannerAdLoader.getTag(), "loadBannerAd", "onAdClicked " + type);
        // Only the click path checks the container for null; the other events use it directly.
        if (bannerLoadCallback.bannerContainer != null) {
            bannerLoadCallback.bannerContainer.onClicked(1);
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        Logger.error(BannerAdLoader.getTag(), "loadBannerAd", "onAdShow " + type);
        bannerLoadCallback.bannerContainer.onShown(1);

        // The impression report takes the eCPM from the stored ad's mediation manager. With no
        // stored ad, only the container is told.
        if (BannerAdLoader.getExpressAd(bannerLoadCallback.bannerAdLoader) != null) {
            AdReporter.getInstance().reportAdShow(
                    "banner", bannerLoadCallback.bannerId, BannerAdLoader.getExpressAd(bannerLoadCallback.bannerAdLoader).getMediationManager().getShowEcpm().getEcpm());
        }
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        // Elapsed time is now minus the start set before render(). A start of 1000 and a failure
        // at 1240 logs "render fail:240".
        Logger.error(BannerAdLoader.getTag(), "loadBannerAd", "render fail:" + (System.currentTimeMillis() - BannerAdLoader.getLoadStartTime(bannerLoadCallback.bannerAdLoader)));
        bannerLoadCallback.bannerContainer.hide(1);
        bannerLoadCallback.bannerContainer.showError(1, code, msg);
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        Logger.error(BannerAdLoader.getTag(), "loadBannerAd", "render suc:" + (System.currentTimeMillis() - BannerAdLoader.getLoadStartTime(bannerLoadCallback.bannerAdLoader)));
        if (BannerAdLoader.getExpressAd(bannerLoadCallback.bannerAdLoader) != null) {
            bannerLoadCallback.bannerContainer.showView(1, BannerAdLoader.getExpressAd(bannerLoadCallback.bannerAdLoader).getExpressAdView());
        }
        // finishLoading runs even when no ad is stored, so the container leaves its loading state
        // either way.
        bannerLoadCallback.bannerContainer.finishLoading(1);
    }
}
