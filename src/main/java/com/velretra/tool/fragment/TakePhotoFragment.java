/*
 * Runs a camera screen that previews, counts down, captures and watermarks one photo at a time.
 * Lifecycle callbacks and permission checks open the preview, which layoutPreview sizes from the
 * stored aspect option before resuming the camera view. The shutter either starts the presenter's
 * timer, whose callback captures, or exports a photo already taken. The captured bitmap comes back
 * through onPhotoCaptured, is stored by the presenter, and switches the controls into result mode
 * until a retake. The presenter holds the shared state (flash, timer delay, current photo), and
 * the view callbacks setTime, addExportOption and showLoading are implemented here.
 */
package com.velretra.tool.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;
import com.velretra.tool.fragment.address.AddressFragment;
import com.velretra.tool.widget.ZoomControlView;
import com.velretra.tool.widget.watermark.YishanWatermarkLogoView;
import com.velretra.tool.widget.watermark.YishanWatermarkView;

import app.ui.dialog.ConfirmDialog;
import app.core.base.launcher.ActivityLauncher;
import app.base.listener.ClickListener;
import app.common.util.DialogManager;
import app.image.watermark.ViewUtils;
import app.bean.CameraScreenTypes;
import app.core.tool.bean.PreviewSize;
import app.collage.AppSettings;
import app.collage.ImageRotator;
import app.collage.TouchZoomHelper;
import app.core.tool.presenter.TakePhotoPresenter;
import app.image.watermark.DensityUtils;
import app.image.watermark.ToastHelper;
import app.watermark.view.WatermarkExportView;
import app.permission.request.PermissionChecker;
import app.watermark.render.PackEntry;

import ext.camera.preview.CameraPreview;

import org.wysaid.view.CameraRecordGLSurfaceView;

public class TakePhotoFragment extends TitleFragment<TakePhotoPresenter> implements WatermarkExportView, CameraPreview.PreviewListener {

    /**
     * Set in onViewCreated; every later method assumes these views are non-null, even where a few
     * still check.
     */
    private CameraRecordGLSurfaceView mCameraView;
    private FrameLayout mPreviewContainer;
    private ImageView mTimerView;
    private ImageView mFlashView;
    private ImageView mPreviewImage;
    private YishanWatermarkLogoView mLogoView;
    private YishanWatermarkView mWatermarkLayer;
    private View mMaskView;
    private TextView mCountdownView;

    private TextView mWatermarkView;
    private View mBottomPanel;
    private View mShutterButton;
    private TextView mRetakeHint;
    private View mCameraClickArea;
    private View mTopPanel;
    private ZoomControlView mZoomView;

    @Override
    public void onViewCreated(final LayoutInflater inflater, final View view) {
        super.onViewCreated(inflater, view);
        view.findViewById(R.id.U8).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(final View v) {
                mCameraView.o();
            }
        });
        mFlashView = view.findViewById(R.id.T8);
        // Without camera permission only a toast is shown; otherwise the flag flips and the icon,
        // the presenter and the camera view get the new state together.
        mFlashView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(final View v) {
                if (!PermissionChecker.isGranted(activity, Manifest.permission.CAMERA)) {
                    ToastHelper.getInstance().show(BaseApplication.instance, BaseApplication.instance.getString(R.string.n7));
                } else {
                    boolean flashOn = !presenter.isFlashOn();
                    mFlashView.setImageResource(flashOn ? R.drawable.f5 : R.drawable.e5);
                    presenter.setFlashOn(flashOn);
                    mCameraView.k(flashOn ? "on" : "off");
                }
            }
        });
        mLogoView = view.findViewById(R.id.Z8);
        mTimerView = view.findViewById(R.id.S8);
        mTimerView.setOnClickListener((viewAgain) -> onTimerClick(viewAgain));
        mCameraView = view.findViewById(R.id.P8);
        mPreviewContainer = view.findViewById(R.id.Q8);
        mMaskView = view.findViewById(R.id.b9);
        mTopPanel = view.findViewById(R.id.e9);
        mCountdownView = view.findViewById(R.id.d9);
        mBottomPanel = view.findViewById(R.id.X8);
        mPreviewImage = view.findViewById(R.id.a9);
        mShutterButton = view.findViewById(R.id.c9);
        mShutterButton.setOnClickListener((v) -> onShutterClick(v));
        // Three cases: with permission and a known location the address page opens; with
        // permission but no location yet a fresh location request starts and a toast is shown;
        // without permission the permission flow starts.
        view.findViewById(R.id.W8).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(final View v) {
                boolean hasLocationPermission = PermissionChecker.isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                if (hasLocationPermission && AppSettings.getInstance().getLocation(false) != null) {
                    AddressFragment.start(activity);
                } else if (hasLocationPermission) {
                    AppSettings.getInstance().requestLocation();
                    ToastHelper.getInstance().show(activity, activity.getString(R.string.m4));
                } else {
                    triggerLocationPermission();
                }
            }
        });
        mZoomView = view.findViewById(R.id.gq);
        // The watermark layer takes its size from the preview container, opens the selector on
        // tap, does not cache its template id, cannot be dragged and gets an empty render action.
        mWatermarkLayer = view.findViewById(R.id.f9);
        mWatermarkLayer.setLayoutSizeReference(mPreviewContainer);
        mWatermarkLayer.setOnWatermarkTapListener(() -> openWatermarkSelector());
        mWatermarkLayer.setCacheTemplateId(false);
        mWatermarkLayer.setDisableMove(true);
        mWatermarkLayer.setMarkRenderAction(() -> {
        });
        mZoomView.setOnZoomChangedListener(new ZoomControlView.ZoomListener() {
            @Override
            public void onZoomChanged(final float zoom) {
                setCameraZoom(zoom);
            }
        });
        mWatermarkView = view.findViewById(R.id.Y8);
        mCameraClickArea = view.findViewById(R.id.V8);
        // A tap here only registers this fragment as the layer's export listener.
        mWatermarkView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(final View v) {
                mWatermarkLayer.setExportListener(TakePhotoFragment.this);
            }
        });
        mRetakeHint = view.findViewById(R.id.R8);
        mRetakeHint.setOnClickListener((v) -> showRetakeDialog(v));
        // Runs last because the touch helper reads mZoomView's current value and mCameraView, both
        // bound above.
        setupTouchFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the camera is enabled and permission is missing, the request waits until the
        // fragment is visible and does not send the user to settings; with permission the preview
        // is rebuilt through layoutPreview. Otherwise only the GL view is resumed.
        if (presenter.isCameraEnabled()) {
            boolean hasPermission = PermissionChecker.isGranted(activity, Manifest.permission.CAMERA);
            if (!hasPermission) {
                runWhenVisible(() -> requestCameraPermissionQuietly());
            } else {
                openCameraSafely();
            }
        } else {
            mCameraView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCameraView.B()) {
            mCameraView.y();
        }
        // Pairs with onResume: the GL view is paused here and resumed in onResume or at the end of
        // layoutPreview.
        mCameraView.i(null);
        mCameraView.onPause();
    }

    @Override
    public int getLayoutId() {
        return R.layout.j1;
    }

    @Override
    public String getPageName() {
        return "TakePhotoFragment";
    }

    /**
     * Hosts the fragment in BaseActivity with the title bar turned off.
     */
    public static void launch(final Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, BaseActivity.class);
        intent.putExtra("has_title", false);
        ActivityLauncher.startActivity(activity, TakePhotoFragment.class, intent);
    }

    @Override
    public void initData() {
        super.initData();
        // Shows the icon for the saved delay and restores the logo state before any capture.
        updateTimerIcon(presenter.getSavedTimerDelay());
        mLogoView.setLogo(AppSettings.getInstance().isLogoEnabled());
    }

    /**
     * Does nothing until both a template and its data bean exist. The bind is posted so it runs on
     * the layer's next message loop turn, after the layout params set in layoutPreview and
     * resetWatermarkLayout.
     */
    private void updateWatermarkTemplate() {
        if (mWatermarkLayer == null) {
            return;
        }
        PackEntry selectedTemplate = mWatermarkLayer.getTemplate();
        if (selectedTemplate == null || mWatermarkLayer.getWatermarkNewBean() == null) {
            return;
        }
        mWatermarkLayer.post(() -> applyWatermarkTemplate(selectedTemplate));
    }

    private void openWatermarkSelector() {
        AppSettings.getInstance().openSelector(this, mWatermarkLayer);
    }

    private void onCameraReadyTakePhoto() {
        takePhoto();
    }

    /**
     * A denied camera permission opens the request with the go-to-settings option. Without a
     * stored photo, the click area turns clickable and the presenter's timer runs first; takePhoto
     * is reached only through the timer callback.
     */
    private void onShutterClick(final View v) {
        if (!PermissionChecker.isGranted(activity, Manifest.permission.CAMERA)) {
            requestCameraPermission(true);
            return;
        }
        if (presenter.getPhotoBitmap() != null) {
            // A photo is already taken: export it together with the watermark and logo.
            presenter.exportPhoto(mWatermarkLayer, ViewUtils.captureView(mLogoView), mLogoView.getSecurityCode());
        } else {
            mCameraClickArea.setClickable(true);
            presenter.startTimer(() -> onCameraReadyTakePhoto(), true);
        }
    }

    /**
     * Only 5, 10 and 20 seconds have their own icons; any other value, such as 0 or 3, keeps the
     * default icon.
     */
    private void updateTimerIcon(int seconds) {
        int iconRes = R.drawable.b4;
        if (seconds == 5) {
            iconRes = R.drawable.i4;
        } else if (seconds == 10) {
            iconRes = R.drawable.e4;
        } else if (seconds == 20) {
            iconRes = R.drawable.g4;
        }
        mTimerView.setImageResource(iconRes);
    }

    private void takePhoto() {
        // The flash mode is set again from presenter state right before capture, so a capture
        // after a timer still uses the current flag; these constants are the same "on" and "off"
        // strings used by the flash button.
        mCameraView.k(presenter.isFlashOn() ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
        // The white mask animates at the same moment the capture is requested.
        showFlashMask();
        mCameraView.p(this);
    }

    private void onTimerClick(final View v) {
        // The presenter returns the delay to show after the click, and the icon follows that
        // value.
        int newDelay = presenter.getTimerDelay(true);
        updateTimerIcon(newDelay);
    }

    @Override
    public void onPhotoCaptured(final Bitmap bitmap) {
        runOnUi(() -> onPhotoTaken(bitmap));
    }

    /**
     * The click area is disabled and the presenter gets the result even when the bitmap is null; a
     * null bitmap then returns early and leaves the screen in live preview mode.
     */
    private void onPhotoTaken(final Bitmap bitmap) {
        mCameraClickArea.setClickable(false);
        AppSettings.getInstance().resetCapture();
        presenter.savePhoto(mCameraView.d(), bitmap);
        if (bitmap == null) {
            return;
        }
        // Shows the presenter's stored bitmap, not the raw argument, so the preview matches what
        // savePhoto kept.
        mPreviewImage.setImageBitmap(presenter.getPhotoBitmap());
        showPhotoResult(true);
    }

    /**
     * true switches to result mode (zoom hidden, still image shown, retake text); false restores
     * live preview, hides the logo and drops the bottom offset to 0.
     */
    private void showPhotoResult(boolean captured) {
        if (captured) {
            mZoomView.setVisibility(View.GONE);
            mPreviewImage.setVisibility(View.VISIBLE);
            mShutterButton.setBackgroundResource(R.drawable.q3);
            mRetakeHint.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.r3, 0, 0);
            mRetakeHint.setText(R.string.G6);
            // Posted so the logo placement is computed after the preview image has been laid out
            // with its new bitmap.
            mPreviewImage.post(() -> showWatermarkLogo());
        } else {
            mZoomView.setVisibility(View.VISIBLE);
            mShutterButton.setBackgroundResource(R.drawable.s3);
            mRetakeHint.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.p3, 0, 0);
            mPreviewImage.setVisibility(View.GONE);
            mRetakeHint.setText(R.string.C6);
            mLogoView.setVisibility(View.INVISIBLE);
            updateBottomMargin(0);
        }
    }

    private void showWatermarkLogo() {
        mLogoView.setVisibility(View.VISIBLE);
        // The offset from ImageRotator is rounded to whole pixels and used as the bottom margin
        // for both the watermark layer and the logo.
        int watermarkHeight = Math.round(ImageRotator.getBottomMargin(mPreviewImage));
        updateBottomMargin(watermarkHeight);
    }

    /**
     * The watermark pins bottom-left and the logo bottom-right, both lifted by the same margin;
     * only the watermark layer is null-checked.
     */
    private void updateBottomMargin(final int margin) {
        if (mWatermarkLayer != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWatermarkLayer.getLayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            params.bottomMargin = margin;
            mWatermarkLayer.setLayoutParams(params);
        }
        FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) mLogoView.getLayoutParams();
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        logoParams.bottomMargin = margin;
        mLogoView.setLayoutParams(logoParams);
    }

    private void applyWatermarkTemplate(final PackEntry selectedTemplate) {
        mWatermarkLayer.bindTemplate(selectedTemplate, mWatermarkLayer.getWatermarkNewBean());
    }

    private void openCameraSafely() {
        runWhenVisible(() -> showPreview());
    }

    private void showPreview() {
        mPreviewContainer.setVisibility(View.VISIBLE);
        layoutPreview(AppSettings.getInstance().getSizeType());
    }

    /**
     * Option 0: 4:3 clamped to the space between the panels (width 1080 gives 1440; screen 2340,
     * top 200, bottom 238dp = 714px leaves 1426, so height 1426). Option 1: 16:9 (1920) above a
     * 50dp margin. Option 2: square (1080). Option 3: full screen height, centred. Any other value
     * keeps 4:3 and leaves the params unchanged.
     */
    private void layoutPreview(final int screenOption) {
        // The GL view is paused before its size and layout change and resumed near the end, after
        // the new size, watermark layout and template have been set.
        mCameraView.i(null);
        mCameraView.onPause();
        int topHeight = mTopPanel.getHeight();
        int width = DensityUtils.getScreenWidth(activity);
        int height = width * 4 / 3;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPreviewContainer.getLayoutParams();
        if (screenOption == 0) {
            int bottomHeight = DensityUtils.dpToPx(activity, 238.0f);
            int availableHeight = DensityUtils.getScreenHeight(activity) - topHeight - bottomHeight;
            if (availableHeight < height) {
                height = availableHeight;
            }
            params.height = height;
            params.topMargin = topHeight;
            params.bottomMargin = bottomHeight;
            params.gravity = Gravity.BOTTOM;
        } else if (screenOption == 1) {
            height = width * 16 / 9;
            params.height = height;
            params.bottomMargin = DensityUtils.dpToPx(activity, 50.0f);
            params.topMargin = 0;
            params.gravity = Gravity.BOTTOM;
        } else if (screenOption == 2) {
            height = width;
            params.height = height;
            params.topMargin = 0;
            params.bottomMargin = DensityUtils.dpToPx(activity, 238.0f);
            params.gravity = Gravity.BOTTOM;
        } else if (screenOption == 3) {
            height = DensityUtils.getScreenHeight(activity);
            params.height = height;
            params.bottomMargin = 0;
            params.topMargin = 0;
            params.gravity = Gravity.CENTER;
        }
        // The computed width and height go to the camera view before the container params are
        // applied, so both use the same numbers.
        mCameraView.h(width, height);
        loadWatermark();
        mPreviewContainer.setLayoutParams(params);
        resetWatermarkLayout();
        updateWatermarkTemplate();
        mCameraView.onResume();
        // Panel colours and sizes are set after the camera view resumes; they depend only on the
        // option value.
        applyAspectSize(screenOption);
    }

    private void applyAspectSize(final int previewType) {
        setBottomBarColor(previewType);
        setBottomPanelHeight(previewType == 1);
        setControlsHighlighted(previewType == 1 || previewType == 3);
    }

    /**
     * Options 1 and 3 both use colour c0; all other options use D0.
     */
    private void setBottomBarColor(final int previewType) {
        int colorId = R.color.c0;
        if (previewType == 3) {
            mBottomPanel.setBackgroundColor(BaseApplication.instance.getResources().getColor(R.color.c0));
        } else {
            mBottomPanel.setBackgroundColor(BaseApplication.instance.getResources().getColor(previewType == 1 ? colorId : R.color.D0));
        }
    }

    /**
     * The bottom panel is 268dp for option 1 and 238dp otherwise; 238dp is also the panel height
     * assumed by options 0 and 2 in layoutPreview.
     */
    private void setBottomPanelHeight(final boolean selected) {
        View bottomPanel = find(R.id.O8);
        ViewGroup.LayoutParams params = bottomPanel.getLayoutParams();
        if (selected) {
            params.height = DensityUtils.dpToPx(BaseApplication.instance, 268.0f);
        } else {
            params.height = DensityUtils.dpToPx(BaseApplication.instance, 238.0f);
        }
        bottomPanel.setLayoutParams(params);
    }

    /**
     * Options 1 and 3 put the retake, watermark and shutter views in the selected state.
     */
    private void setControlsHighlighted(final boolean selected) {
        mRetakeHint.setSelected(selected);
        mWatermarkView.setSelected(selected);
        mShutterButton.setSelected(selected);
    }

    /**
     * Returns early without a stored preview size. The height passed depends on the current size
     * type, the width is the stored preview width.
     */
    private void loadWatermark() {
        PreviewSize previewSize = AppSettings.getInstance().getPreviewSize();
        if (previewSize == null) {
            return;
        }
        mCameraView.m(previewSize.heightFor(AppSettings.getInstance().getSizeType()), previewSize.width, true);
    }

    private void setupTouchFocus() {
        // Touch zoom is limited to 1 to 10, matching the range mapped in setCameraZoom, and starts
        // at the zoom control's value; pinch changes are pushed back into the control.
        mCameraView.setOnTouchListener(TouchZoomHelper.attach(mCameraView, 1.0f, 10.0f, mZoomView.getZoomValue(), new TouchZoomHelper.ZoomChangeListener() {
            @Override
            public void onZoomChanged(final float zoom) {
                mZoomView.setZoomValue(zoom);
            }
        }, new TouchZoomHelper.FocusTouchListener() {
            @Override
            public boolean onFocusTouch(final MotionEvent event) {
                // Only ACTION_DOWN triggers focus. The tap is normalised to the view size, so a
                // tap at (540, 720) on a 1080x1440 view gives (0.5, 0.5).
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    float viewWidth = mCameraView.getWidth();
                    float viewHeight = mCameraView.getHeight();
                    float relativeX = event.getX() / viewWidth;
                    float relativeY = event.getY() / viewHeight;
                    mCameraView.c(relativeX, relativeY, new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(final boolean success, final Camera camera) {
                            // A failed autofocus passes the continuous-video focus mode to the
                            // camera object.
                            if (!success) {
                                mCameraView.b().n(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }
                        }
                    });
                }
                // Returns true for every event, so the touch stream is always consumed.
                return true;
            }
        }));
    }

    /**
     * The running animation is cancelled first so a quick second shot restarts from alpha 0. The
     * mask fades in to 0.88 in 42 ms, then fadeOutMask fades it out over 168 ms with deceleration,
     * about 210 ms in all.
     */
    private void showFlashMask() {
        if (mMaskView == null) {
            return;
        }
        mMaskView.animate().cancel();
        mMaskView.setVisibility(View.VISIBLE);
        mMaskView.setAlpha(0f);
        mMaskView.animate()
                .alpha(0.88f)
                .setDuration(42L)
                .withEndAction(() -> fadeOutMask())
                .start();
    }

    private void fadeOutMask() {
        mMaskView.animate()
                .alpha(0f)
                .setDuration(168L)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> hideMask())
                .start();
    }

    /**
     * GONE runs only at the end of the fade-out, so the mask blocks nothing afterwards.
     */
    private void hideMask() {
        mMaskView.setVisibility(View.GONE);
    }

    /**
     * A null orientation is treated as portrait. The 15dp margin goes on the right in portrait and
     * on the left in the other three cases, with rotations of 0, -90, 90 and 180 degrees. The
     * rotation animates over 200 ms, while the new layout params apply at once.
     */
    private void rotateZoomControl(final CameraScreenTypes.ScreenOrientation orientation) {
        float rotation = 0.0f;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mZoomView.getLayoutParams();
        int bottomMargin = DensityUtils.dpToPx(activity, 15.0f);
        if (orientation == null || orientation == CameraScreenTypes.ScreenOrientation.Port) {
            params.rightMargin = bottomMargin;
            params.bottomMargin = 0;
            params.topMargin = 0;
            params.leftMargin = 0;
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        } else if (orientation == CameraScreenTypes.ScreenOrientation.Land) {
            params.leftMargin = bottomMargin;
            params.bottomMargin = 0;
            params.topMargin = 0;
            params.rightMargin = 0;
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
            rotation = -90.0f;
        } else if (orientation == CameraScreenTypes.ScreenOrientation.ReverseLand) {
            params.leftMargin = bottomMargin;
            params.topMargin = 0;
            params.bottomMargin = 0;
            params.rightMargin = 0;
            params.gravity = Gravity.TOP | Gravity.CENTER;
            rotation = 90.0f;
        } else if (orientation == CameraScreenTypes.ScreenOrientation.ReversePort) {
            params.leftMargin = bottomMargin;
            params.bottomMargin = 0;
            params.topMargin = 0;
            params.rightMargin = 0;
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            rotation = 180.0f;
        }
        mZoomView.animate().rotation(rotation).setDuration(200L).start();
        mZoomView.setLayoutParams(params);
    }

    /**
     * Clears any translation and margins, fills the parent with no gravity, then hands the
     * orientation to the layer so it lays out from a clean state.
     */
    private void applyScreenOrientation(final CameraScreenTypes.ScreenOrientation instructions) {
        mWatermarkLayer.setTranslationX(0f);
        mWatermarkLayer.setTranslationY(0f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWatermarkLayer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.bottomMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        params.leftMargin = 0;
        params.gravity = 0;
        mWatermarkLayer.setLayoutParams(params);
        mWatermarkLayer.setCameraScreenOrientation(instructions);
    }

    // Maps the zoom control's 1..10 range onto the camera's zoom steps.
    private void setCameraZoom(final float computedZoom) {
        // The zoom factor is mapped linearly from 1..10 to the camera's range: with maxZoom 30 and
        // zoom 5, 1 + 29/9 * 4 = 13.89, truncated to step 13.
        Camera.Parameters parameters = mCameraView.b().f();
        int maxZoom = parameters.getMaxZoom();
        float zoomRatio = computedZoom;
        float zoomFactor = 1.0f + (maxZoom - 1) / 9.0f * (zoomRatio - 1.0f);
        parameters.setZoom((int) zoomFactor);
        mCameraView.b().o(parameters);
    }

    @Override
    public void setTime(final long second) {
        if (second <= 0) {
            mCountdownView.setVisibility(View.INVISIBLE);
        } else {
            mCountdownView.setText(String.valueOf(second));
            mCountdownView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addExportOption(final CameraScreenTypes.ScreenOrientation cameraScreenOrientation) {
        rotateZoomControl(cameraScreenOrientation);
        applyScreenOrientation(cameraScreenOrientation);
    }

    @Override
    public void showLoading() {
        showPhotoResult(false);
    }

    @Override
    public boolean onBackPressed() {
        if (presenter.getPhotoBitmap() != null) {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setTitle(R.string.E6);
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setMessageTextById(R.string.D6);
            dialog.setSureListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    exit();
                }
            });
            DialogManager.getInstance().addDialog(activity, dialog);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * With a stored photo, confirming asks the presenter to retake; without one the control exits
     * the screen directly.
     */
    private void showRetakeDialog(final View v) {
        if (presenter.getPhotoBitmap() != null) {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setTitle(R.string.I6);
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setMessageTextById(R.string.H6);
            dialog.setSureListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    presenter.retake();
                }
            });
            DialogManager.getInstance().addDialog(activity, dialog);
        } else {
            exit();
        }
    }

    /**
     * Passes true to the same flag position as gotoSettingOnDeny; a grant starts a location
     * request.
     */
    private void triggerLocationPermission() {
        PermissionFragment.requestSingleWithNotice(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION,
                true,
                activity.getString(R.string.l4),
                activity.getString(R.string.k4),
                () -> AppSettings.getInstance().requestLocation(),
                null
        );
    }

    /**
     * A grant reopens the preview through openCameraSafely; gotoSettingOnDeny is true from the
     * shutter and false from onResume.
     */
    private void requestCameraPermission(boolean gotoSettingOnDeny) {
        PermissionFragment.requestSingleWithNotice(
                activity,
                Manifest.permission.CAMERA,
                gotoSettingOnDeny,
                activity.getString(R.string.r3),
                activity.getString(R.string.q3),
                () -> reopenCamera(),
                null
        );
    }

    private void requestCameraPermissionQuietly() {
        requestCameraPermission(false);
    }

    private void reopenCamera() {
        openCameraSafely();
    }

    /**
     * Called from layoutPreview before the template is rebound, so the layer fills the container
     * again and re-reads its size from mPreviewContainer.
     */
    private void resetWatermarkLayout() {
        if (mWatermarkLayer == null) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWatermarkLayer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.bottomMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        params.leftMargin = 0;
        params.gravity = 0;
        mWatermarkLayer.setLayoutParams(params);
        mWatermarkLayer.setLayoutSizeReference(mPreviewContainer);
    }

}
