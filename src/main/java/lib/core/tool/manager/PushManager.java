/*
 * Singleton that starts the push SDK with the given context when init is called.
 */
package lib.core.tool.manager;

import android.content.Context;

import sdk.push.PushSdk;

/** Starts the push SDK. */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        PushSdk.init(context);
    }
}
