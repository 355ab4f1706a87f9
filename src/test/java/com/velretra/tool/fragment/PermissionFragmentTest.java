/*
 * Checks the CAMERA request flow. requestSingleWithNotice starts a translucent screen that shows a
 * notice titled with the given text and, once looper time passes, acts on the permission state
 * Robolectric reports. ask records each outcome into results and returns the started intent; show
 * builds the screen from it and checks the notice. The three requests must run in this order,
 * because the count CategoryManager keeps for CAMERA carries over: a grant, a first denial counted
 * as 1, then a further denial that sends the user to the app's settings screen.
 */
package com.velretra.tool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.velretra.tool.R;
import com.velretra.tool.app.TranslucentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.collage.CategoryManager;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private final List<String> results = new ArrayList<>();
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());

    /** Asks as the app's screens do; the request screen starts. */
    private Intent ask() {
        PermissionFragment.requestSingleWithNotice(caller, CAMERA, true, "Camera", "To take photos",
                () -> results.add("granted"), () -> results.add("denied"));
        // getNextStartedActivity removes the intent it returns, so each ask yields its own
        // request.
        return shadowOf(caller).getNextStartedActivity();
    }

    /** Shows the request screen: its notice, then the answer. */
    private TranslucentActivity show(Intent request) {
        TranslucentActivity screen = Robolectric.buildActivity(TranslucentActivity.class, request).setup().get();
        TextView notice = PermissionFragment.getPopup((PermissionFragment) screen.fragment).findView(R.id.Hp);
        assertEquals("Camera", notice.getText().toString());
        // One second of main-looper time lets the screen act on the answer set on the device
        // beforehand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    @Test
    public void grantReachesTheCallerAndLastingDenialsAreCountedThenSentToSettings() {
        Intent request = ask();
        device.grantPermissions(CAMERA);
        assertTrue(show(request).isFinishing());
        assertEquals(List.of("granted"), results);

        device.denyPermissions(CAMERA);
        assertTrue(show(ask()).isFinishing());
        assertEquals(1, CategoryManager.getInstance().getInt(CAMERA));
        assertEquals(List.of("granted", "denied"), results);

        TranslucentActivity screen = show(ask());
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // While settings is open the screen stays open and no callback has run yet.
        assertFalse(screen.isFinishing());
        device.grantPermissions(CAMERA);
        // Coming back from settings with the permission now granted reports granted to the caller.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(List.of("granted", "denied", "granted"), results);
    }
}
