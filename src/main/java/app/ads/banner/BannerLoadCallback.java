/*
 * Receives the SDK's banner load result and stores the first ad on the BannerAdLoader. It attaches
 * that ad's interaction and dislike listeners and starts rendering. Its fields give
 * BannerInteractionListener the container, id and activity of the request.
 */
package app.ads.banner;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import app.ads.core.BannerContainer;

import java.util.List;

public class BannerLoadCallback implements TTAdNative.NativeExpressAdListener {

    public final BannerContainer bannerContainer;
    public final String bannerId;
    public final Activity activity;
    public final BannerAdLoader bannerAdLoader;

    public BannerLoadCallback(BannerAdLoader bannerAdLoader, BannerContainer bannerContainer, String bannerId, Activity activity) {
        this.bannerAdLoader = bannerAdLoader;
        this.bannerContainer = bannerContainer;
        this.bannerId = bannerId;
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message) {
        // A load error only hides the container; the code and message are not passed on.
        bannerContainer.hide(1);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // A null or empty list returns without hiding or finishing the container. Only the first
        // ad is used, matching the ad count of one set on the slot.
        if (ads == null || ads.size() == 0) {
            return;
        }

        BannerAdLoader.setExpressAd(bannerAdLoader, ads.get(0));
        BannerAdLoader.getExpressAd(bannerAdLoader).setExpressInteractionListener(new BannerInteractionListener(this));

        BannerAdLoader.bindDislike(bannerAdLoader, activity, bannerContainer, BannerAdLoader.getExpressAd(bannerAdLoader));

        // The start time is taken after the listeners are bound and right before render(), so the
        // logged times cover rendering only.
        BannerAdLoader.setLoadStartTime(bannerAdLoader, System.currentTimeMillis());

        //调用render方法进行绘制渲染
        BannerAdLoader.getExpressAd(bannerAdLoader).render();
    }
}
