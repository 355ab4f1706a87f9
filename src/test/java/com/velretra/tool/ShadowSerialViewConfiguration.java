package com.velretra.tool;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.view.ViewConfiguration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * ViewConfiguration with its cache filled and cleared one thread at a time: the app builds
 * watermark views on background threads, and two threads filling the cache at once after a test's
 * reset break it for every later test.
 */
@Implements(ViewConfiguration.class)
public class ShadowSerialViewConfiguration extends ShadowViewConfiguration {

    /**
     * Static synchronized, so it shares one class lock with reset and no fill can overlap another
     * fill or a clear.
     */
    @Implementation
    protected static synchronized ViewConfiguration get(Context context) {
        return reflector(ViewConfigurationReflector.class).get(context);
    }

    @Resetter
    public static synchronized void reset() {
        ShadowViewConfiguration.reset();
    }

    /**
     * The Direct reflector calls the real ViewConfiguration.get, not this shadow's get, so the
     * call cannot recurse into itself.
     */
    @ForType(ViewConfiguration.class)
    interface ViewConfigurationReflector {
        @Static
        @Direct
        ViewConfiguration get(Context context);
    }
}
