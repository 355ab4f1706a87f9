/*
 * Records the most recently resumed activity and shares it through one singleton. It receives
 * events only once registered as the application's lifecycle callbacks. Pausing or stopping does
 * not clear it, so the value can be a paused screen. Every callback other than resume and destroy
 * does nothing.
 */
package lib.core.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Keeps the activity in front, so ad overlays and popups know where to show. */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    private Activity currentActivity;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The identity check keeps a late destroy of an older activity from clearing a newer one
        // that has already resumed.
        if (currentActivity == activity) currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
