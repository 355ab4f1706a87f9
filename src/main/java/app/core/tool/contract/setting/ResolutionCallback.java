/*
 * Declares the one callback the resolution screen gets: the stored camera settings together with
 * the device's largest capture size.
 */
package app.core.tool.contract.setting;

import app.common.mvp.IBaseModel;
import app.core.tool.bean.PreviewSize;
import app.core.tool.bean.WaterMarkSetting;

/**
 * The resolution screen's side of ExportSettingsPresenter.
 */
public interface ResolutionCallback extends IBaseModel {
    void onSettingLoaded(WaterMarkSetting setting, PreviewSize maxSize);
}
