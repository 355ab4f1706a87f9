/*
 * Runs on the UI thread after the ad's material is cached, and plays the stored rewarded video
 * unless the caller's callback reports that it was dismissed.
 */
package app.ads.reward;

import com.bytedance.sdk.openadsdk.TTAdConstant;

public class RewardShowTask implements Runnable {

    public final RewardLoadCallback rewardLoadCallback;

    public RewardShowTask(RewardLoadCallback rewardLoadCallback) {
        this.rewardLoadCallback = rewardLoadCallback;
    }

    @Override
    public void run() {
        // Playback needs a stored ad, the cached flag and no dismissal. The dismissal state is
        // read once, so both branches below see the same value.
        boolean dismissed = rewardLoadCallback.rewardCallback.isDismissed();
        if (RewardAdLoader.getRewardVideoAd(rewardLoadCallback.rewardAdLoader) != null && RewardAdLoader.isRewardCached(rewardLoadCallback.rewardAdLoader) && !dismissed) {
            //如果广告视频素材加载完毕，就播放该广告
            RewardAdLoader.getRewardVideoAd(rewardLoadCallback.rewardAdLoader).showRewardVideoAd(
                    rewardLoadCallback.activity,
                    TTAdConstant.RitScenes.CUSTOMIZE_SCENES,
                    "scenes_point_task");
        }

        // When dismissed, the stored ad is cleared instead of shown, so the loader no longer holds
        // it.
        if (dismissed) {
            RewardAdLoader.setRewardVideoAd(rewardLoadCallback.rewardAdLoader, null);
        }
    }
}
