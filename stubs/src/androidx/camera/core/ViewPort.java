package androidx.camera.core;

import android.util.Rational;

/** Stand-in for CameraX's viewport: the stand-in device crops nothing to it. */
public final class ViewPort {
    public static final class Builder {
        public Builder(Rational aspectRatio, int rotation) {
        }

        public ViewPort build() {
            return new ViewPort();
        }
    }
}
