package androidx.camera.core.resolutionselector;

import androidx.camera.core.AspectRatio;

/** Stand-in for CameraX's aspect ratio strategy: the ratio a use case asks for. */
public final class AspectRatioStrategy {
    /**
     * No fallback rule is kept here, unlike the CameraX strategies of these names.
     */
    public static final AspectRatioStrategy RATIO_4_3_FALLBACK_AUTO_STRATEGY = new AspectRatioStrategy(AspectRatio.RATIO_4_3);
    public static final AspectRatioStrategy RATIO_16_9_FALLBACK_AUTO_STRATEGY = new AspectRatioStrategy(AspectRatio.RATIO_16_9);

    private final int preferredAspectRatio;

    private AspectRatioStrategy(int preferredAspectRatio) {
        this.preferredAspectRatio = preferredAspectRatio;
    }

    public int getPreferredAspectRatio() {
        return preferredAspectRatio;
    }
}
