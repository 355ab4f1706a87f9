package com.tencent.lbssearch;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the Tencent map place search (a web service): searches its own data file of
 * places, assets/places.json ([{"title","address","latitude","longitude"}]), by distance and
 * keyword.
 */
public class TencentSearch {
    private static final double EARTH_RADIUS = 6371000;
    private final Context context;

    public static class Poi {
        public String title;
        public String address;
        public double latitude;
        public double longitude;
        /** Metres from the search point. */
        public double distance;
    }

    public TencentSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Places within radius metres of the point whose title or address holds the keyword (all of
     * them for an empty keyword), nearest first.
     */
    public List<Poi> searchNearby(double latitude, double longitude, String keyword, int radius) throws Exception {
        List<Poi> found = new ArrayList<>();
        JSONArray places = new JSONArray(read("places.json"));
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            Poi poi = new Poi();
            poi.title = place.getString("title");
            poi.address = place.getString("address");
            poi.latitude = place.getDouble("latitude");
            poi.longitude = place.getDouble("longitude");
            poi.distance = distance(latitude, longitude, poi.latitude, poi.longitude);
            boolean matches = TextUtils.isEmpty(keyword) || poi.title.contains(keyword) || poi.address.contains(keyword);
            if (matches && poi.distance <= radius) {
                found.add(poi);
            }
        }
        found.sort((a, b) -> Double.compare(a.distance, b.distance));
        return found;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    private String read(String asset) throws Exception {
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
