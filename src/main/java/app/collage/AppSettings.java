package app.collage;

import android.text.TextUtils;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.velretra.base.app.BaseApplication;
import com.velretra.base.bean.WeatherBean;

import org.greenrobot.eventbus.EventBus;

import app.base.bean.LocationItem;
import app.main.base.model.LocationEvent;
import app.net.callback.ResponseCallback;
import app.net.model.ResponseResult;
import app.request.WeatherRequest;

import app.core.tool.bean.PreviewSize;
import app.core.tool.bean.WaterMarkSetting;
import lib.core.base.net.ConfigInfo;

/**
 * The app's camera and watermark settings and the state shared between its screens.
 */
public class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public static AppSettings get() {
        return INSTANCE;
    }

    /** The ad settings from the backend's config. */
    public ConfigInfo getConfig(boolean current) {
        return CategoryManager.getInstance().getAdSettings();
    }

    /** The device's last fix. */
    private LocationItem currentLocation;
    /** The place the user picked for the watermark, until the next fix. */
    private LocationItem pickedLocation;

    /** The current fix (current), or the watermark's place: the picked one, else the fix. Null before the first fix. */
    public LocationItem getLocation(boolean current) {
        return current || pickedLocation == null ? currentLocation : pickedLocation;
    }

    /** Makes the place the watermark's location and tells the watermark's items. */
    public void setLocation(LocationItem item) {
        pickedLocation = item;
        EventBus.getDefault().post(new LocationEvent(describe(item)));
    }

    public void startLocation() {
        requestLocation();
    }

    public void requestLocation() {
        requestLocation(null);
    }

    /**
     * Asks the location SDK for a fix. A good fix becomes the current and the watermark's location,
     * the watermark's items hear of it and the weather there is fetched; then the listener hears of
     * the fix, good or not.
     */
    public void requestLocation(TencentLocationListener listener) {
        TencentLocationManager.getInstance(BaseApplication.appContext).requestSingleFreshLocation(new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation location, int error, String reason) {
                if (error == 0 && location != null) {
                    onLocated(location);
                }
                if (listener != null) {
                    listener.onLocationChanged(location, error, reason);
                }
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {
            }
        });
    }

    private void onLocated(TencentLocation location) {
        LocationItem item = new LocationItem();
        item.latitude = location.getLatitude();
        item.longitude = location.getLongitude();
        item.title = location.getName();
        item.address = location.getAddress();
        currentLocation = item;
        setLocation(null);
        requestWeather(item);
    }

    /** The weather at the place becomes the cached weather and goes to the watermark's weather items. */
    private void requestWeather(LocationItem item) {
        WeatherRequest request = new WeatherRequest(item.latitude, item.longitude);
        request.setCallback(new ResponseCallback<WeatherBean>() {
            @Override
            public void onSuccess(ResponseResult<WeatherBean> result) {
                if (result.data != null) {
                    BaseApplication.instance.setWeatherBean(result.data);
                    EventBus.getDefault().post(result.data);
                }
            }
        });
        request.execute();
    }

    /** The text of the watermark's location: the address, then the place's name. */
    private String describe(LocationItem item) {
        LocationItem place = item != null ? item : currentLocation;
        if (place == null) {
            return null;
        }
        if (TextUtils.isEmpty(place.title) || TextUtils.equals(place.title, place.address)) {
            return place.address;
        }
        return TextUtils.isEmpty(place.address) ? place.title : place.address + "·" + place.title;
    }

    // Camera settings that the setting screens store (CategoryManager.getSetting)

    public PreviewSize getPreviewSize() {
        return CategoryManager.getInstance().getSetting().resolution;
    }

    public int getSizeType() {
        return CategoryManager.getInstance().getSetting().sizeType;
    }

    public boolean isWatermarkBarShown() {
        return CategoryManager.getInstance().getSetting().showWatermark;
    }

    public void setWatermarkBarShown(boolean shown) {
        WaterMarkSetting setting = CategoryManager.getInstance().getSetting();
        setting.showWatermark = shown;
        CategoryManager.getInstance().saveSetting(setting);
    }

    public boolean isLogoEnabled() {
        return !CategoryManager.getInstance().getSetting().hideLogo;
    }
}
