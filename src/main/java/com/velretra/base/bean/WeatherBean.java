package com.velretra.base.bean;

import java.io.Serializable;

/**
 * Weather at the current place, as the watermark's weather item shows it; also posted as an event
 * when it changes.
 */
public class WeatherBean implements Serializable {
    /**
     * Every field is text, so any unit or formatting comes with the value itself.
     */
    public String city;
    public String district;
    public String weather;
    public String windPower;
    public String windDirection;
    public String heatIndex;
    public String feelsLike;
    public String updateTime;
    public String humidity;
    public String uvIndex;
    public String temperature;
    public String pressure;
}
