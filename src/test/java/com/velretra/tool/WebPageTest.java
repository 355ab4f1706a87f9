/*
 * Drives the in-app web page through the JavaScript interface it registers as xbClickJs. Each
 * bridge method is called with Screens.js, and its effect is checked in started activities, login
 * state, the WebView's last loaded URL, a share intent, VIP state, a toast and the page finishing.
 * onPageStarted is called by hand with the URL the bridge should treat as current. The steps share
 * state and must keep their order: bind logs the user in, later reads depend on that login, and
 * the host of the last started URL decides whether account data is answered.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.velretra.base.activity.BaseActivity;
import com.velretra.tool.fragment.BindFragment;
import com.velretra.tool.fragment.LoginFragment;
import com.velretra.tool.fragment.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import app.collage.CategoryManager;
import app.common.util.UserManager;
import app.core.base.launcher.ActivityLauncher;
import app.lib.tool.manager.VipManager;
import backend.AppEndpoints;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void pageOpensAndEachBridgeCallReachesItsHandler() throws Exception {
        BackendServer server = Screens.backend();
        CategoryManager.getInstance().setPrivacyAccepted(true);
        Activity home = Robolectric.setupActivity(AppCompatActivity.class);
        App.openVipCentre(home);
        BaseActivity vip = Screens.open(home);
        // The VIP centre page loads its bundled index page and shows no action bar; the titled
        // page below gets one.
        assertTrue(shadowOf(((WebViewFragment) vip.fragment).webView).getLastLoadedUrl().endsWith("vipCentre-test/index.html"));
        assertNull(((WebViewFragment) vip.fragment).actionBar);

        WebViewFragment.openUrlWithTitle(home, "https://res.example/member.html", "会员");
        BaseActivity page = Screens.open(home);
        WebViewFragment web = (WebViewFragment) page.fragment;
        assertEquals("会员", web.actionBar.getTitle().toString());
        assertEquals("https://res.example/member.html", shadowOf(web.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        client.onPageStarted(web.webView, "https://res.example/member.html", null);
        Object js = shadowOf(web.webView).getJavascriptInterface("xbClickJs");
        assertEquals(false, Screens.js(js, "isLogin"));
        // The header comes back as URL-safe Base64; decoded, it is JSON holding this app's package
        // name.
        String header = new String(Base64.decode((String) Screens.js(js, "getClientHeader"), Base64.URL_SAFE));
        assertTrue(header.contains("\"package\":\"" + home.getPackageName() + "\""));

        Screens.js(js, "login");
        assertEquals(LoginFragment.class.getName(), opened(page).getStringExtra(ActivityLauncher.FRAGMENT));
        Screens.js(js, "bind");
        BaseActivity bindPage = Screens.open(page);
        BindFragment bind = (BindFragment) bindPage.fragment;
        ((EditText) bind.rootView.findViewById(R.id.r5)).setText("13900000000");
        bind.rootView.findViewById(R.id.u5).performClick();
        // The endpoint records each code it sends per phone number. The wait ends once this number
        // has one, and that code is typed back.
        Screens.until(() -> AppEndpoints.current.sentCodes.containsKey("13900000000"));
        ((EditText) bind.rootView.findViewById(R.id.t5)).setText(AppEndpoints.current.sentCodes.get("13900000000"));
        bind.rootView.findViewById(R.id.s5).performClick();
        bind.rootView.findViewById(R.id.q5).performClick();
        Screens.until(() -> UserManager.getInstance().isLogin());
        assertEquals("13900000000", Screens.js(js, "getPhone"));
        // A link to a page of another host leaves the account and the client unread and untouched.
        client.onPageStarted(web.webView, "https://offers.example.net/win.html", null);
        assertEquals("", Screens.js(js, "getPhone"));
        assertEquals("", Screens.js(js, "getClientHeader"));
        Screens.js(js, "logout");
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs anything logout posted. The user must still be logged in, because the call
        // came while the other host was current.
        assertTrue(UserManager.getInstance().isLogin());
        client.onPageStarted(web.webView, "https://res.example/member.html", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Back on the first host, after 300 ms of main-looper time the page is told of the login
        // through a javascript: URL.
        assertEquals("javascript:fromLogin()", shadowOf(web.webView).getLastLoadedUrl());

        Screens.js(js, "shareUrlToWx", "https://res.example/share.html", "水印相机", "好用", "");
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent nests the share intent in EXTRA_INTENT, as a chooser does, and that
        // inner intent's text holds the shared URL.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT).contains("share.html"));

        Screens.js(js, "wakeUpPayChannel", "{}", "alipay");
        Screens.until(() -> "javascript:onPayFail()".equals(shadowOf(web.webView).getLastLoadedUrl()));

        Screens.js(js, "notifyVipTimeChanged");
        Screens.until(() -> server.calls.stream().anyMatch(call -> call.path.equals("member/check")));
        assertFalse(VipManager.getInstance().isVip());
        AppEndpoints.current.members.add("13900000000");
        Screens.js(js, "notifyVipTimeChanged");
        // The first refresh calls member/check while the number is not a member. Adding it to the
        // endpoint's members lets the second refresh turn VIP on.
        Screens.until(() -> VipManager.getInstance().isVip());

        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 4 by 4 PNG is sent as a data URL; saving it shows the success toast.
        Screens.js(js, "savePic", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        assertEquals("图片保存成功!", ShadowToast.getTextOfLatestToast());

        Screens.js(js, "closeWindow");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        server.stop();
    }

    /**
     * peek leaves the intent queued, so the wait has no side effect. get then removes it, so each
     * started intent is returned once.
     */
    private static Intent opened(Activity from) throws InterruptedException {
        Screens.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }
}
