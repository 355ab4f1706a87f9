package androidx.camera.core.resolutionselector;

/** Stand-in for CameraX's resolution selector: the aspect ratio strategy a use case asks for. */
public final class ResolutionSelector {
    private AspectRatioStrategy aspectRatioStrategy = AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY;

    public AspectRatioStrategy getAspectRatioStrategy() {
        return aspectRatioStrategy;
    }

    public static final class Builder {
        private final ResolutionSelector selector = new ResolutionSelector();

        public Builder setAspectRatioStrategy(AspectRatioStrategy aspectRatioStrategy) {
            selector.aspectRatioStrategy = aspectRatioStrategy;
            return this;
        }

        /**
         * The strategy is dropped here, whereas CameraX picks the output size by it.
         */
        public Builder setResolutionStrategy(ResolutionStrategy resolutionStrategy) {
            return this;
        }

        public ResolutionSelector build() {
            return selector;
        }
    }
}
