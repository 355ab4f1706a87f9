/*
 * Robolectric test of a rewarded video started from a web page. It points the app at a local
 * backend, opens the VIP page in the web fragment and calls the page's JavaScript bridge to show
 * an ad for the reward "adfree". After running the ad activity it checks three things: no further
 * screen opens, the page receives onRewardSuccess with the reward name, and the backend gets an
 * eCPM report with the ad slot id.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdActivity;
import com.velretra.base.activity.TransparentActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.tool.fragment.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {

    @Test
    public void pageRewardedVideoShowsRewardsOnceAndReportsEcpm() throws Exception {
        BackendServer server = BackendServer.start();
        // commit rather than apply, so the backend address is stored before the page makes any
        // request.
        BaseApplication.instance.getPreferences().edit().putString("backend_url", server.url()).commit();
        Application app = RuntimeEnvironment.getApplication();
        String vip = "https://resource.example/app/html/vipCentre-test/index.html";
        WebViewFragment.openUrl(app, vip);
        TransparentActivity page = Robolectric.buildActivity(TransparentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebViewFragment fragment = (WebViewFragment) page.fragment;
        shadowOf(fragment.webView).getWebViewClient().onPageStarted(fragment.webView, vip, null);

        Object bridge = shadowOf(fragment.webView).getJavascriptInterface("xbClickJs");
        Method showAd = bridge.getClass().getMethod("showAd", String.class);
        // setAccessible lets reflection call the bridge method even when the bridge's class is not
        // public.
        showAd.setAccessible(true);
        showAd.invoke(bridge, "adfree");
        shadowOf(Looper.getMainLooper()).idle();

        // The ad screen is built from the intent the page started in response to the bridge call.
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("javascript:onRewardSuccess('adfree')", shadowOf(fragment.webView).getLastLoadedUrl());
        ad.pause().stop().destroy();

        // The report is sent asynchronously, so the test blocks for its call, up to the given
        // timeout.
        BackendServer.Call report = server.await("report/ecpm", 5000);
        assertEquals("AD_SLOT_ID", report.params().getString("adId"));
        assertEquals("0", report.params().getString("ecpm"));
        server.stop();
    }
}
