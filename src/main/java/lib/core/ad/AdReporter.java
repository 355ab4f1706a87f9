/*
 * Fans each ad impression out to every registered report listener as ad type, ad id and eCPM
 * strings, through one singleton.
 */
package lib.core.ad;

import java.util.ArrayList;
import java.util.List;

/** Passes each ad impression with its eCPM on to the listeners that report it. */
public class AdReporter {
    private static final AdReporter INSTANCE = new AdReporter();
    private final List<ReportListener> listeners = new ArrayList<>();

    public interface ReportListener {
        void onShowEcpm(String adType, String adId, String ecpm);
    }

    public static AdReporter getInstance() {
        return INSTANCE;
    }

    public void addListener(ReportListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void reportAdShow(String adType, String adId, String ecpm) {
        // Loops over a copy, so listeners added during a report hear only later ones.
        for (ReportListener listener : new ArrayList<>(listeners)) listener.onShowEcpm(adType, adId, ecpm);
    }
}
