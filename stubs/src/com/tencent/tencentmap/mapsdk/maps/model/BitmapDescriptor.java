package com.tencent.tencentmap.mapsdk.maps.model;

/** Stand-in for the Tencent map SDK: a marker icon. */
public class BitmapDescriptor {
}
