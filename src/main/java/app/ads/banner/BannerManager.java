/*
 * Holds at most one banner loader, which createBannerAd makes; destroy and resume do nothing until
 * that has been called. The constructor does not keep its Context.
 */
package app.ads.banner;

import android.app.Activity;
import android.content.Context;

import app.ads.core.base.BannerBase;

public class BannerManager {

    private BannerBase bannerAd;

    public BannerManager(Context context) {}

    public void destroy() {
        if (bannerAd != null) {
            bannerAd.onDestroy();
        }
    }

    public void createBannerAd(Activity activity) {
        bannerAd = new BannerAdLoader(activity);
    }

    public void resume() {
        if (bannerAd != null) {
            bannerAd.onResume();
        }
    }
}
