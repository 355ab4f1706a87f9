package com.tencent.tencentmap.mapsdk.maps.model;

/** Stand-in for the Tencent map SDK: makes marker icons. */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
