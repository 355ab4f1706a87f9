package app.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaActionSound;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.velretra.base.app.BaseApplication;
import com.velretra.base.bean.WeatherBean;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.widget.watermark.YishanWatermarkView;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;

import app.base.bean.LocationItem;
import app.bitmap.BitmapPool;
import app.bitmap.ImageSaver;
import app.image.watermark.BannerManager;
import app.image.watermark.ExifWatermark;
import app.image.watermark.JsonAssetLoader;
import app.image.watermark.ThreadPool;
import app.image.watermark.ToastHelper;
import app.main.base.model.LocationEvent;
import app.net.callback.ResponseCallback;
import app.net.model.ResponseResult;
import app.request.WeatherRequest;

import app.core.tool.bean.PreviewSize;
import app.core.tool.bean.WaterMarkSetting;
import app.watermark.WatermarkCodec;
import app.watermark.model.WatermarkTemplate;
import app.watermark.render.PackEntry;
import lib.app.tool.model.watermark.ShareRequest;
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

    /** Makes the place the watermark's location and tells the watermark's items (and those shown later). */
    public void setLocation(LocationItem item) {
        pickedLocation = item;
        EventBus.getDefault().postSticky(new LocationEvent(describe(item)));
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

    /** The weather at the place becomes the cached weather and goes to the watermark's weather items (and those shown later). */
    private void requestWeather(LocationItem item) {
        WeatherRequest request = new WeatherRequest(item.latitude, item.longitude);
        request.setCallback(new ResponseCallback<WeatherBean>() {
            @Override
            public void onSuccess(ResponseResult<WeatherBean> result) {
                if (result.data != null) {
                    BaseApplication.instance.setWeatherBean(result.data);
                    EventBus.getDefault().postSticky(result.data);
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

    public void setSizeType(int sizeType) {
        WaterMarkSetting setting = CategoryManager.getInstance().getSetting();
        setting.sizeType = sizeType;
        CategoryManager.getInstance().saveSetting(setting);
    }

    /** The self-timer (s): 0, 5, 10 or 20. */
    public int getDelayTime() {
        return CategoryManager.getInstance().getSetting().delayTime;
    }

    /** With next, the self-timer after this one (0, 5, 10, 20, then 0) becomes it and is kept; the self-timer. */
    public int nextDelayTime(boolean next) {
        WaterMarkSetting setting = CategoryManager.getInstance().getSetting();
        if (next) {
            setting.delayTime = setting.delayTime >= 20 ? 0 : setting.delayTime < 5 ? 5 : setting.delayTime * 2;
            CategoryManager.getInstance().saveSetting(setting);
        }
        return setting.delayTime;
    }

    public int getVideoQuality() {
        return CategoryManager.getInstance().getSetting().videoQuality;
    }

    /** The next video quality (720p, 540p, 1080p, then 720p) becomes it and is kept. */
    public void nextVideoQuality() {
        WaterMarkSetting setting = CategoryManager.getInstance().getSetting();
        setting.videoQuality = (setting.videoQuality + 1) % 3;
        CategoryManager.getInstance().saveSetting(setting);
    }

    public boolean isGridEnabled() {
        return CategoryManager.getInstance().getSetting().gridEnabled;
    }

    public void setGridEnabled(boolean enabled) {
        WaterMarkSetting setting = CategoryManager.getInstance().getSetting();
        setting.gridEnabled = enabled;
        CategoryManager.getInstance().saveSetting(setting);
    }

    /** The template the camera's watermark view last stored ("template_id"); 0 for none. */
    public int getTemplateId() {
        return BaseApplication.instance.getPreferences().getInt("template_id", 0);
    }

    // The switches of the camera settings screen: review each photo, front lens mirroring off,
    // silent shutter, collages without the corner badge

    public boolean isPlainCapture() {
        return CategoryManager.getInstance().getSetting().firstToggle;
    }

    public boolean isMirrorDisabled() {
        return CategoryManager.getInstance().getSetting().secondToggle;
    }

    public void playShutterSound() {
        if (!CategoryManager.getInstance().getSetting().thirdToggle) {
            new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
        }
    }

    public boolean isCollageLogoEnabled() {
        return !CategoryManager.getInstance().getSetting().fourthToggle;
    }

    // The collage the camera shoots for

    private CollageTemplate puzzleTemplate;

    /** The collage style chosen, else the config's default, else the first bundled one. */
    public CollageTemplate getPuzzleTemplate() {
        if (puzzleTemplate == null) {
            puzzleTemplate = CategoryManager.getInstance().getConfig().defaultTemplate;
        }
        if (puzzleTemplate == null) {
            puzzleTemplate = JsonAssetLoader.loadList(BaseApplication.appContext, "puzzle/puzzle_template.json", CollageTemplate.class).get(0);
        }
        return puzzleTemplate;
    }

    public void setPuzzleTemplate(CollageTemplate template) {
        puzzleTemplate = template;
    }

    /**
     * The photo as taken, cut about its middle to the frame format (0 = 3:4, 1 = 9:16, 2 = 1:1;
     * full screen keeps it whole), then turned clockwise by the degrees.
     */
    public Bitmap processCapture(Bitmap photo, int degree, int sizeType) {
        float[] ratios = {3f / 4, 9f / 16, 1f};
        Bitmap cropped = photo;
        if (sizeType >= 0 && sizeType < ratios.length) {
            int width = Math.min(photo.getWidth(), Math.round(photo.getHeight() * ratios[sizeType]));
            int height = Math.min(photo.getHeight(), Math.round(photo.getWidth() / ratios[sizeType]));
            cropped = Bitmap.createBitmap(photo, (photo.getWidth() - width) / 2, (photo.getHeight() - height) / 2, width, height);
        }
        return degree == 0 ? cropped : ImageRotator.rotate(cropped, degree);
    }

    // The photo just taken, with the watermark it was taken under, until it is reviewed

    private Bitmap capturedPhoto;
    private WatermarkTemplate captureWatermark;
    private WatermarkNewBean captureSettings;
    private PackEntry captureTemplate;

    public void setCaptureBitmap(Bitmap photo) {
        capturedPhoto = photo;
    }

    public Bitmap getPhoto() {
        return capturedPhoto;
    }

    /** The watermark as drawn, with the settings and the template it was rendered from. */
    public void setCaptureWatermark(WatermarkTemplate watermark, WatermarkNewBean settings, PackEntry template) {
        captureWatermark = watermark;
        captureSettings = settings;
        captureTemplate = template;
    }

    public WatermarkTemplate getWatermarkTemplate() {
        return captureWatermark;
    }

    public WatermarkNewBean getCaptureSettings() {
        return captureSettings;
    }

    public PackEntry getCaptureTemplate() {
        return captureTemplate;
    }

    /** Forgets the photo just taken and its watermark. */
    public void resetCapture() {
        capturedPhoto = null;
        setCaptureWatermark(null, null, null);
    }

    /** Opens the template picker; the chosen template is drawn in the watermark view. */
    public void openSelector(Fragment fragment, YishanWatermarkView watermarkView) {
        watermarkView.showTemplatePicker(fragment);
    }

    /** Opens the editor of the watermark shown, or the template picker when none is. */
    public void editWatermark(Fragment fragment, YishanWatermarkView watermarkView) {
        if (!watermarkView.openEditor(fragment)) {
            watermarkView.showTemplatePicker(fragment);
        }
    }

    /** What the watermark view holds, for saving a photo with it. */
    public ShareRequest createShareRequest(YishanWatermarkView watermarkView, String securityCode) {
        ShareRequest request = new ShareRequest();
        request.viewWidth = watermarkView.getWidth();
        request.securityCode = securityCode;
        WatermarkNewBean bean = watermarkView.getWatermarkNewBean();
        if (bean != null) {
            request.watermarkJson = bean.toString();
            request.templateData = WatermarkCodec.encode(bean.templateId, bean.items, securityCode, watermarkView.getPositionBean());
        }
        return request;
    }

    /**
     * Draws the watermark (bottom-left) and the logo (bottom-right) into the photo, at the photo's
     * scale of the view they were drawn at, and saves it as a JPEG in the save folder, carrying the
     * photo without them and the watermark's settings. Mode 1 then shares the file; 0 (save) and 2
     * (export) only save; the screens that show the newest photo hear of it (a PhotoBean on the event
 * bus). onDone runs once it is saved, onFail when it could not be.
     */
    public void sharePhoto(Activity activity, Bitmap photo, Bitmap mark, Bitmap logo, ShareRequest request, int mode, Runnable onDone, Runnable onFail) {
        ThreadPool.getInstance().execute(() -> {
            Uri uri = null;
            try {
                Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(result);
                float scale = photo.getWidth() / (float) Math.max(1, request.viewWidth);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                if (mark != null) {
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(0, photo.getHeight() - mark.getHeight() * scale);
                    canvas.drawBitmap(mark, matrix, paint);
                }
                if (logo != null) {
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(photo.getWidth() - logo.getWidth() * scale, photo.getHeight() - logo.getHeight() * scale);
                    canvas.drawBitmap(logo, matrix, paint);
                }
                ByteArrayOutputStream markPng = new ByteArrayOutputStream();
                if (mark != null) {
                    mark.compress(Bitmap.CompressFormat.PNG, 100, markPng);
                }
                byte[] jpeg = ExifWatermark.embedWatermark(BitmapPool.toBytes(result), BitmapPool.toBytes(photo), markPng.toByteArray(), request.watermarkJson);
                uri = ImageSaver.saveBytes(jpeg, activity, "snapmark_" + System.currentTimeMillis() + ".jpeg", CategoryManager.getInstance().getConfig().saveDir);
                ExifWatermark.writeWatermarkToUri(activity, uri, request.templateData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Uri saved = uri;
            BannerManager.runOnUiThread(() -> {
                if (saved == null) {
                    ToastHelper.getInstance().show(activity, "保存失败");
                    if (onFail != null) onFail.run();
                    return;
                }
                EventBus.getDefault().post(new PhotoBean(0L, saved, null, null));
                if (mode == 1) {
                    Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, saved)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(send, null));
                } else {
                    ToastHelper.getInstance().show(activity, "保存成功");
                }
                if (onDone != null) onDone.run();
            });
        });
    }
}
