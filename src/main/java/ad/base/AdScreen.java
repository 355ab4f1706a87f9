package ad.base;

import android.app.Activity;
import android.content.Context;

import lib.core.ad.AdCallback;

/** A full-screen ad: shown over an activity, told when to stop and when it is done with. */
public abstract class AdScreen {
    protected final Context context;

    public AdScreen(Context context) {
        this.context = context;
    }

    public abstract void show(Activity activity, boolean showCloseBtn, AdCallback callback);

    public abstract void onDestroy();

    public abstract void stop();
}
