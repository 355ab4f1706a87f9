package com.tencent.map.geolocation;

/** Stand-in for the Tencent location SDK: one location fix. */
public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    /** Name of the place at the fix. */
    String getName();

    String getAddress();
}
