package com.velretra.tool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import com.velretra.tool.bean.album.PhotoBean;

import app.common.util.UserManager;
import app.core.tool.presenter.LoginPresenter;
import app.net.api.HttpManager;
import app.request.SmsCodeRequest;
import backend.AppEndpoints;
import backend.BackendServer;

/** Test helpers: the backend replacement for this test's App (signed out), waits on the main thread, started screens. */
final class Screens {
    static BackendServer backend() throws Exception {
        // Each test gets its own server. BACKEND_URL is committed synchronously so the next
        // request uses it.
        BackendServer server = BackendServer.start();
        App app = (App) RuntimeEnvironment.getApplication();
        app.getPreferences().edit().putString(HttpManager.BACKEND_URL, server.url()).commit();
        // Logging out makes every test start signed out, whatever ran before.
        UserManager.getInstance().logout();
        return server;
    }

    /** Signs in by SMS code through the login screen's presenter (which closes its own screen). */
    static void signIn() throws InterruptedException {
        new SmsCodeRequest("13800000000").execute();
        // Waits until the backend has recorded a code for the number, then logs in with that code.
        until(() -> AppEndpoints.current.sentCodes.containsKey("13800000000"));
        LoginPresenter presenter = new LoginPresenter();
        // The presenter needs an activity to work with, and it closes that activity itself.
        presenter.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        presenter.login("13800000000", AppEndpoints.current.sentCodes.get("13800000000"));
        until(() -> UserManager.getInstance().isLogin());
    }

    /** A plain JPEG photo of the colour, 300 x 400. */
    static PhotoBean jpeg(File dir, String name, int colour) throws Exception {
        return jpeg(dir, name, colour, 300, 400);
    }

    /** A plain JPEG photo of the colour and size. */
    static PhotoBean jpeg(File dir, String name, int colour, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(dir, name + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG drops alpha. Quality 95 keeps flat colours within the 40-per-channel tolerance
            // of `shows`.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return new PhotoBean(0L, Uri.fromFile(file), "", "");
    }

    /** Runs the main thread until the condition holds; replies come from other threads. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idle plus a 10 ms sleep, so about 5 s or more.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The final assertion turns a timeout into a test failure rather than a silent pass.
        assertTrue(condition.getAsBoolean());
    }

    /** The next screen that the activity started, created as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from) throws Exception {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The unchecked cast trusts the caller to name the right type. The class comes from the
        // intent's component.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Calls a method of a web page's JavaScript bridge, as the page would. */
    static Object js(Object bridge, String name, Object... args) throws Exception {
        // Only public methods are scanned, inherited ones included. The first match by name and
        // argument count wins, without checking parameter types.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // Needed when the bridge's class itself is not public, as with anonymous bridges.
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
