/*
 * Base class for SharedPreferences access. A subclass supplies the Context and the file name. The
 * private-mode preferences object is fetched on first use and reused for every later read, edit
 * and write.
 */
package app.image.watermark;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference storage layer
 */
public abstract class PreferenceStore {



    private SharedPreferences preferences;

    public abstract Context getContext();

    public abstract String getPreferencesName();

    public SharedPreferences getPreferences() {
        // Lazy and unsynchronized; getContext and getPreferencesName are read only on the first
        // call, so later changes to them have no effect.
        if (this.preferences == null) {
            this.preferences =  getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        }
        return this.preferences;
    }

    public SharedPreferences.Editor edit() {
        return getPreferences().edit();
    }


    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    /**
     * commit writes to disk before returning; apply, used by the Async methods and putString,
     * updates memory at once and writes in the background.
     */
    public void putIntSync(String key, int val) {
        edit().putInt(key, val).commit();
    }

    public void putIntAsync(String key, int val) {
        edit().putInt(key, val).apply();
    }

    public void putString(String key, String val) {
        edit().putString(key,val).apply();
    }

    public void clearAsync() {
        edit().clear().apply();
    }

    public void clearSync() {
        edit().clear().commit();
    }

    public void removeSync(String key) {
        edit().remove(key).commit();
    }


}
