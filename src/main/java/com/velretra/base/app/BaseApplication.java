package com.velretra.base.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.velretra.base.bean.WeatherBean;

import app.image.watermark.BannerManager;

/**
 * Base of the app's Application: the process-wide instance, its preferences and main-thread posts.
 */
public class BaseApplication extends Application {

    public static BaseApplication instance;
    /** The same instance, under the name some callers use. */
    public static Context appContext;
    /**
     * Lets callers read the weather as BaseApplication.Companion.getWeatherBean().
     */
    public static final Companion Companion = new Companion();

    private WeatherBean weatherBean;

    @Override
    public void onCreate() {
        // Set before super.onCreate, so code run from there already finds the instance.
        instance = this;
        appContext = this;
        super.onCreate();
    }

    /** The app's own preferences; the backend address is stored here under "backend_url". */
    public SharedPreferences getPreferences() {
        return getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public void postDelayed(Runnable task, long delay) {
        BannerManager.postDelayed(task, delay);
    }

    public void runOnUiThread(Runnable task) {
        BannerManager.runOnUiThread(task);
    }

    /** A valid server time starts the periodic time tick, an invalid one stops it. */
    public void setTimeValid(boolean valid) {
        // toggleTimer takes "stop", hence the negation: valid gives stop false.
        toggleTimer(!valid);
    }

    public void setWeatherBean(WeatherBean weatherBean) {
        this.weatherBean = weatherBean;
    }

    /**
     * Empty here, as is toggleTimer; subclasses fill them in.
     */
    public void initSdks() {
    }

    public void toggleTimer(boolean stop) {
    }

    public static final class Companion {
        public WeatherBean getWeatherBean() {
            // Null before onCreate and until weather has been set.
            return instance == null ? null : instance.weatherBean;
        }
    }
}
