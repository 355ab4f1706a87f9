package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for CameraX's use case group: use cases bound together (the viewport crops nothing). */
public final class UseCaseGroup {
    final List<UseCase> useCases = new ArrayList<>();

    public static final class Builder {
        private final UseCaseGroup group = new UseCaseGroup();

        public Builder addUseCase(UseCase useCase) {
            group.useCases.add(useCase);
            return this;
        }

        /**
         * Ignored here; CameraX crops to it.
         */
        public Builder setViewPort(ViewPort viewPort) {
            return this;
        }

        public UseCaseGroup build() {
            return group;
        }
    }
}
