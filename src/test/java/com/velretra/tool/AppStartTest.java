/*
 * Checks that SDK start-up waits for privacy acceptance, then loads config and categories from a
 * fake backend and sends the expected headers. It also checks that a failed config reload leaves
 * the earlier ad setting unchanged.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.collage.CategoryManager;
import backend.AppEndpoints;
import backend.BackendServer;
import lib.core.ad.ActivityTracker;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void sdksWaitForPrivacyThenConfigAndCategoriesLoad() throws Exception {
        BackendServer server = Screens.backend();
        App app = (App) RuntimeEnvironment.getApplication();
        CategoryManager store = CategoryManager.getInstance();
        // Before privacy is accepted, this object's application is not the app; the assertion
        // after the wait expects it to be.
        assertNotSame(app, d.q.a.c_2.b().application);
        Activity shown = Robolectric.setupActivity(Activity.class);
        assertSame(shown, ActivityTracker.getInstance().getCurrentActivity());

        // The backend's config is set before acceptance, so the first load returns showAd false.
        AppEndpoints.current.config = "{\"adConfig\":{\"showAd\":false}}";
        store.setPrivacyAccepted(true);
        Screens.until(() -> store.getCategories().size() == 3 && store.getConfigInfo() != null);
        assertSame(app, d.q.a.c_2.b().application);
        assertEquals(app.getPackageName(), server.await("app/config", 0).headers.get("package"));
        assertEquals("1", server.await("app/config", 0).headers.get("version"));
        assertNotNull(server.await("app/adList", 0).headers.get("token"));
        assertEquals("考勤", store.getCategories().get(0).name);
        assertFalse(store.getAdSettings().isShowAd());

        // The config endpoint now throws an ApiError. After clearing the recorded calls, initSdks
        // runs again and the test waits for two calls.
        server.register("app/config", call -> {
            throw new BackendServer.ApiError(1, "down");
        });
        server.calls.clear();
        app.initSdks();
        Screens.until(() -> server.calls.size() == 2);
        // A 300 ms grace period lets the failed reply be handled before checking that showAd is
        // still false.
        long replied = System.currentTimeMillis() + 300;
        Screens.until(() -> System.currentTimeMillis() > replied);
        assertFalse(store.getAdSettings().isShowAd());
        server.stop();
    }
}
