/*
 * Passes the playback events of a loaded rewarded video to the caller's RewardCallback and reports
 * impressions. It finds the callback through the RewardLoadCallback it was created for. Show, bar
 * click and close go to the callback, and a verified reward goes to onVerify. Completion, video
 * error and skip are only logged, and onRewardArrived does nothing.
 */
package app.ads.reward;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import lib.core.ad.AdReporter;
import app.image.watermark.Logger;

public class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

    public final RewardLoadCallback rewardLoadCallback;

    public RewardInteractionListener(RewardLoadCallback rewardLoadCallback) {
        this.rewardLoadCallback = rewardLoadCallback;
    }

    /**
     * This callback does nothing; rewards reach the caller only through onRewardVerify.
     */
    @Override
    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
    }

    @Override
    public void onAdShow() {
        Logger.error(RewardAdLoader.TAG, "onAdShow");
        // Each use of the callback is guarded, because the caller may pass a null RewardCallback.
        if (rewardLoadCallback.rewardCallback != null) {
            rewardLoadCallback.rewardCallback.onShow(1);
        }

        // The impression report takes the eCPM from the stored ad's mediation manager and is
        // skipped if the ad reference is already cleared.
        if (RewardAdLoader.getRewardVideoAd(rewardLoadCallback.rewardAdLoader) != null) {
            AdReporter.getInstance().reportAdShow(
                    "reward", rewardLoadCallback.adId, RewardAdLoader.getRewardVideoAd(rewardLoadCallback.rewardAdLoader).getMediationManager().getShowEcpm().getEcpm());
        }
    }

    @Override
    public void onAdVideoBarClick() {
        Logger.error(RewardAdLoader.TAG, "onAdVideoBarClick");
        if (rewardLoadCallback.rewardCallback != null) {
            rewardLoadCallback.rewardCallback.onVideoBarClick(1);
        }
    }

    @Override
    public void onAdClose() {
        // Close is passed on to the caller, but the stored ad and the cached flag stay as they
        // are.
        Logger.error(RewardAdLoader.TAG, "onAdClose");
        if (rewardLoadCallback.rewardCallback != null) {
            rewardLoadCallback.rewardCallback.onClose(1);
        }
    }

    //视频播放完成回调
    @Override
    public void onVideoComplete() {
        Logger.error(RewardAdLoader.TAG, "onVideoComplete");
    }

    @Override
    public void onVideoError() {
        Logger.error(RewardAdLoader.TAG, "onVideoError");
    }

    //奖励验证回调
    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        // onVerify fires only when rewardVerify is true. errorCode and errorMsg are not
        // passed on.
        Logger.error(RewardAdLoader.TAG, "onRewardVerify", "verify:" + rewardVerify, "code:" + rewardAmount, "msg:" + rewardName);
        if (rewardVerify && rewardLoadCallback.rewardCallback != null) {
            rewardLoadCallback.rewardCallback.onVerify(1);
        }
    }

    @Override
    public void onSkippedVideo() {
        Logger.error(RewardAdLoader.TAG, "onSkippedVideo");
    }
}
