package com.tencent.tencentmap.mapsdk.maps.model;

/** Stand-in for the Tencent map SDK: a marker placed on the map. */
public class Marker {
    public void setPosition(LatLng position) {
    }
}
