package androidx.camera.core;

import androidx.camera.core.resolutionselector.ResolutionSelector;

/** Stand-in for CameraX's use case: what a camera is bound to, with the resolution it asks for. */
public abstract class UseCase {
    Camera camera;
    ResolutionSelector resolutionSelector = new ResolutionSelector.Builder().build();
}
