package com.tencent.tencentmap.mapsdk.maps.model;

/** Stand-in for the Tencent map SDK: a marker icon, kept as its hue. */
public class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
