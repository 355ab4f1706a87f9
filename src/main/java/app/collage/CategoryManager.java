package app.collage;

import android.content.SharedPreferences;

import com.velretra.base.app.BaseApplication;

/**
 * The app's store of settings and backend data, kept in BaseApplication's preferences.
 */
public class CategoryManager {

    private static final CategoryManager INSTANCE = new CategoryManager();

    public static CategoryManager getInstance() {
        return INSTANCE;
    }

    private final Config config = new Config();

    public Config getConfig() {
        return config;
    }

    private SharedPreferences preferences() {
        return BaseApplication.instance.getPreferences();
    }

    public int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    /**
     * Working settings of the editors.
     */
    public static class Config {
        /** Folder under DCIM that edited images are saved in. */
        public String saveDir = "Camera";
        /** Whether a collage gets the corner badge. */
        public boolean withBackground = true;
        /** Template a new collage starts with; null means the first bundled one. */
        public CollageTemplate defaultTemplate;
    }
}
