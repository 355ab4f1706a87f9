package com.tencent.map.geolocation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tencent location SDK: a device with no GPS that reports the location written
 * in its setting, the SharedPreferences "tencent_location" (keys latitude, longitude, name,
 * address; written by a test or the start). Without a setting it reports error 1.
 */
public class TencentLocationManager {
    public static final String PREFS = "tencent_location";
    private final Context context;

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TencentLocationManager getInstance(Context context) {
        return new TencentLocationManager(context);
    }

    /** Delivers one fix to the listener on the main thread. */
    public void requestSingleFreshLocation(TencentLocationListener listener) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String latitude = prefs.getString("latitude", null);
        String longitude = prefs.getString("longitude", null);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (latitude == null || longitude == null) {
                listener.onLocationChanged(null, 1, "no location");
                return;
            }
            Fix fix = new Fix(Double.parseDouble(latitude), Double.parseDouble(longitude),
                    prefs.getString("name", ""), prefs.getString("address", ""));
            listener.onLocationChanged(fix, 0, "ok");
        });
    }

    private static class Fix implements TencentLocation {
        private final double latitude;
        private final double longitude;
        private final String name;
        private final String address;

        Fix(double latitude, double longitude, String name, String address) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.name = name;
            this.address = address;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAddress() {
            return address;
        }
    }
}
