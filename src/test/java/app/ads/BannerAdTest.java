/*
 * Robolectric test of the banner loader with a banner container. A load places one banner child
 * and shows the container. Clicking the banner's second child, the dislike control, hides the
 * container. A load with no active network shows the container again, holding a text child that
 * reports the network as unavailable.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ads.banner.BannerAdLoader;
import app.ads.core.BannerContainer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @Test
    public void bannerShowsInContainerDislikeHidesItAndFailureShowsError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerContainer container = new BannerContainer(activity);
        activity.setContentView(container);
        BannerAdLoader loader = new BannerAdLoader(activity);

        loader.loadBannerAd(activity, "banner_home", container, null);
        // Loading posts work to the main looper, so the looper is idled before the result is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        View banner = container.getChildAt(0);
        assertEquals(View.VISIBLE, container.getVisibility());
        ((ViewGroup) banner).getChildAt(1).performClick();
        assertEquals(View.GONE, container.getVisibility());

        // Clearing the active network info makes the next load take its failure path.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        loader.loadBannerAd(activity, "banner_home", container, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        // The error text replaces the banner as the container's first child.
        assertTrue(((TextView) container.getChildAt(0)).getText().toString().contains("network unavailable"));
    }
}
