package androidx.camera.core;

import android.graphics.Bitmap;

import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's image capture: takes the bound camera's picture at once on the given
 * executor, as a JPEG in the file asked or as an ImageProxy. It keeps the flash mode; buffer
 * format, capture mode and rotation change nothing.
 */
public final class ImageCapture extends UseCase {
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int CAPTURE_MODE_ZERO_SHUTTER_LAG = 2;

    private int flashMode = FLASH_MODE_OFF;

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback callback) {
        executor.execute(() -> {
            if (camera == null) {
                callback.onError(new ImageCaptureException("Not bound to a camera"));
                return;
            }
            try (FileOutputStream out = new FileOutputStream(outputFileOptions.file)) {
                camera.picture(resolutionSelector).compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                callback.onError(new ImageCaptureException(e.getMessage()));
                return;
            }
            callback.onImageSaved(new OutputFileResults());
        });
    }

    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        executor.execute(() -> {
            if (camera == null) {
                callback.onError(new ImageCaptureException("Not bound to a camera"));
            } else {
                // The callback gets an empty ImageProxy with no planes, size or close(). CameraX
                // hands over the captured frame instead, and the receiver must close it.
                callback.onCaptureSuccess(new ImageProxy() {
                });
            }
        });
    }

    public static final class Builder {
        /**
         * Every call to build() returns this one instance, whereas CameraX builds a new
         * ImageCapture on each call.
         */
        private final ImageCapture imageCapture = new ImageCapture();

        public Builder setBufferFormat(int bufferFormat) {
            return this;
        }

        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setResolutionSelector(ResolutionSelector resolutionSelector) {
            imageCapture.resolutionSelector = resolutionSelector;
            return this;
        }

        public ImageCapture build() {
            return imageCapture;
        }
    }

    public static final class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults {
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }
}
