package com.tencent.tencentmap.mapsdk.maps.model;

/** Stand-in for the Tencent map SDK: where a marker goes and how it looks. */
public class MarkerOptions {
    public MarkerOptions(LatLng position) {
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
