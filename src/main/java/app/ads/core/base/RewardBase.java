package app.ads.core.base;

import android.app.Activity;
import android.content.Context;

import app.ads.core.RewardCallback;

/** A rewarded-video loader: loads by slot id and shows once the video is ready. */
public abstract class RewardBase {
    protected final Context context;

    public RewardBase(Context context) {
        this.context = context;
    }

    public abstract void loadRewardAd(Activity activity, String rewardId, String userId, String reward, RewardCallback rewardCallback);

    public void onDestroy() {
    }

    public void onResume() {
    }
}
