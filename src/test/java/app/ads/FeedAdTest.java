/*
 * Robolectric test of the feed ad loader filling a list row. With the global switch off, a load
 * adds nothing. With it on, the rendered view is stored on the row's item and bound by AdHolder
 * into the row's ad container. Clicking the ad's second child, the dislike control, removes it
 * again.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velretra.tool.R;
import com.velretra.tool.adapter.AdHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ads.feed.FeedAdLoader;
import lib.core.ad.AdConfig;
import lib.core.base.net.BaseResult;

@RunWith(RobolectricTestRunner.class)
public class FeedAdTest {

    @Test
    public void feedAdReachesListRowAndDislikeRemovesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout row = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        // AdHolder finds its ad container by this id, and the assertSame below checks that the ad
        // lands in it.
        container.setId(R.id.Yo);
        row.addView(container);
        activity.setContentView(row);
        AdHolder holder = new AdHolder(row, null);
        BaseResult item = new BaseResult();
        // The list that shows feed ads: a rendered ad becomes a row, a disliked one leaves it.
        FeedAdLoader loader = new FeedAdLoader(activity) {
            @Override
            public void onFeedRendered(View feedView) {
                // The view is stored on the item before binding, because the holder binds the item
                // rather than the view.
                item.adNativeView = feedView;
                holder.bindItem(item, 0);
            }

            @Override
            public void onDislikeSelected() {
                container.removeView(item.adNativeView);
            }
        };

        AdConfig.enabled = false;
        loader.loadFeedAdA(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());

        // The switch is static and is left on, so later tests in the same JVM see ads enabled.
        AdConfig.enabled = true;
        loader.loadFeedAdA(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(item.adNativeView, container.getChildAt(0));

        ((ViewGroup) item.adNativeView).getChildAt(1).performClick();
        assertEquals(0, container.getChildCount());
    }
}
