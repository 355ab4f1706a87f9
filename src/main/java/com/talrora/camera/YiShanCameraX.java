/*
 * Hosts a CameraX preview and still capture inside a frame layout, and wires the inflated
 * settings, control and zoom child views to camera actions. The host calls setActivity before
 * initCamera. initCamera asks for the process camera provider on the main executor, and once it is
 * ready bindUseCases is posted to the preview view. Every rebind, whether from switching camera or
 * changing aspect ratio, unbinds everything, rebuilds preview and capture from the current
 * selector and aspect strategy, resets zoom and creates a fresh zoom controller. Photos go either
 * to a file (with thumbnail, listener and media scan) or to the host's in-memory callback.
 */
package com.talrora.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.MediaScannerConnection;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Rational;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.talrora.camera.view.YiShanCameraControlView;
import com.talrora.camera.view.YiShanCameraSettingView;
import com.talrora.camera.view.YiShanCameraZoomView;

import lib.camera.util.PhotoFiles;
import lib.camera.util.ZoomController;
import lib.camera.util.listener.PhotoSaveListener;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * 高版本CameraX
 */
public class YiShanCameraX extends FrameLayout {
    private static final String logTag = YiShanCameraX.class.getSimpleName();
    /**
     * Kept only until the listener registered in initCamera reads the provider out of it.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private AppCompatActivity activity;
    /**
     * Set in onCameraProviderReady; every bindUseCases call depends on it being non-null.
     */
    private ProcessCameraProvider cameraProvider;

    private PreviewView previewView;
    /**
     * Main-thread executor from initCamera, so the provider listener and all capture callbacks run
     * on the main thread.
     */
    private Executor executor;
    private YiShanCameraSettingView settingView;
    private YiShanCameraControlView controlView;
    private YiShanCameraZoomView zoomView;
    private ZoomController zoomController;

    // use cases
    private ImageCapture imageCapture;
    private Camera camera;
    /**
     * switchCamera compares this by reference against the two default selectors, so any other
     * selector instance switches to the back camera on the next toggle.
     */
    private CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
    /**
     * Replaced by a new instance on every bind; this initial one is never bound.
     */
    private Preview preview = new Preview.Builder().build();
    private AspectRatioStrategy aspectRatioStrategy = AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY;
    /**
     * Null until the first bind, so toggleAspectRatio needs a completed bind first.
     */
    private ResolutionSelector resolutionSelector;


    // listeners
    private PhotoSaveListener photoSaveListener;
    private ImageCapture.OnImageCapturedCallback captureCallback;

    /**
     * Child views are not available yet; they are looked up in onFinishInflate.
     */
    public YiShanCameraX(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindUseCases() {
        try {
            // Releasing all earlier use cases first lets the newly built preview and capture take
            // the camera, including after a lens switch.
            cameraProvider.unbindAll();

           // Preview and capture share this selector, so the on-screen frame and saved photos
           // follow the same aspect preference at the highest available resolution.
           resolutionSelector = new ResolutionSelector.Builder()
                    .setAspectRatioStrategy(aspectRatioStrategy)
                    .setResolutionStrategy(ResolutionStrategy.HIGHEST_AVAILABLE_STRATEGY).build();

            preview = new Preview.Builder().setResolutionSelector(resolutionSelector).build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            // The target rotation is read once at bind time; a later display rotation is not
            // applied until the next rebind.
            imageCapture = new ImageCapture.Builder()
                    .setBufferFormat(ImageFormat.JPEG)
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_ZERO_SHUTTER_LAG)
                    .setTargetRotation(activity.getWindowManager().getDefaultDisplay().getRotation())
                    .setResolutionSelector(resolutionSelector)
                    .build();

            // The viewport takes the preview's laid-out pixel size, for example 1080 by 1920 gives
            // 1080/1920, so both use cases are cropped to what the preview shows; it needs a
            // measured, attached view.
            ViewPort viewPort = new ViewPort.Builder(new Rational(previewView.getWidth(), previewView.getHeight()), previewView.getDisplay().getRotation()).build();

            UseCaseGroup useCaseGroup = new UseCaseGroup.Builder().addUseCase(preview).addUseCase(imageCapture).setViewPort(viewPort).build();

            // Bound to the activity's lifecycle, so the camera stops and resumes with it.
            camera = cameraProvider.bindToLifecycle(activity, cameraSelector, useCaseGroup);

            // Linear zoom 0 puts each freshly bound camera back at its minimum zoom.
            camera.getCameraControl().setLinearZoom(0);

            // A new controller is needed because the old one holds the previous camera object.
            initZoomController();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initZoomController() {
        zoomController = new ZoomController(camera, previewView);
        // Routing its zoom events through setZoomRatio keeps the camera and the zoom view on the
        // same value.
        zoomController.setZoomListener(this::setZoomRatio);
    }

    /**
     * Receives one of the preset values, 1.0 or 2.0, from the zoom view.
     */
    private void onZoomSelected(float selected_zoom) {
        Log.d(logTag, "ZoomSelectedListener: " + selected_zoom);
        setZoomRatio(selected_zoom);
    }

    private void onTakePhotoClicked(View v) {
        takePhotoWithCallback();
    }

    private void onSwitchCameraClicked(View v) {
        switchCamera();
    }

    /**
     * Cycles ON to OFF, AUTO to ON, and any other mode to AUTO; ImageCapture starts at OFF, so the
     * first tap gives AUTO, then ON, then OFF.
     */
    private void onFlashClicked(View v) {
        int currentFlashMode = imageCapture.getFlashMode();
        if (currentFlashMode == ImageCapture.FLASH_MODE_ON) {
            setFlashMode(ImageCapture.FLASH_MODE_OFF);
            settingView.setFlashMode("闪光灯 关");
        } else if (currentFlashMode == ImageCapture.FLASH_MODE_AUTO) {
            setFlashMode(ImageCapture.FLASH_MODE_ON);
            settingView.setFlashMode("闪光灯 开");
        } else {
            setFlashMode(ImageCapture.FLASH_MODE_AUTO);
            settingView.setFlashMode("闪光灯 自动");
        }
    }

    /**
     * Any returned ratio other than RATIO_4_3 is labelled 16:9.
     */
    private void onRatioClicked(View v) {
        int aspectRatio = toggleAspectRatio();
        String ratioText = String.format("比例： %s", aspectRatio == AspectRatio.RATIO_4_3 ? "4:3" : "16:9");
        settingView.setRatioStrategy(ratioText);
    }


    private void showThumbnail(Bitmap thumbnailBitmap) {
        controlView.setThumbnail(thumbnailBitmap);
    }

    /**
     * Runs on the main executor once the provider future completes.
     */
    private void onCameraProviderReady() {
        try {
            cameraProvider = cameraProviderFuture.get();
            // The viewport needs the preview attached and laid out, which a host that starts the
            // camera while creating its screen hasn't done yet; a post waits until it is.
            previewView.post(this::bindUseCases);
        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }


    public static String getLogTag() {
        return logTag;
    }


    /**
     * Static accessors that the anonymous capture callbacks use to reach this instance's fields.
     */
    public static PhotoSaveListener getPhotoSaveListener(YiShanCameraX yiShanCameraX) {
        return yiShanCameraX.photoSaveListener;
    }


    /**
     * Writes the JPEG to a new file from PhotoFiles; the saved and error callbacks run on the main
     * executor.
     */
    public void takePhotoToFile() {
        File photoFile = PhotoFiles.createPhotoFile();
        Log.d(logTag, "take photo: " + photoFile.getAbsolutePath());
        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();
        imageCapture.takePicture(outputOptions, executor, new ImageCapture.OnImageSavedCallback() {
            private void showCaptureError(ImageCaptureException exception) {
                Toast.makeText(getActivity(YiShanCameraX.this), "拍照失败：" + exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                // The toast is shown through the activity's UI thread.
                getActivity(YiShanCameraX.this).runOnUiThread(() -> showCaptureError(exception));
            }

            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                Log.d(getLogTag(), "onImageSaved: " + photoFile.getAbsolutePath());
                // The thumbnail is updated first, then the optional listener is told, then the
                // media scanner is asked to index the file so other apps can see it.
                updateThumbnail(photoFile);
                if (getPhotoSaveListener(YiShanCameraX.this) != null) {
                    getPhotoSaveListener(YiShanCameraX.this).onPhotoSaved(photoFile);
                }
                final List<String> paths = Collections.singletonList(photoFile.getAbsolutePath());
                // The scanner takes a path array, hence the single-element list converted to
                // String[].
                MediaScannerConnection.scanFile(getActivity(YiShanCameraX.this), paths.toArray(new String[0]), null, null);
            }
        });
    }

    public static AppCompatActivity getActivity(YiShanCameraX yiShanCameraX) {
        return yiShanCameraX.activity;
    }

    public static ImageCapture.OnImageCapturedCallback getCaptureCallback(YiShanCameraX yiShanCameraX) {
        return yiShanCameraX.captureCallback;
    }

    /**
     * In-memory capture used by the shutter button; both results are forwarded to the callback set
     * through setImageCaptureCallback, which must be set before capturing.
     */
    public void takePhotoWithCallback() {
        imageCapture.takePicture(executor, new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(@NonNull ImageProxy image) {
                super.onCaptureSuccess(image);
                Log.d(getLogTag(), "onCaptureSuccess: ");
                getCaptureCallback(YiShanCameraX.this).onCaptureSuccess(image);
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                super.onError(exception);
                getCaptureCallback(YiShanCameraX.this).onError(exception);
            }
        });
    }

    /**
     * Must be set before initCamera; it is also the lifecycle owner, the source of display
     * rotation and the toast context.
     */
    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setAspectRatioStrategy(AspectRatioStrategy aspectRatioStrategy) {
        this.aspectRatioStrategy = aspectRatioStrategy;
        // Rebinds at once, so the preview restarts with the new strategy.
        bindUseCases();
    }


    public void setCounterDown(int timeSecond) {
    }


    public void setFlashMode(int flashMode) {
        // Applies to the current capture use case only; the next rebind builds a new one without
        // this mode.
        imageCapture.setFlashMode(flashMode);
    }

    public void setImageCaptureCallback(ImageCapture.OnImageCapturedCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    public void setZoomRatio(float zoomRatio) {
        camera.getCameraControl().setZoomRatio(zoomRatio);
        // The zoom view is updated alongside the camera so the selected preset shows the value
        // just applied.
        zoomView.setZoomRatio(zoomRatio);
    }

    public void setThumbnailAsync(Bitmap thumbnailBitmap) {
        // Safe to call from a background thread because the view update is posted to the UI
        // thread.
        activity.runOnUiThread(() -> showThumbnail(thumbnailBitmap));
    }

    public void updateThumbnail(File photoFile) {
        controlView.setThumbnail(photoFile);
    }

    public void initCamera() {
        executor = ContextCompat.getMainExecutor(activity);
        cameraProviderFuture = ProcessCameraProvider.getInstance(activity);
        // The listener runs on the main executor, which is also where bindUseCases later runs via
        // the preview's post.
        cameraProviderFuture.addListener(this::onCameraProviderReady, executor);
    }

    /**
     * 在后置和前置两个摄像头切换
     */
    public void switchCamera() {
        // Toggles between the two default selectors and rebinds so the new lens takes over.
        if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
        } else {
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
        }
        bindUseCases();
    }

    /**
     * 改变宽高比
     *
     * @return 新的宽高比
     */
    public int toggleAspectRatio() {
        Log.d(logTag, "changeAspectRatioStrategy: " + resolutionSelector.getAspectRatioStrategy().getPreferredAspectRatio());
        // A preferred 16:9 becomes 4:3 with auto fallback; any other preference becomes 16:9.
        AspectRatioStrategy aspectRatioStrategy = resolutionSelector.getAspectRatioStrategy().getPreferredAspectRatio() == AspectRatio.RATIO_16_9 ?
                AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY :
                AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY;
        setAspectRatioStrategy(aspectRatioStrategy);
        // Returns the preferred ratio of the strategy just applied, which onRatioClicked turns
        // into its label.
        return aspectRatioStrategy.getPreferredAspectRatio();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        previewView = findViewById(R.id.previewViewId);
        settingView = findViewById(R.id.settingViewId);
        controlView = findViewById(R.id.controlViewId);
        previewView.setScaleType(PreviewView.ScaleType.FIT_CENTER);
        previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
        zoomView = findViewById(R.id.zoomViewId);
        // Two zoom presets offered in the zoom view.
        zoomView.setZoomList(Arrays.asList(1.0f, 2.0f));
        zoomView.setOnZoomSelectedListener(selected_zoom -> onZoomSelected(selected_zoom));
        controlView.setTakePhoto(this::onTakePhotoClicked);
        settingView.setSettingsListener(this::onSwitchCameraClicked);
        settingView.setFlashModeListener(this::onFlashClicked);
        settingView.setAspectRatioStrategyListener(this::onRatioClicked);
    }
}
