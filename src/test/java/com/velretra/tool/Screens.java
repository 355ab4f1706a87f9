package com.velretra.tool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import app.common.util.UserManager;
import app.net.api.HttpManager;
import backend.BackendServer;

/** Test helpers: the backend replacement for this test's App (signed out), waits on the main thread, started screens. */
final class Screens {
    static BackendServer backend() throws Exception {
        BackendServer server = BackendServer.start();
        App app = (App) RuntimeEnvironment.getApplication();
        app.getPreferences().edit().putString(HttpManager.BACKEND_URL, server.url()).commit();
        UserManager.getInstance().logout();
        return server;
    }

    /** Runs the main thread until the condition holds; replies come from other threads. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next screen that the activity started, created as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from) throws Exception {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Calls a method of a web page's JavaScript bridge, as the page would. */
    static Object js(Object bridge, String name, Object... args) throws Exception {
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
