package lib.core.tool.manager;

import android.app.Activity;

import com.velretra.tool.App;

import lib.core.tool.entity.TimeInfo;

/** The membership popups: the offer to remove ads, shown at once, so the time handed in is not kept. */
public class PopupManager {
    private static final PopupManager INSTANCE = new PopupManager();

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    public void updateTimeInfo(TimeInfo timeInfo) {
    }

    /** Ads go away with membership, so the offer is the VIP page. */
    public void showActivePopup(Activity activity) {
        App.openVipCentre(activity);
    }
}
