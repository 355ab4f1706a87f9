package com.tencent.tencentmap.mapsdk.maps.model;

/** Stand-in for the Tencent map SDK: a circle drawn on the map. */
public class Circle {
}
