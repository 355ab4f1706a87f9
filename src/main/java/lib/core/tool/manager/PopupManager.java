package lib.core.tool.manager;

import android.app.Activity;

import com.velretra.tool.App;

import app.collage.CollageTimer;
import lib.core.tool.entity.TimeInfo;

/** The membership popups: the offer to remove ads; the time tick goes on to the screens that show it. */
public class PopupManager {
    private static final PopupManager INSTANCE = new PopupManager();

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    public void updateTimeInfo(TimeInfo timeInfo) {
        // Each time reading goes on to CollageTimer.
        CollageTimer.get().tick(timeInfo);
    }

    /** Ads go away with membership, so the offer is the VIP page. */
    public void showActivePopup(Activity activity) {
        // The activity is the context the VIP page opens from.
        App.openVipCentre(activity);
    }
}
