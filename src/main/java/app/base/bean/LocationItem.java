package app.base.bean;

import com.alibaba.fastjson.JSON;

import app.core.base.location.LocationInfo;

/** A place: the current fix or one found nearby, with its distance in metres from the fix. */
public class LocationItem extends LocationInfo {
    public String title;
    public String address;
    public double distance;

    /** The place as JSON, as it is saved with a photo's watermark. */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
