package com.tencent.tencentmap.mapsdk.maps.model;

/** Stand-in for the Tencent map SDK: a circle added to the map, which draws none. */
public class Circle {
}
