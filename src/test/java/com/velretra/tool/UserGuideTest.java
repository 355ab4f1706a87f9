package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.velretra.base.activity.BaseActivity;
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
        UserGuidePagerFragment guide = (UserGuidePagerFragment) ((BaseActivity) Screens.open(home)).fragment;
        assertEquals(2, guide.tabLayout.getTabCount());
        assertEquals("常见问题", guide.tabLayout.getTabAt(1).getText().toString());
        assertEquals(1, guide.viewPager.getCurrentItem());
        assertEquals("https://resource.guide.example/app/html/faq/index.html#/familiar", url(guide, 1));

        guide.tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, guide.viewPager.getCurrentItem());
        assertEquals("https://resource.guide.example/app/html/faq/index.html#/course", url(guide, 0));
    }

    private static String url(UserGuidePagerFragment guide, int page) {
        return shadowOf(((WebViewFragment) guide.presenter.getFragments().get(page)).webView).getLastLoadedUrl();
    }
}
