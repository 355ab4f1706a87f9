package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the backend's weather endpoint: the weather of the station nearest to the point it
 * is sent, from its own data file, stubs/server/data/weather.json.
 */
public class WeatherEndpoints {

    static void register(BackendServer server) {
        server.register("weather/now", WeatherEndpoints::now);
    }

    private static Object now(BackendServer.Call call) throws Exception {
        JSONObject params = call.params();
        double latitude = params.getDoubleValue("latitude");
        double longitude = params.getDoubleValue("longitude");
        JSONArray stations = JSON.parseArray(WatermarkEndpoints.read(new File("stubs/server/data/weather.json")));
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < stations.size(); i++) {
            JSONObject station = stations.getJSONObject(i);
            double dLat = station.getDoubleValue("latitude") - latitude;
            double dLng = (station.getDoubleValue("longitude") - longitude) * Math.cos(Math.toRadians(latitude));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < best) {
                best = distance;
                nearest = station;
            }
        }
        if (nearest == null) {
            throw new BackendServer.ApiError(1, "no weather data");
        }
        JSONObject weather = new JSONObject(nearest);
        weather.remove("latitude");
        weather.remove("longitude");
        weather.put("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        return weather;
    }
}
