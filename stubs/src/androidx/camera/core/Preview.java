package androidx.camera.core;

import android.graphics.Bitmap;

import androidx.camera.core.resolutionselector.ResolutionSelector;

/** Stand-in for CameraX's preview: hands the bound camera's frame to its surface provider. */
public final class Preview extends UseCase {
    /** Where the frames go (PreviewView gives one). */
    public interface SurfaceProvider {
        void onFrame(Bitmap frame);
    }

    private SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    void show(Bitmap frame) {
        if (surfaceProvider != null) {
            surfaceProvider.onFrame(frame);
        }
    }

    public static final class Builder {
        private final Preview preview = new Preview();

        public Builder setResolutionSelector(ResolutionSelector resolutionSelector) {
            preview.resolutionSelector = resolutionSelector;
            return this;
        }

        public Preview build() {
            return preview;
        }
    }
}
