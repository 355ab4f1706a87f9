package app.lib.tool.presenter;

import android.os.Bundle;

import app.base.presenter.TitlePresenter;
import app.common.util.UserManager;
import app.lib.tool.manager.VipManager;
import app.watermark.view.WatermarkPaymentView;

/**
 * The web page's presenter: the page's address, and the sign-in and payment results the page
 * hears while it is open.
 */
public class VideoWatermarkPresenter extends TitlePresenter<WatermarkPaymentView> {
    private String homeUrl;

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        homeUrl = savedState.getString("url");
    }

    @Override
    public void onStart2() {
        super.onStart2();
        UserManager.getInstance().register(model);
        VipManager.getInstance().addPayListener(model);
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    /** The rewarded ad comes with the ads part of the app; until then the page hears the ad closed. */
    public void showAd(String type, String adId) {
        model.onAdClosed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().unregister(model);
        VipManager.getInstance().removePayListener(model);
    }
}
