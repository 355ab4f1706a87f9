/*
 * Checks that accepting privacy turns a cached location in the tencent_location preferences, along
 * with the granted fine location permission, into a LocationEvent, a stored coordinate and a
 * weather result. The events are caught through the default EventBus. The address shown joins the
 * stored address and place name with a middle dot.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.velretra.base.app.BaseApplication;
import com.velretra.base.bean.WeatherBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.collage.AppSettings;
import app.collage.CategoryManager;
import app.core.base.location.LocationInfo;
import app.main.base.model.LocationEvent;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CurrentLocationTest {

    /**
     * Both fields are filled by the subscriber methods below and read once the weather has
     * arrived.
     */
    private LocationEvent location;
    private WeatherBean weather;

    @Subscribe
    public void onMessageEvent(LocationEvent event) {
        location = event;
    }

    @Subscribe
    public void onMessageEvent(WeatherBean event) {
        weather = event;
    }

    @Test
    public void currentLocationReachesLocationCoordinateAndWeatherItems() throws Exception {
        BackendServer server = Screens.backend();
        App app = (App) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("tencent_location", 0).edit().putString("latitude", "39.9087")
                .putString("longitude", "116.3975").putString("name", "城市广场").putString("address", "北京市东城区中心路1号").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The test registers before accepting privacy so that neither event is missed.
        EventBus.getDefault().register(this);

        CategoryManager.getInstance().setPrivacyAccepted(true);
        Screens.until(() -> weather != null);
        // The test unregisters and stops the server before asserting, so a failure does not leave
        // them running.
        EventBus.getDefault().unregister(this);
        server.stop();

        // The location address is the stored address, then a middle dot, then the stored name.
        assertEquals("北京市东城区中心路1号·城市广场", location.address);
        LocationInfo coordinate = AppSettings.getInstance().getLocation(false);
        assertEquals(39.9087, coordinate.latitude, 1e-9);
        assertEquals(116.3975, coordinate.longitude, 1e-9);
        assertEquals("东城区", weather.district);
        assertEquals("晴", BaseApplication.Companion.getWeatherBean().weather);
    }
}
