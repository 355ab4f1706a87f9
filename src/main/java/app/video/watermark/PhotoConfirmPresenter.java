package app.video.watermark;

import android.os.Bundle;

import app.base.presenter.TitlePresenter;
import app.watermark.view.WatermarkPickerView;

/**
 * The review of a photo just taken: "data" tells whether the photo is shown whole (fit) or fills
 * the frame.
 */
public class PhotoConfirmPresenter extends TitlePresenter<WatermarkPickerView> {
    private boolean fitCenter;

    public boolean isFitCenter() {
        return fitCenter;
    }

    /** The user leaves without saving. */
    public void onExitConfirmed() {
        // Closes the screen and saves nothing.
        finish();
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        // A missing "data" reads as false, so the photo fills the frame.
        fitCenter = savedState.getBoolean("data");
    }
}
