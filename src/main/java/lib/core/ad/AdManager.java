/*
 * Keeps a singleton list of app listeners. A click on the no-ad option makes each of them show its
 * active-ad popup.
 */
package lib.core.ad;

import java.util.ArrayList;
import java.util.List;

import lib.core.base.net.ConfigInfo;
import com.velretra.base.bean.WeatherBean;

/** Hands ad events that the app must answer to the app's listener. */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private final List<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void showActiveAdPopup();

        ConfigInfo getAdConfig(boolean current);

        WeatherBean getAccount();
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        // Adding a listener twice is ignored, so it is told once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void onNoAdClick() {
        // Loops over a copy, so a listener may register another mid-call without breaking the
        // loop.
        for (Listener listener : new ArrayList<>(listeners)) listener.showActiveAdPopup();
    }
}
