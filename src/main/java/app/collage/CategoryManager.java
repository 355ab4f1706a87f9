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

    private SharedPreferences preferences() {
        return BaseApplication.instance.getPreferences();
    }

    public int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }
}
