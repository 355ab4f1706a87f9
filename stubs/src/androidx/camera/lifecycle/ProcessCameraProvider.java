package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCaseGroup;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for CameraX's process camera provider: the stand-in device (see Camera), ready at
 * once. One lens is bound at a time; the lifecycle owner is not watched.
 */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private Camera camera;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new Ready();
    }

    /** A future that already holds the provider. */
    private static final class Ready extends FutureTask<ProcessCameraProvider> implements ListenableFuture<ProcessCameraProvider> {
        Ready() {
            super(() -> INSTANCE);
            run();
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }
    }

    public void unbindAll() {
        if (camera != null) {
            camera.close();
            camera = null;
        }
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCaseGroup useCaseGroup) {
        // CameraX keeps earlier bindings; here each bind first closes the last camera.
        unbindAll();
        camera = new Camera(cameraSelector, useCaseGroup);
        return camera;
    }
}
