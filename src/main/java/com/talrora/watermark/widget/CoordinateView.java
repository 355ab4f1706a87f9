/*
 * Formats a stored GCJ02 latitude and longitude into the view's text. Each setter updates its own
 * half of the state and renders again. NaN marks a coordinate as unset, so nothing shows until
 * both are set. Rendering can shift the point to WGS84, then walks the format: each D or d
 * followed by a digit is replaced, and every other character is copied as it is.
 */
package com.talrora.watermark.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

import kotlin.Pair;

/**
 * Shows a coordinate in a template format: D&lt;n&gt; is the latitude and d&lt;n&gt; the longitude
 * with n decimals, the rest is literal, e.g. "D2°N,d2°E". Coordinates come in GCJ02 and are shown
 * in the chosen system.
 */
public class CoordinateView extends AppCompatTextView {
    public enum CoordSystem { WGS84, GCJ02 }

    private CoordSystem system = CoordSystem.GCJ02;
    private String format = "D2°N,d2°E";
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;

    public CoordinateView(Context context) {
        super(context);
    }

    public CoordinateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A coordinate stored as "latitude,longitude", or null when the text is none. */
    public static Pair<Double, Double> parseCoordinate(String text) {
        // A null text, a missing second part or a non-number all land in the catch and give null.
        // Parts after the second are ignored, so "1,2,3" gives (1.0, 2.0).
        try {
            String[] parts = text.split(",");
            return new Pair<>(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (Exception e) {
            return null;
        }
    }

    public void setCoordinate(CoordSystem system, String format) {
        this.system = system;
        // A null format keeps the current one, so a caller can change only the system.
        if (format != null) this.format = format;
        render();
    }

    public void setCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        render();
    }

    private void render() {
        // Returns without touching the text, so whatever was shown before stays.
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) return;
        double lat = latitude;
        double lon = longitude;
        if (system == CoordSystem.WGS84) {
            // The offset is evaluated at the GCJ02 point itself and subtracted once.
            double[] offset = gcjOffset(latitude, longitude);
            lat -= offset[0];
            lon -= offset[1];
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            // Only one digit is read, so 0 to 9 decimals. A D or d with no digit after it is
            // copied as a literal.
            if ((c == 'D' || c == 'd') && i + 1 < format.length() && Character.isDigit(format.charAt(i + 1))) {
                int decimals = format.charAt(++i) - '0';
                // The sign is dropped, so hemisphere letters must come from the format, and
                // Locale.US keeps the decimal point a dot. For example, 39.9042, 116.4074 with
                // "D2°N,d2°E" in GCJ02 gives "39.90°N,116.41°E".
                sb.append(String.format(Locale.US, "%." + decimals + "f", Math.abs(c == 'D' ? lat : lon)));
            } else {
                sb.append(c);
            }
        }
        setText(sb.toString());
    }

    /** The GCJ02 offset at a WGS84 point (the published transform), in degrees lat/lon. */
    private static double[] gcjOffset(double lat, double lon) {
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double x = lon - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLon};
    }
}
