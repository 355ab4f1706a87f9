package lib.core.base.net;

/** The ad settings in the backend's config. */
public class ConfigInfo {
    /**
     * True unless set otherwise, so a fresh object shows ads.
     */
    public boolean showAd = true;

    public boolean isShowAd() {
        return showAd;
    }
}
