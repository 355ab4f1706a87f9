/*
 * Handles the SDK's feed load result for a FeedAdLoader. Errors and empty lists call onFeedFailed.
 * For a loaded list, the first ad is stored and its dislike dialog bound, and it is rendered with
 * a FeedRenderListener when the mediation manager reports an express ad.
 */
package app.ads.feed;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import app.image.watermark.Logger;

import java.util.List;

public class FeedLoadCallback implements TTAdNative.FeedAdListener {

    public final Activity activity;
    public final FeedAdLoader feedAdLoader;
    public final String adId;

    public FeedLoadCallback(FeedAdLoader feedAdLoader, Activity activity, String adId) {
        this.feedAdLoader = feedAdLoader;
        this.activity = activity;
        this.adId = adId;
    }

    @Override
    public void onError(int code, String message) {
        Logger.error(FeedAdLoader.getTag(), "reqError", code, message);
        feedAdLoader.onFeedFailed();
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> list) {
        Logger.error(FeedAdLoader.getTag(), "reqSuccess", list);
        if (list == null || list.isEmpty()) {
            feedAdLoader.onFeedFailed();
            return;
        }
        FeedAdLoader.setFeedAd(feedAdLoader, list.get(0));
        // Dislike binding must follow setFeedAd, because bindDislikeCallback reads the stored ad
        // and returns early when it is null.
        FeedAdLoader.setupDislike(feedAdLoader, activity);

        MediationNativeManager mediationManager = FeedAdLoader.getFeedAd(feedAdLoader).getMediationManager();
        // Non-express ads, and ads with a null mediation manager, stop here with the ad stored but
        // not rendered, so no hook is called.
        if (mediationManager != null && mediationManager.isExpress()) {
            FeedAdLoader.getFeedAd(feedAdLoader).setExpressRenderListener(new FeedRenderListener(this));
            //调用render方法进行绘制渲染
            FeedAdLoader.getFeedAd(feedAdLoader).render();
        }
    }
}
