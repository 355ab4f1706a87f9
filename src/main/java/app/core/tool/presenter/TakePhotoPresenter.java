package app.core.tool.presenter;

import android.graphics.Bitmap;
import android.media.MediaActionSound;
import android.view.OrientationEventListener;

import com.velretra.tool.widget.watermark.YishanWatermarkView;

import app.base.presenter.TitlePresenter;
import app.bean.CameraScreenTypes;
import app.bitmap.BitmapPool;
import app.collage.AppSettings;
import app.collage.CategoryManager;
import app.watermark.view.WatermarkExportView;

/**
 * The single-shot camera: the flash, the self-timer (0, 5, 10 or 20 s, kept), the photo taken and
 * its export with the watermark, and how the device is held.
 */
public class TakePhotoPresenter extends TitlePresenter<WatermarkExportView> {
    private static final int[] DELAYS = {0, 5, 10, 20};
    private static final String TIMER = "take_photo_timer";

    private boolean flashOn;
    private Bitmap photo;
    private CameraScreenTypes.ScreenOrientation orientation;
    private OrientationEventListener orientationListener;

    @Override
    public void onStart2() {
        super.onStart2();
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                // ORIENTATION_UNKNOWN, reported when the device lies flat, keeps the last quarter.
                if (degrees != ORIENTATION_UNKNOWN) {
                    onHeld(degrees);
                }
            }
        };
        orientationListener.enable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if onStart2 never ran; disabling stops the sensor callbacks.
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    /** The quarter the device is turned to, from 315-44 (upright) on; the view hears of a change. */
    private void onHeld(int degrees) {
        CameraScreenTypes.ScreenOrientation[] quarters = {CameraScreenTypes.ScreenOrientation.Port, CameraScreenTypes.ScreenOrientation.Land,
                CameraScreenTypes.ScreenOrientation.ReversePort, CameraScreenTypes.ScreenOrientation.ReverseLand};
        // Adding 45 centres each quarter: 315 to 44 gives 0, 45 to 134 gives 1, and 359 gives 404
        // / 90 = 4, % 4 = 0.
        CameraScreenTypes.ScreenOrientation held = quarters[(degrees + 45) / 90 % 4];
        // The view hears only of changes; the first reading always differs from the null start.
        if (held != orientation) {
            orientation = held;
            model.addExportOption(held);
        }
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public void setFlashOn(boolean flashOn) {
        this.flashOn = flashOn;
    }

    /** The camera runs while no photo is held. */
    public boolean isCameraEnabled() {
        return photo == null;
    }

    public int getSavedTimerDelay() {
        return CategoryManager.getInstance().getInt(TIMER);
    }

    /** The self-timer; with next, the next of 0, 5, 10 and 20 s becomes it and is kept. */
    public int getTimerDelay(boolean next) {
        int delay = getSavedTimerDelay();
        if (next) {
            int index = 0;
            // A saved value not in DELAYS leaves index at 4, and (4 + 1) % 4 gives 5 s.
            while (index < DELAYS.length && DELAYS[index] != delay) {
                index++;
            }
            // Cycles 0 → 5 → 10 → 20 → 0.
            delay = DELAYS[(index + 1) % DELAYS.length];
            CategoryManager.getInstance().putInt(TIMER, delay);
        }
        return delay;
    }

    /** Counts the self-timer down on the view, then runs the task, with the shutter's sound. */
    public void startTimer(Runnable task, boolean sound) {
        // The delay is read once at start; a change during the countdown doesn't affect it.
        tick(getSavedTimerDelay(), task, sound);
    }

    private void tick(int seconds, Runnable task, boolean sound) {
        model.setTime(seconds);
        // A 5 s delay shows 5, 4, 3, 2, 1, 0 a second apart; the task runs at the 0 call, and at
        // once for delay 0.
        if (seconds > 0) {
            postDelayed(() -> tick(seconds - 1, task, sound), 1000L);
            return;
        }
        if (sound) {
            // The shutter sound plays just before the task, and only when asked for.
            new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
        }
        task.run();
    }

    public Bitmap getPhotoBitmap() {
        return photo;
    }

    /** Keeps the photo taken; the front lens's photo is mirrored, as the preview showed it, unless front mirroring is off. */
    public void savePhoto(boolean backCamera, Bitmap bitmap) {
        // A null bitmap stays null, so the camera remains enabled.
        boolean mirror = bitmap != null && !backCamera && !AppSettings.getInstance().isMirrorDisabled();
        photo = mirror ? BitmapPool.mirror(bitmap) : bitmap;
    }

    /** Saves the photo with the watermark and the logo drawn in, into the save folder; the screen then closes. */
    public void exportPhoto(YishanWatermarkView watermarkView, Bitmap logo, String securityCode) {
        AppSettings settings = AppSettings.getInstance();
        // A photo must have been taken first; finish runs once the share completes.
        settings.sharePhoto(activity, photo, BitmapPool.fromView(watermarkView.getContentView()), logo,
                settings.createShareRequest(watermarkView, securityCode), 2, this::finish, null);
    }

    /** Drops the photo; the camera comes back. */
    public void retake() {
        // Clearing photo is what makes isCameraEnabled true again.
        photo = null;
        model.showLoading();
    }
}
