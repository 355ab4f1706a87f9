package app.collage;

import app.core.tool.bean.PreviewSize;
import app.core.tool.bean.WaterMarkSetting;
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

    // Camera settings that the setting screens store (CategoryManager.getSetting)

    public PreviewSize getPreviewSize() {
        return CategoryManager.getInstance().getSetting().resolution;
    }

    public int getSizeType() {
        return CategoryManager.getInstance().getSetting().sizeType;
    }

    public boolean isWatermarkBarShown() {
        return CategoryManager.getInstance().getSetting().showWatermark;
    }

    public void setWatermarkBarShown(boolean shown) {
        WaterMarkSetting setting = CategoryManager.getInstance().getSetting();
        setting.showWatermark = shown;
        CategoryManager.getInstance().saveSetting(setting);
    }

    public boolean isLogoEnabled() {
        return !CategoryManager.getInstance().getSetting().hideLogo;
    }
}
