package app.ads.core.base;

import android.app.Activity;

import app.ads.core.BannerCallback;
import app.ads.core.BannerContainer;

/** A banner loader: loads by slot id into a container. */
public abstract class BannerBase {
    protected final Activity activity;

    public BannerBase(Activity activity) {
        this.activity = activity;
    }

    public abstract void loadBannerAd(Activity activity, String bannerId, BannerContainer bannerContainer, BannerCallback adCallback);

    public void onDestroy() {
    }

    public void onResume() {
    }
}
