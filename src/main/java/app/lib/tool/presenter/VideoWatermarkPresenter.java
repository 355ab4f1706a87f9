/*
 * Keeps the web page's address from the saved state, and from onStart2 until onDestroy has its
 * view registered with UserManager and VipManager. showAd loads a rewarded video and turns its
 * events into calls on the view; onDestroy frees that loader and undoes both registrations.
 */
package app.lib.tool.presenter;

import android.os.Bundle;

import app.ads.core.RewardCallback;
import app.ads.reward.RewardManager;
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
    private RewardManager rewardManager;

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        // savedState must not be null here; a missing "url" key leaves the address null.
        homeUrl = savedState.getString("url");
    }

    @Override
    public void onStart2() {
        super.onStart2();
        UserManager.getInstance().register(model);
        // The view must implement both listener types; these two registrations are undone in
        // onDestroy.
        VipManager.getInstance().addPayListener(model);
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    /** Shows a rewarded video for the page: it hears the reward by its type, then the close. */
    public void showAd(String type, String adId) {
        // Each call makes a new loader and replaces the field, so onDestroy destroys the one from
        // the latest call.
        rewardManager = new RewardManager(activity);
        rewardManager.loadRewardById(activity, adId, "", null, new RewardCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onError(int kind, int code, String message) {
                // A load error reaches the view as a close, without any reward.
                model.onAdClosed();
            }

            @Override
            public void onShow(int kind) {
            }

            @Override
            public void onVideoBarClick(int kind) {
            }

            @Override
            public void onClose(int kind) {
                model.onAdClosed();
            }

            @Override
            public void onVerify(int kind) {
                // The reward carries the type given to showAd, so the view knows which action it
                // unlocks.
                model.onRewardSuccess(type);
            }

            @Override
            public boolean isDismissed() {
                // The ad counts as dismissed once the activity is finishing.
                return activity.isFinishing();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rewardManager != null) rewardManager.destroy();
        UserManager.getInstance().unregister(model);
        VipManager.getInstance().removePayListener(model);
    }
}
