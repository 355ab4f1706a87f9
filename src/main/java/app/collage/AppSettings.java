package app.collage;

import lib.core.base.net.ConfigInfo;

/**
 * The app's camera and watermark settings and the state shared between its screens.
 */
public class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public static AppSettings get() {
        return INSTANCE;
    }

    /** The ad settings from the backend's config. */
    public ConfigInfo getConfig(boolean current) {
        return CategoryManager.getInstance().getAdSettings();
    }

    /** Starts a location request; the location part of the app fills it in. */
    public void requestLocation() {
    }
}
