package app.base.bean;

import app.core.base.location.LocationInfo;

/** A place: the current fix or one found nearby, with its distance in metres from the fix. */
public class LocationItem extends LocationInfo {
    public String title;
    public String address;
    public double distance;
}
