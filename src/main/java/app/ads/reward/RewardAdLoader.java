/*
 * Requests rewarded video ads from the ad SDK and keeps the loaded ad and a cached flag on the
 * loader. loadRewardAd checks its inputs, tells the caller the load started, builds a slot with an
 * optional user id and extra data, and hands a RewardLoadCallback to the SDK. That callback stores
 * the ad, marks it cached once its material is ready and posts a RewardShowTask that plays it. The
 * static accessors let these classes reach the private fields.
 */
package app.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

import app.ads.core.RewardCallback;
import app.ads.core.base.RewardBase;
import app.image.watermark.Logger;

public class RewardAdLoader extends RewardBase {

    public static final String TAG = "b";

    /**
     * Created in the constructor from the given context; a null handle makes every load fail at
     * once.
     */
    public TTAdNative adNative;

    private TTRewardVideoAd rewardVideoAd;
    //是否缓存了rewardVideoAd
    private boolean rewardCached;

    public RewardAdLoader(Context context) {
        super(context);
        initAdNative(context);
    }

    public static boolean isRewardCached(RewardAdLoader loader) {
        return loader.rewardCached;
    }

    public static boolean setRewardCached(RewardAdLoader loader, boolean rewardCached) {
        loader.rewardCached = rewardCached;
        return rewardCached;
    }

    public static TTRewardVideoAd getRewardVideoAd(RewardAdLoader loader) {
        return loader.rewardVideoAd;
    }

    public static TTRewardVideoAd setRewardVideoAd(RewardAdLoader loader, TTRewardVideoAd rewardVideoAd) {
        loader.rewardVideoAd = rewardVideoAd;
        return rewardVideoAd;
    }

    public void initAdNative(Context context) {
        adNative = TTAdSdk.getAdManager().createAdNative(context);
    }

    public void loadRewardAdSimple(Activity activity, String rewardId, String userId, RewardCallback rewardCallback) {
        loadRewardAd(activity, rewardId, userId, null, rewardCallback);
    }

    @Override
    public void loadRewardAd(Activity activity, String rewardId, String userId, String reward, RewardCallback rewardCallback) {
        // An empty id or a missing handle reports onError with code 0 and an empty message, and
        // skips onLoadStart. A null callback is handled on every path in this method.
        if (TextUtils.isEmpty(rewardId) || adNative == null) {
            if (rewardCallback != null) {
                rewardCallback.onError(1, 0, "");
            }
            return;
        }

        if (rewardCallback != null) {
            rewardCallback.onLoadStart();
        }

        Logger.error(TAG, "loadRewardAd", "id:", reward, rewardId, userId);
        AdSlot.Builder builder = new AdSlot.Builder()
                //激励视频广告位id
                .setCodeId(rewardId).setExpressViewAcceptedSize(500, 500)
                //设置横竖屏
                .setOrientation(1);

        // The user id is set only when it is non-empty. RewardManager passes an empty string for
        // its two plain loads, so they send none.
        if (!TextUtils.isEmpty(userId)) {
            builder.setUserID(userId);
        }

        // A non-empty reward string is attached as mediation extra data under the key
        // "gromoreExtra". loadRewardAdSimple passes null, so it never adds any.
        if (!TextUtils.isEmpty(reward)) {
            MediationAdSlot adSlot = new MediationAdSlot.Builder().setExtraObject(
                    "gromoreExtra", reward
            ).build();
            builder.setMediationAdSlot(adSlot);
        }

        AdSlot adSlot = builder.build();
        //加载广告
        adNative.loadRewardVideoAd(adSlot, new RewardLoadCallback(this, rewardCallback, rewardId, activity));
    }

    @Override
    public void onDestroy() {
        // onDestroy only drops the ad reference and leaves the cached flag unchanged.
        rewardVideoAd = null;
    }
}
