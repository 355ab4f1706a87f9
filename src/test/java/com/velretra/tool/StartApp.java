/*
 * Runs the app end to end under Robolectric. A local backend is started and its URL is stored in
 * the app's preferences, the camera permission is granted, and the package's launch intent is
 * built into a real activity. The main looper is then advanced in steps while background work
 * catches up. Finally the window and every dialog still showing are drawn into one bitmap and
 * written out as a PNG.
 */
package com.velretra.tool;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import app.net.api.HttpManager;
import backend.BackendServer;

/**
 * The start command (see README): App as the application, the backend replacement running, the
 * manifest's launcher activity opened as the phone would (the user has allowed the camera), and
 * its first screen, with the dialogs over it, saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        App app = (App) RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL is stored before the activity is built.
        app.getPreferences().edit().putString(HttpManager.BACKEND_URL, server.url()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        System.out.println("App started; backend replacement at " + server.url());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity; setup() takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The preview opens a second after the screen; the backend's replies come meanwhile.
        for (int i = 0; i < 15; i++) {
            // Fifteen rounds of 100 ms of looper time make 1.5 s, past the preview's one second,
            // and the 50 ms real sleeps give background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View view = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException if the decor view has not been laid out to
        // a non-zero size.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        view.draw(canvas);
        StringBuilder dialogs = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Robolectric's getShownDialogs also keeps dialogs that were dismissed, so only those
            // still showing are drawn.
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                canvas.save();
                // Centres the dialog on the shot: a 600 px wide window on a 720 px wide shot moves
                // 60 px right. restore() undoes the shift before the next dialog is drawn.
                canvas.translate((shot.getWidth() - window.getWidth()) / 2f, (shot.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
                dialogs.append(' ').append(dialog.getClass().getSimpleName());
            }
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen: " + activity.getClass().getName() + ", dialogs over it:" + dialogs + "; saved as target/start.png");
    }
}
