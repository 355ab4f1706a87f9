/*
 * Receives the rewarded video load result for a RewardAdLoader. An error goes to the caller. A
 * loaded ad is stored with a RewardInteractionListener attached. Once its material is cached, a
 * RewardShowTask is posted to the UI thread to play it.
 */
package app.ads.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import app.ads.core.RewardCallback;
import app.image.watermark.Logger;

public class RewardLoadCallback implements TTAdNative.RewardVideoAdListener {

    public final Activity activity;
    public final String adId;
    public final RewardAdLoader rewardAdLoader;
    public final RewardCallback rewardCallback;

    public RewardLoadCallback(RewardAdLoader rewardAdLoader, RewardCallback rewardCallback, String adId, Activity activity) {
        this.rewardAdLoader = rewardAdLoader;
        this.rewardCallback = rewardCallback;
        this.adId = adId;
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message) {
        Logger.error(RewardAdLoader.TAG, "onError", "errCode:" + code, "errorMsg:" + message);
        if (rewardCallback != null) {
            rewardCallback.onError(1, code, message);
        }
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        Logger.error(RewardAdLoader.TAG, "onRewardVideoAdLoad");
        // The cached flag is reset before the new ad is stored, so the new ad is not played until
        // its own cache callback sets the flag again.
        RewardAdLoader.setRewardCached(rewardAdLoader, false);
        RewardAdLoader.setRewardVideoAd(rewardAdLoader, ad);
        RewardAdLoader.getRewardVideoAd(rewardAdLoader).setRewardAdInteractionListener(new RewardInteractionListener(this));
    }

    /**
     * Only the no-argument cache callback starts playback; this overload does nothing.
     */
    @Override
    public void onRewardVideoCached(TTRewardVideoAd TTRewardVideoAd) {
    }

    //视频广告素材全部加载完毕
    @Override
    public void onRewardVideoCached() {
        Logger.error(RewardAdLoader.TAG, "onRewardVideoCached");
        RewardAdLoader.setRewardCached(rewardAdLoader, true);
        // Showing is posted to the UI thread of the requesting activity, and the ad plays only if
        // the task's checks pass when it runs.
        activity.runOnUiThread(new RewardShowTask(this));
    }
}
