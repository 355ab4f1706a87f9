/*
 * Double-checked singleton that holds the current screen ad; showAd builds a new PangleScreenAd on
 * every call through init and forwards the show request, so destroy and stop reach only the most
 * recently created ad.
 */
package ad.screen;

import android.app.Activity;
import android.content.Context;

import lib.core.ad.AdCallback;
import ad.base.AdScreen;

public class AdScreenManager {
    private static final String TAG = "AdScreenHelper";
    private static volatile AdScreenManager instance;

    public AdScreen screenAd;

    public static AdScreenManager getInstance() {
        if (instance == null) {
            synchronized (AdScreenManager.class) {
                if (instance == null) {
                    instance = new AdScreenManager();
                }
            }
        }
        return instance;
    }

    // 私有构造函数，防止外部实例化
    private AdScreenManager() {
    }


    public PangleScreenAd createAdScreen(Context context) {
        return new PangleScreenAd(context);
    }

    public void init(Context context) {
        screenAd = createAdScreen(context);
    }

    public void showAd(Activity activity, boolean showCloseBtn, AdCallback onScreenAdCallback) {
        // init replaces screenAd without destroying the previous one. The error callback, with
        // type 1, code -1 and an empty message, runs only if createAdScreen returns null.
        init(activity);
        if (screenAd != null) {
            this.screenAd.show(activity, showCloseBtn, onScreenAdCallback);
        } else if (onScreenAdCallback != null){
            onScreenAdCallback.onAdError(1, -1, "");
        }
    }

    public void destroy() {
        if (screenAd != null) {
            screenAd.onDestroy();
        }
    }

    public void stop() {
        if (screenAd != null) {
            screenAd.stop();
        }
    }
}
