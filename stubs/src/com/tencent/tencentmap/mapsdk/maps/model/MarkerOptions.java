package com.tencent.tencentmap.mapsdk.maps.model;

/** Stand-in for the Tencent map SDK: where a marker goes and how it looks. */
public class MarkerOptions {
    final LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
