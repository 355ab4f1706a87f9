package app.core.base.location;

/** A point in degrees (GCJ02, as the location SDK reports it). */
public class LocationInfo {
    /**
     * Both fields are in degrees on the same datum; nothing here converts them.
     */
    public double latitude;
    public double longitude;
}
