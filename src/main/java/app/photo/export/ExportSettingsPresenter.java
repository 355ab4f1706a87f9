/*
 * Loads the current export setting and a starting resolution from the intent's "data" extra, given
 * as JSON, and hands both to the view. Each quality or resolution change also sets a flag on one
 * CameraStateEvent, so listeners can tell which part changed. onStart2 must run before any setter,
 * because it creates the event, the setting reference and the presets the setters use.
 * finishWithResult then saves the setting, marks the result OK and posts the event.
 */
package app.photo.export;

import android.app.Activity;

import app.base.presenter.TitlePresenter;
import app.collage.CategoryManager;
import app.core.tool.bean.PreviewSize;
import app.core.tool.bean.WaterMarkSetting;
import app.main.tool.model.event.CameraStateEvent;
import app.image.watermark.JsonUtils;
import app.core.tool.contract.setting.ResolutionCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * Lets the user pick export quality and resolution; changes are written straight into the shared
 * setting, and stored and announced by one event on finish.
 */
public class ExportSettingsPresenter extends TitlePresenter<ResolutionCallback> {
    /**
     * A new event is created in each onStart2. Its flags only ever turn true, and finishWithResult
     * is the only place that posts it.
     */
    private CameraStateEvent exportEvent;
    private WaterMarkSetting editConfig;
    private PreviewSize initialPreset;
    private PreviewSize lowPreset;
    private PreviewSize mediumPreset;
    private PreviewSize highPreset;

    public PreviewSize getHighPreset() {
        return highPreset;
    }

    public PreviewSize getLowPreset() {
        return lowPreset;
    }

    public PreviewSize getMediumPreset() {
        return mediumPreset;
    }

    @Override
    public void onStart2() {
        super.onStart2();
        exportEvent = new CameraStateEvent();
        String stringExtra = activity.getIntent().getStringExtra("data");
        initialPreset = (PreviewSize) JsonUtils.getInstance().fromJson(stringExtra, PreviewSize.class);
        editConfig = CategoryManager.getInstance().getSetting();
        // The three fixed presets that setResolution chooses from by type.
        lowPreset = new PreviewSize(640, "低清", 1);
        mediumPreset = new PreviewSize(1600, "一般", 2);
        highPreset = new PreviewSize(2560, "高清", 3);
        model.onSettingLoaded(editConfig, initialPreset);
    }

    public void finishWithResult() {
        CategoryManager.getInstance().saveSetting(editConfig);
        activity.setResult(Activity.RESULT_OK);
        EventBus.getDefault().post(exportEvent);
    }

    public void setQuality(int quality) {
        exportEvent.qualityChanged = true;
        editConfig.quality = quality;
    }

    public void setResolution(int type) {
        exportEvent.resolutionChanged = true;
        // Type 1 selects the low preset, 2 the medium one and 4 the preset parsed from the intent.
        // Any other value, such as 3 or 0, falls through to the high preset.
        if (type == 1) {
            editConfig.resolution = lowPreset;
        } else if (type == 2) {
            editConfig.resolution = mediumPreset;
        } else if (type == 4) {
            editConfig.resolution = initialPreset;
        } else {
            editConfig.resolution = highPreset;
        }
    }
}
