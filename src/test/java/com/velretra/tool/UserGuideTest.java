/*
 * Opens the user guide through its FAQ entry point and checks that it starts on the second of two
 * tabs, with that tab's page loaded. It then taps the first tab and checks that the tab, the pager
 * and the loaded URL all move to page 0.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.widget.tabwidget.TabWidget;
import com.velretra.tool.fragment.UserGuidePagerFragment;
import com.velretra.tool.fragment.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {

    @Test
    public void bothFaqTabsShowAndSwitch() throws Exception {
        Activity home = Robolectric.setupActivity(AppCompatActivity.class);
        UserGuidePagerFragment.openFamiliar(home);
        // Screens.open gives the activity that openFamiliar started, and that activity's fragment
        // is the guide.
        UserGuidePagerFragment guide = (UserGuidePagerFragment) ((BaseActivity) Screens.open(home)).fragment;
        TabWidget tabs = guide.tabLayout;
        assertEquals(2, tabs.items.size());
        assertEquals("常见问题", tabs.items.get(1).text);
        assertEquals(1, tabs.currentPosition);
        assertEquals(1, guide.viewPager.getCurrentItem());
        assertEquals("https://resource.guide.example/app/html/faq/index.html#/familiar", url(guide, 1));

        // The tabs are laid out first so that the item's bounds hold the point the tap below is
        // aimed at.
        tabs.layoutItems();
        RectF first = tabs.items.get(0).bounds;
        // A down and an up at the same point make a tap, and idling the main looper runs whatever
        // the tap posted before the asserts.
        tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, first.centerX(), first.centerY(), 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, first.centerX(), first.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tabs.currentPosition);
        assertEquals(0, guide.viewPager.getCurrentItem());
        assertEquals("https://resource.guide.example/app/html/faq/index.html#/course", url(guide, 0));
    }

    private static String url(UserGuidePagerFragment guide, int page) {
        // The URL comes from Robolectric's WebView shadow for the page's WebViewFragment.
        return shadowOf(((WebViewFragment) guide.presenter.getFragments().get(page)).webView).getLastLoadedUrl();
    }
}
