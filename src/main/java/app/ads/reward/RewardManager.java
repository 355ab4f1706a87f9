/*
 * Owns one RewardAdLoader, created at construction, and maps three fixed code ids to load calls
 * that all pass through loadRewardById. destroy and resume are forwarded to the loader.
 */
package app.ads.reward;

import android.app.Activity;
import android.content.Context;

import app.ads.core.RewardCallback;
import app.ads.core.base.RewardBase;

public class RewardManager {

    public RewardBase rewardAd;

    public RewardManager(Context context) {
        rewardAd = new RewardAdLoader(context);
    }

    public void destroy() {
        if (rewardAd != null) {
            rewardAd.onDestroy();
        }
    }

    /**
     * The two plain loads send an empty user id and no extra data, so RewardAdLoader adds neither
     * to the slot.
     */
    public void loadRewardAdAlt(Activity activity, RewardCallback callback) {
        loadRewardById(activity, "YOUR_REWARD_CODE_ID_C", "", null, callback);
    }

    public void loadRewardAd(Activity activity, RewardCallback callback) {
        loadRewardById(activity, "YOUR_REWARD_CODE_ID_A", "", null, callback);
    }

    public void loadRewardAdWithUser(Activity activity, String userId, String reward, RewardCallback callback) {
        loadRewardById(activity, "YOUR_REWARD_CODE_ID_B", userId, reward, callback);
    }

    // 按照提供的id来加载
    public void loadRewardById(Activity activity, String id, String userId, String reward, RewardCallback callback) {
        // The constructor sets rewardAd, so the else branch runs only if this public field has
        // been set to null. It then reports code -1 with an empty message.
        if (rewardAd != null) {
            rewardAd.loadRewardAd(activity, id, userId, reward, callback);
        } else {
            callback.onError(1, -1, "");
        }
    }

    public void resume() {
        if (rewardAd != null) {
            rewardAd.onResume();
        }
    }
}
