package com.tencent.tencentmap.mapsdk.vector.utils.animation;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.vector.utils.a.f_2;

/**
 * Stand-in for the Tencent map utilities' marker translate animator: the marker it moves, the
 * length of each leg of its path in projected units, and the projection from those units back to
 * LatLng that its update listener (a_2) reads.
 */
public class MarkerTranslateAnimator {
    private final Object object;
    private final double[] legLengths;
    private final Projection projection = new Projection();

    public MarkerTranslateAnimator(Object object, double[] legLengths) {
        this.object = object;
        this.legLengths = legLengths;
    }

    public Object getObject() {
        return object;
    }

    public static double[] a(MarkerTranslateAnimator animator) {
        return animator.legLengths;
    }

    public static Projection b(MarkerTranslateAnimator animator) {
        return animator.projection;
    }

    /** Mercator on the unit sphere: x is the longitude in radians, y = ln(tan(pi/4 + latitude/2)). */
    public static class Projection {
        public LatLng a(f_2 point) {
            return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(point.b)) - Math.PI / 2), Math.toDegrees(point.a));
        }
    }
}
