/*
 * Sends a coordinate pair to the backend's weather/now path; the answer is typed as a WeatherBean.
 */
package app.request;

import com.velretra.base.bean.WeatherBean;

import app.main.core.net.base.BaseRequest;

/** Asks the backend for the weather at a point. */
public class WeatherRequest extends BaseRequest<WeatherBean> {
    /**
     * Both values are kept as passed; the constructor neither checks nor rounds them.
     */
    public double latitude;
    public double longitude;

    public WeatherRequest(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String getScriptPath() {
        return "weather/now";
    }
}
