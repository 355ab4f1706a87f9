/*
 * Shows the full-screen ad through App.showScreenAd and checks the views the app lays over the
 * ad's window. The callback records each event in events. The test builds the ad activity from the
 * intent the app started, waits for the show event and the ecpm report, then clicks the two
 * overlays returned by overlays. After the ad is destroyed it expects the overlays gone and close
 * as the last event.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.sdk.openadsdk.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import lib.core.ad.AdCallback;

@RunWith(RobolectricTestRunner.class)
public class ScreenAdTest {
    /**
     * JUnit makes a new instance for each test, so events starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void screenAdShowsWithOverlaysAndClosesThroughItsCloseButton() throws Exception {
        BackendServer server = Screens.backend();
        Activity home = Robolectric.setupActivity(AppCompatActivity.class);
        App.showScreenAd(home, new AdCallback() {
            public void onAdShow(int type) { events.add("show"); }
            public void onAdClick(int type) { events.add("click"); }
            public void onAdClose(int type) { events.add("close"); }
            public void onAdError(int type, int code, String message) { events.add("error"); }
        });
        Screens.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Screens.until(() -> events.contains("show"));
        // Waits for a report/ecpm request and checks that its body carries the ad code id.
        assertTrue(server.await("report/ecpm", 5000).body.contains("YOUR_AD_CODE_ID"));

        List<View> overlays = overlays(ad.get());
        assertEquals(2, overlays.size());
        overlays.get(0).performClick();
        // The order comes from overlays, which puts Lottie views first, so this click is on the
        // animation view.
        assertTrue(shadowOf(ad.get()).getNextStartedActivity().getStringExtra("url").contains("vipCentre"));

        overlays.get(1).performClick();
        assertTrue(ad.get().isFinishing());
        ad.pause().stop().destroy();
        // The idle runs queued main-thread work before the overlays are counted again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, overlays(ad.get()).size());
        assertEquals("close", events.get(events.size() - 1));
        server.stop();
    }

    /** The no-ad button, then the close button, over the ad's window. */
    private static List<View> overlays(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> found = new ArrayList<>();
        for (View view : windows.getViews()) {
            // Lottie views go to the front and views whose text is exactly 关闭 go to the end, so
            // the order is the same whatever order the window manager lists them in.
            if (view instanceof LottieAnimationView) found.add(0, view);
            if (view instanceof TextView && "关闭".contentEquals(((TextView) view).getText())) found.add(view);
        }
        return found;
    }
}
