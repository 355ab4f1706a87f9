package androidx.camera.core.resolutionselector;

/** Stand-in for CameraX's resolution strategy: the stand-in device has one size a ratio. */
public final class ResolutionStrategy {
    public static final ResolutionStrategy HIGHEST_AVAILABLE_STRATEGY = new ResolutionStrategy();

    private ResolutionStrategy() {
    }
}
