/*
 * Turns the render and display events of an express feed ad into FeedAdLoader hook calls and
 * impression reports. It reaches the loader and the ad id through the FeedLoadCallback that
 * created it.
 */
package app.ads.feed;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;

import lib.core.ad.AdConfig;
import lib.core.ad.AdReporter;
import app.image.watermark.Logger;

public class FeedRenderListener implements MediationExpressRenderListener {

    public final FeedLoadCallback feedLoadCallback;

    public FeedRenderListener(FeedLoadCallback feedLoadCallback) {
        this.feedLoadCallback = feedLoadCallback;
    }

    @Override
    public void onAdClick() {
        feedLoadCallback.feedAdLoader.onFeedAdClick();
    }

    @Override
    public void onAdShow() {
        // The impression report takes the eCPM from the stored ad's mediation manager and is
        // skipped when no ad is stored.
        if (FeedAdLoader.getFeedAd(feedLoadCallback.feedAdLoader) != null) {
            AdReporter.getInstance().reportAdShow(
                    "feed", feedLoadCallback.adId, FeedAdLoader.getFeedAd(feedLoadCallback.feedAdLoader).getMediationManager().getShowEcpm().getEcpm());
        }
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        Logger.error(FeedAdLoader.getTag(), "onRenderFail", msg, code);
        feedLoadCallback.feedAdLoader.onFeedFailed();
    }

    @Override
    public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
        // The view comes from the ad stored on the loader, not from the view argument.
        // AdConfig.prepareView runs on it before onFeedRendered receives it.
        View feedView = FeedAdLoader.getFeedAd(feedLoadCallback.feedAdLoader).getAdView();
        AdConfig.prepareView(feedView);
        feedLoadCallback.feedAdLoader.onFeedRendered(feedView);
    }
}
