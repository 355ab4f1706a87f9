package app.core.tool.contract.edit;

import android.net.Uri;

import app.common.mvp.IBaseModel;
import app.image.watermark.ExifWatermark;

/**
 * The photo editor's screen: its tools, and what the presenter shows on it.
 */
public interface PhotoEditView extends IBaseModel {
    void refreshWatermark();

    void addText();

    void toggleMosaic();

    void showWatermarkEditor();

    /** The photo's saved payload was read; the photo is shown afresh. */
    void onPayloadLoaded(ExifWatermark.ExifPayload data);

    /**
     * The presenter's answer when the watermark can't be edited; the screen decides what to show.
     */
    void onWatermarkNotEditable();

    void reloadPhoto();

    void showMarkSetting();

    /** The photo as it was before this app's watermark; force tells the user. */
    void applyOriginalPhoto(boolean force);

    void showFilterDialog();

    /** The exported photo was saved at uri. */
    void showResultDialog(Uri uri);
}
