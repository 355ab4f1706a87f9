/*
 * Runs the main camera screen: it wires the top bar, side drawer, tab bar, shutter, watermark
 * overlay, collage counter and video bar in initView. It then restores saved settings in initData
 * and either asks for camera permission or posts showPreview one second later. Every tab change
 * goes through onTabSelected and switchMode, which toggle widgets and call applyPreviewSizeType to
 * pause the camera view, resize the preview container, re-lay the watermark and resume. A still
 * shot runs from the shutter through the presenter countdown to captureWithFlashIfNeeded, then the
 * camera view's k callback, then saveCapturedPhoto, which hands the bitmap and watermark to the
 * presenter. Video runs through onRecordClick and startVideoRecording, one call per segment, and
 * ends in B, saveWatermarkedFrame and presenter.stopRecord. Settings such as size type, video
 * quality, delay and the collage template live in the AppSettings singleton; collage photos, the
 * flash flag and the latest media live in the presenter.
 */
package com.velretra.tool.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.velretra.base.app.BaseApplication;
import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.App;
import com.velretra.tool.R;
import com.velretra.tool.app.AboutActivity;
import com.velretra.tool.app.album.select.AlbumSelectActivity;
import com.velretra.tool.app.edit.PhotoEditPuzzleActivity;
import com.velretra.tool.bean.watermark.WatermarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.fragment.address.AddressFragment;
import com.velretra.tool.fragment.album.LocalAlbumFragment;
import com.velretra.tool.fragment.puzzle.PuzzleTakePreviewFragment;
import com.velretra.tool.fragment.setting.CameraSettingFragment;
import com.velretra.tool.fragment.setting.DisplayWaterMarkFragment;
import com.velretra.tool.widget.CameraSizeView;
import com.velretra.tool.widget.HomeTabAction;
import com.velretra.tool.widget.HomeVideoView;
import com.velretra.tool.widget.PuzzleStyleView;
import com.velretra.tool.widget.ZoomControlView;
import com.velretra.tool.widget.watermark.YishanWatermarkLogoView;
import com.velretra.tool.widget.watermark.YishanWatermarkView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.ui.dialog.ConfirmDialog;
import app.base.listener.ClickListener;
import app.common.util.DialogManager;
import app.common.util.UserManager;
import app.bitmap.BitmapPool;
import app.bitmap.MediaStorage;
import app.core.tool.bean.AnnouncementBean;
import app.bean.CameraScreenTypes;
import app.core.tool.bean.PreviewSize;
import lib.core.tool.entity.TimeInfo;
import app.main.tool.model.event.CameraStateEvent;
import app.collage.CollageTemplate;
import app.watermark.model.WatermarkTemplate;
import app.watermark.view.WatermarkEditorCallbacks;
import app.core.tool.dialog.WatermarkDialog;
import lib.app.tool.dialog.TemplateSelectDialog;
import app.collage.AppSettings;
import app.collage.CategoryManager;
import lib.app.tool.manager.NoticeManager;
import app.collage.TouchZoomHelper;
import app.watermark.WatermarkRecentStore;
import app.video.watermark.WatermarkPresenter;
import app.image.watermark.DensityUtils;
import app.image.watermark.TimeFormatter;
import app.image.watermark.ToastHelper;
import com.bumptech.glide.Glide;
import app.permission.request.PermissionChecker;
import app.watermark.render.PackEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.wysaid.view.CameraRecordGLSurfaceView;

/**
 * 主页功能UI
 * 主功能都在这
 */
public class HomeFragment extends TitleFragment<WatermarkPresenter> implements WatermarkEditorCallbacks, HomeTabAction.TabSelectedListener, CameraRecordGLSurfaceView.f_2,
        CameraRecordGLSurfaceView.d_2, HomeVideoView.RecordControlListener {


    private static final int REQUEST_CODE_PERMISSION = 200;
    /**
     * Request code checked in onActivityResult; a result under it re-applies the watermark the
     * overlay currently holds.
     */
    public static final int REQUEST_CODE_WATERMARK = 201;
    private FrameLayout layoutPreview;//预览界面帧布局容器(Camera全屏)
    private CameraRecordGLSurfaceView cameraView;
    private View viewFlashOverlay; // 拍照闪光遮罩层
    private ZoomControlView zoomControl; //缩放控制器
    private YishanWatermarkLogoView watermarkLogoView; // 水印logo控件
    private YishanWatermarkView watermarkView; // 水印蒙层视图
    private HomeTabAction tabAction;
    private RoundedImageView ivAlbumThumb;
    private TextView tvAlbumLabel;
    private TextView tvPuzzleLabel;
    private View btnShutter;
    private View viewShutterBg;
    /**
     * Its visibility is driven by the grid setting and the screen orientation in
     * updateLogoVisibility, not by any torch state.
     */
    private View btnTorch;
    private View btnPuzzleTemplate;
    private View layoutTabControls;
    private View layoutWatermarkBar;
    private PuzzleStyleView puzzleStyleView;
    private View btnLocalAlbum;
    /**
     * Its tag holds a Boolean that is true when fine-location permission was missing at setup;
     * updateLocationHintVisibility reads that tag to decide whether the hint may come back.
     */
    private View layoutLocationHint;
    private View layoutTopControls;
    private ImageView ivTimer;
    private ImageView ivFlash;
    private TextView tvCameraSize;
    /**
     * Drawer entry that cycles the capture delay; its icon and text colour follow the delay value
     * in updateTimerIcon.
     */
    private TextView tvCountdown;
    private TextView tvLogin;
    private View btnAddress;
    private View layoutPuzzleCount;
    private TextView tvNextStep;
    private TextView tvPuzzleCount;
    private View btnPuzzlePreview;
    private ImageView ivPuzzleThumb;
    private HomeVideoView videoView;
    private View viewTabBackground;
    /**
     * Drawer button shared by two tabs: on tab 2 it opens the frame size popup, on tab 1 it cycles
     * video quality; its label and icon are rewritten by applyPreviewSizeType and
     * setRecordButtonState.
     */
    private TextView btnSubmit;
    //侧滑
    private DrawerLayout drawerLayout;
    private ImageView ivAvatar;
    private TextView tvUserName;
    private TextView tvUserDesc;
    private TextView tvTime;

    @Override
    public String getPageName() {
        return "HomeFragment";
    }

    @Override
    public int getLayoutId() {
        return com.velretra.tool.R.layout.R0;
    }

    /**
     * Maps a tab position to a screen mode. Positions 0 and 4 only launch another screen and leave
     * the current layout alone. Positions 1, 2 and 3 rebuild the capture layout, and unknown
     * values do nothing.
     */
    private void switchMode(int mode) {
        switch (mode) {
            case 0: {
                // Without media permission the request is shown instead of the album; the grant
                // callback only refreshes the thumbnail, so the user must tap again.
                if (!WatermarkPresenter.hasMediaPermission()) {
                    requestMediaPermission();
                } else {
                    AlbumSelectActivity.launch(activity);
                }
                return;
            }
            case 3: {
                updateLogoVisibility();
                // The tab is marked selected before applyPreviewSizeType runs, because that method
                // reads getCurrentTab to pick the drawer button label.
                tabAction.setSelectTab(mode);
                btnLocalAlbum.setVisibility(View.VISIBLE);
                btnPuzzlePreview.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                layoutTabControls.setVisibility(View.VISIBLE);
                layoutWatermarkBar.setVisibility(AppSettings.getInstance().isWatermarkBarShown() ? View.VISIBLE : View.GONE);
                viewTabBackground.setVisibility(View.VISIBLE);
                viewShutterBg.setBackgroundResource(R.drawable.Y6);
                // The collage mode always uses layout type 0 (a 4:3 preview under the top bar),
                // whatever size type is saved.
                applyPreviewSizeType(0);
                btnPuzzleTemplate.setVisibility(View.VISIBLE);
                // The camera permission is asked with denyGotoSetting true, so a permanent denial
                // can lead to system settings.
                if (!PermissionChecker.isGranted(activity, "android.permission.CAMERA")) {
                    requestCameraPermission(true);
                }
                return;
            }
            case 4: {
                // Opens the collage editor with an empty photo list; the tab itself is not
                // selected.
                PhotoEditPuzzleActivity.launch(activity, new ArrayList<>());
                return;
            }
            case 2: {
                updateLogoVisibility();
                btnLocalAlbum.setVisibility(View.VISIBLE);
                btnPuzzlePreview.setVisibility(View.GONE);
                layoutTabControls.setVisibility(View.GONE);
                tabAction.setSelectTab(mode);
                videoView.setVisibility(View.GONE);
                viewTabBackground.setVisibility(View.VISIBLE);
                btnPuzzleTemplate.setVisibility(View.GONE);
                viewShutterBg.setBackgroundResource(R.drawable.Y6);
                // The photo mode is the only one that honours the saved size type chosen in the
                // size popup.
                applyPreviewSizeType(AppSettings.getInstance().getSizeType());
                return;
            }
            case 1: {
                updateLogoVisibility();
                layoutTabControls.setVisibility(View.GONE);
                viewShutterBg.setBackgroundResource(R.drawable.e7);
                videoView.setVisibility(View.VISIBLE);
                viewTabBackground.setVisibility(View.GONE);
                // Video uses layout type 1, a 16:9 preview. At this point getCurrentTab still
                // returns the previous tab, so any label applyPreviewSizeType writes is replaced
                // by setRecordButtonState on the next line.
                applyPreviewSizeType(1);
                // Passing false rewrites the drawer button for video quality and applies the
                // quality size without pausing and resuming the camera view.
                setRecordButtonState(false);
                tabAction.setSelectTab(mode);
                // Audio permission is only requested, not awaited; the mode switch finishes either
                // way.
                if (!PermissionChecker.isGranted(activity, "android.permission.RECORD_AUDIO")) {
                    PermissionFragment.requestSingleWithNotice(activity, "android.permission.RECORD_AUDIO", true,
                            activity.getString(R.string.H4), activity.getString(R.string.G4),
                            null, null);
                }
                return;
            }
        }
    }

    @Override
    public void onTabSelected(int position) {
        // The switch is wrapped in a Runnable so it can run at once or be deferred until the
        // discard dialog is confirmed.
        Runnable switchTask = () -> switchMode(position);

        // Leaving the collage tab for tab 1 or 2 while photos are collected first asks to discard
        // them; moving to tab 0 or 4 keeps them without asking.
        if (tabAction.getCurrentTab() == 3 && presenter.hasCollagePhotos() && (position == 1 || position == 2)) {
            showDiscardDialog(switchTask);
        } else {
            switchTask.run();
        }
    }

    /**
     * Resizes the preview to one of four layouts. 0 is 4:3 capped to the room left between the top
     * bar and a 238dp bottom panel, 1 is 16:9 above a 50dp margin, 2 is square above 238dp, and 3
     * is full screen height, centred. Any other value keeps the 4:3 height but leaves the layout
     * params and drawable untouched.
     */
    private void applyPreviewSizeType(int type) {
        //更改标题颜色 tab底部更改
        tabAction.setGray(type == 3);
        // The camera view is paused before its size changes and resumed only after the new layout
        // and watermark are set.
        cameraView.i(null);
        cameraView.onPause();

        // getHeight returns 0 until the top bar has been laid out, so type 0 then gets no top
        // margin and a larger cap.
        int titleHeight = layoutTopControls.getHeight();
        int previewWidth = DensityUtils.getScreenWidth(activity);
        // Integer math. For a 1080 px wide screen this gives 1080 * 4 / 3 = 1440.
        int defaultPreviewHeight = previewWidth * 4 / 3;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutPreview.getLayoutParams();

        int submitDrawableRes = 0;
        if (type == 0) {
            int bottomMargin = DensityUtils.dp2px(activity, 238.0f);
            // Example with a 1080x2340 screen, a 150 px top bar and density 3 (238dp = 714 px):
            // 2340 - 150 - 714 = 1476, which is not below 1440, so the 4:3 height is kept.
            int visibleContentHeight = DensityUtils.getScreenHeight(activity) - titleHeight - bottomMargin;
            if (visibleContentHeight < defaultPreviewHeight) {
                defaultPreviewHeight = visibleContentHeight;
            }
            params.height = defaultPreviewHeight;
            params.topMargin = titleHeight;
            params.bottomMargin = bottomMargin;
            params.gravity = Gravity.BOTTOM;
            submitDrawableRes = com.velretra.tool.R.drawable.B4;
        } else if (type == 1) {
            // 1080 * 16 / 9 = 1920 for a 1080 px wide screen.
            defaultPreviewHeight = previewWidth * 16 / 9;
            params.height = defaultPreviewHeight;
            params.bottomMargin = DensityUtils.dp2px(activity, 50.0f);
            params.topMargin = 0;
            params.gravity = Gravity.BOTTOM;
            submitDrawableRes = com.velretra.tool.R.drawable.D4;
        } else if (type == 2) {
            defaultPreviewHeight = previewWidth;
            params.height = defaultPreviewHeight;
            params.topMargin = 0;
            params.bottomMargin = DensityUtils.dp2px(activity, 238.0f);
            params.gravity = Gravity.BOTTOM;
            submitDrawableRes = com.velretra.tool.R.drawable.z4;
        } else if (type == 3) {
            defaultPreviewHeight = DensityUtils.getScreenHeight(activity);
            params.height = defaultPreviewHeight;
            params.bottomMargin = 0;
            params.topMargin = 0;
            params.gravity = Gravity.CENTER;
            submitDrawableRes = com.velretra.tool.R.drawable.E4;
        }

        // The width goes first here, then the computed height; reconfigureCamera calls the same
        // method with height first.
        cameraView.h(previewWidth, defaultPreviewHeight);
        applyCameraPreviewSize();
        layoutPreview.setLayoutParams(params);
        // The watermark overlay is reset to fill the container again and re-bound to layoutPreview
        // for its size, then re-rendered against the new size.
        resetWatermarkLayout();
        refreshWatermarkOverlay();
        cameraView.onResume();

        applyLayoutBySize(type);

        // Only tabs 3 and 2 rewrite the drawer button. In the collage tab it is disabled with a
        // fixed icon; in tab 2 it shows the icon of the chosen layout type.
        if (tabAction.getCurrentTab() == 3) {
            btnSubmit.setText(R.string.K6);
            btnSubmit.setEnabled(false);
            btnSubmit.setCompoundDrawablesRelativeWithIntrinsicBounds(0, com.velretra.tool.R.drawable.A4, 0, 0);
        } else if (tabAction.getCurrentTab() == 2) {
            btnSubmit.setText(R.string.K6);
            btnSubmit.setEnabled(true);
            btnSubmit.setCompoundDrawablesRelativeWithIntrinsicBounds(0, submitDrawableRes, 0, 0);
        }
    }

    /**
     * @param size 页面大小
     */
    private void applyLayoutBySize(int size) {
        // Size 1 (16:9) gets the taller bottom panel, and sizes 1 and 3 get the dark thumbnail and
        // shutter style.
        updateTabBackground(size);
        adjustPreviewLayout(size == 1);
        updateThumbnailStyle(size == 1 || size == 3);
    }

    private void updateTabBackground(int size) {
        // Full screen uses colour c0 behind the tabs and p0 on the tab bar. The other sizes clear
        // the tab bar background to 0 (transparent) and use c0 for 16:9 or D0 for the rest.
        if (size == 3) {
            viewTabBackground.setBackgroundColor(BaseApplication.instance.getResources().getColor(R.color.c0));
            tabAction.setBackgroundColor(BaseApplication.instance.getResources().getColor(R.color.p0));
        } else {
            viewTabBackground.setBackgroundColor(BaseApplication.instance.getResources().getColor(size != 1 ? R.color.D0 : R.color.c0));
            tabAction.setBackgroundColor(0);
        }
    }

    /**
     * Height of view W5 is 268dp for the 16:9 layout, else 238dp. The location hint sits 220dp or
     * 190dp from the bottom to stay above that panel.
     */
    private void adjustPreviewLayout(boolean e916) {
        BaseApplication app = BaseApplication.instance;
        View view = findView(com.velretra.tool.R.id.W5);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (e916) {
            lp.height = DensityUtils.dp2px(app, 268.0f);
        } else {
            lp.height = DensityUtils.dp2px(app, 238.0f);
        }
        view.setLayoutParams(lp);
        FrameLayout.LayoutParams addressParams = (FrameLayout.LayoutParams) layoutLocationHint.getLayoutParams();
        addressParams.bottomMargin = DensityUtils.dp2px(app, e916 ? 220.0f : 190.0f);
        layoutLocationHint.setLayoutParams(addressParams);
    }

    private void updateThumbnailStyle(boolean isDarkStyle) {
        int accentColor = BaseApplication.instance.getResources().getColor(isDarkStyle ? R.color.D0 : R.color.W);
        // The placeholder icon is set only when there is no latest media, so a loaded thumbnail is
        // not replaced by the style change.
        if (presenter.getLatestMediaUri(false) == null) {
            ivAlbumThumb.setImageResource(isDarkStyle ? com.velretra.tool.R.drawable.q5 : com.velretra.tool.R.drawable.p5);
        }
        ivAlbumThumb.setBorderColor(accentColor);
        tvAlbumLabel.setTextColor(accentColor);
        tvPuzzleLabel.setSelected(isDarkStyle);
        viewShutterBg.setBackgroundResource(isDarkStyle ? com.velretra.tool.R.drawable.Z6 : R.drawable.Y6);
    }

    /**
     * 屏幕方向变化时调整控件
     */
    @Override
    public void onScreenOrientationChanged(CameraScreenTypes.ScreenOrientation screenOrientation) {
        updateLogoVisibility();
        rotateControls(screenOrientation);
        applyCameraScreen(screenOrientation);
    }

    /**
     * Moves the zoom control to the edge that faces the user and rotates it over 200 ms. Portrait,
     * or a null orientation, keeps it at the right centre with no rotation. Landscape puts it at
     * the bottom centre at -90 degrees, reverse landscape at the top centre at 90, and reverse
     * portrait at the left centre at 180.
     */
    private void rotateControls(CameraScreenTypes.ScreenOrientation off) {
        FrameLayout.LayoutParams addressParams = (FrameLayout.LayoutParams) zoomControl.getLayoutParams();
        int p10 = DensityUtils.dp2px(activity, 15.0f);
        float degree = 0;
        // A null orientation is treated like portrait, so the margins are still reset before any
        // orientation is known.
        if (off == null || off == CameraScreenTypes.ScreenOrientation.Port) {
            addressParams.rightMargin = p10;
            addressParams.bottomMargin = 0;
            addressParams.topMargin = 0;
            addressParams.leftMargin = 0;
            addressParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        }else if (off == CameraScreenTypes.ScreenOrientation.Land) {
            addressParams.leftMargin = p10;
            addressParams.bottomMargin = 0;
            addressParams.topMargin = 0;
            addressParams.rightMargin = 0;
            addressParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            degree = -90;
        }else if (off == CameraScreenTypes.ScreenOrientation.ReverseLand) {
            addressParams.leftMargin = p10;
            addressParams.topMargin = 0;
            addressParams.bottomMargin = 0;
            addressParams.rightMargin = 0;
            addressParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            degree = 90;
        }else if (off == CameraScreenTypes.ScreenOrientation.ReversePort) {
            addressParams.leftMargin = p10;
            addressParams.bottomMargin = 0;
            addressParams.topMargin = 0;
            addressParams.rightMargin = 0;
            addressParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            degree = 180;
        }
        // Only the rotation is animated; the new margins and gravity jump into place at once.
        zoomControl.animate().rotation(degree).setDuration(200L).start();
        zoomControl.setLayoutParams(addressParams);
    }

    /**
     * Clears any drag offset and fills the container again before passing the orientation on, so
     * the watermark re-lays itself from a known start.
     */
    private void applyCameraScreen(CameraScreenTypes.ScreenOrientation screenOrientation) {
        watermarkView.setTranslationX(0.0f);
        watermarkView.setTranslationY(0.0f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) watermarkView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.bottomMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        params.leftMargin = 0;
        params.gravity = Gravity.NO_GRAVITY;
        watermarkView.setLayoutParams(params);
        watermarkView.setCameraScreenOrientation(screenOrientation);
    }

    /**
     * Same reset as applyCameraScreen without touching translation or orientation; it also
     * re-binds the size reference after the preview container was resized.
     */
    private void resetWatermarkLayout() {
        if (watermarkView == null) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) watermarkView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.bottomMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        params.leftMargin = 0;
        params.gravity = Gravity.NO_GRAVITY;
        watermarkView.setLayoutParams(params);
        watermarkView.setLayoutSizeReference(layoutPreview);
    }

    /**
     * Only re-renders when both the template and its data bean are already set; before the first
     * template loads this does nothing.
     */
    private void refreshWatermarkOverlay() {
        if (watermarkView == null) {
            return;
        }
        PackEntry template = watermarkView.getTemplate();
        WatermarkNewBean newBean = watermarkView.getWatermarkNewBean();
        if (template != null && newBean != null) {
            // Posting defers the bind until this call and the camera view's resume in
            // applyPreviewSizeType have returned.
            watermarkView.post(() -> renderWatermark(template, newBean));
        }
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        // The drawer is bound first because btnSubmit and tvCameraSize, which later code and
        // initData use, live inside it.
        super.initView(inflater, rootView);
        initDrawerViews(rootView);
        // 绑定顶部控件
        rootView.findViewById(com.velretra.tool.R.id.c6).setOnClickListener(this::onOpenDrawerClick);

        rootView.findViewById(com.velretra.tool.R.id.e6).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                cameraView.o();
            }
        });

        // The flash icon is also hidden and restored by setRecordingUi through its id d6.
        ivFlash = (ImageView) rootView.findViewById(com.velretra.tool.R.id.d6);

        ivFlash.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Without camera permission the flash toggle only shows a toast, so the flag and
                // the icon stay unchanged.
                if (!PermissionChecker.isGranted(activity, "android.permission.CAMERA")) {
                    ToastHelper.getInstance().show(BaseApplication.instance, BaseApplication.instance.getString(com.velretra.tool.R.string.n7));
                    return;
                }
                // The presenter flag is the source of truth; it is flipped here, then the icon and
                // the mode string passed to the camera view follow it, "on" or "off".
                boolean flashOn = !presenter.isOpened();
                ivFlash.setImageResource(flashOn ? com.velretra.tool.R.drawable.f5 : com.velretra.tool.R.drawable.e5);
                presenter.setOpened(flashOn);
                cameraView.k(flashOn ? "on" : "off");
            }
        });

        ivTimer = (ImageView) rootView.findViewById(com.velretra.tool.R.id.a6);

        ivTimer.setOnClickListener(this::onDelayIconClick);
        // 摄像控件容器
        cameraView = (CameraRecordGLSurfaceView) rootView.findViewById(com.velretra.tool.R.id.Y5);
        // 预览区域
        layoutPreview = (FrameLayout) rootView.findViewById(com.velretra.tool.R.id.Z5);
        // 拍照闪光遮罩
        viewFlashOverlay = rootView.findViewById(com.velretra.tool.R.id.B6);
        // 顶部控制容器
        layoutTopControls = rootView.findViewById(com.velretra.tool.R.id.E6);
        // 倒计时提示
        tvCountdown = (TextView) rootView.findViewById(com.velretra.tool.R.id.D6);
        //底部背景
        viewTabBackground = rootView.findViewById(com.velretra.tool.R.id.o6);

        //录制视频相关
        videoView = (HomeVideoView) rootView.findViewById(com.velretra.tool.R.id.mq);

        videoView.setListener(this);

        // 地址提示条
        layoutLocationHint = rootView.findViewById(com.velretra.tool.R.id.n6);

        // The hint shows when fine-location permission is missing. The tag keeps that first answer
        // so updateLocationHintVisibility can restore the hint after recording or after the
        // collage count drops to zero.
        boolean noLocationPermission = !PermissionChecker.isGranted(
                activity, "android.permission.ACCESS_FINE_LOCATION");
        layoutLocationHint.setVisibility(noLocationPermission ? View.VISIBLE : View.GONE);
        layoutLocationHint.setTag(noLocationPermission);
        rootView.findViewById(com.velretra.tool.R.id.m6).setOnClickListener(this::onDismissLocationHintClick);
        rootView.findViewById(com.velretra.tool.R.id.l6).setOnClickListener(this::onLocationHintClick);
        // 快门按钮
        viewShutterBg = rootView.findViewById(com.velretra.tool.R.id.C6);
        viewShutterBg.setOnClickListener(this::onShutterClick);
        //地址按钮
        btnAddress = rootView.findViewById(com.velretra.tool.R.id.k6);

        btnAddress.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                //地址权限是否打开
                boolean hasGranted = PermissionChecker.isGranted(activity, "android.permission.ACCESS_FINE_LOCATION");
                if (hasGranted && AppSettings.getInstance().getLocation(false) != null) {
                    AddressFragment.start(activity);
                } else if (hasGranted) {
                    AppSettings.getInstance().startLocation();
                    ToastHelper.getInstance().show(activity, activity.getString(com.velretra.tool.R.string.m4));
                } else {
                    requestLocationPermission();
                }
            }
        });

        layoutPuzzleCount = rootView.findViewById(com.velretra.tool.R.id.r6);

        tvNextStep = (TextView) rootView.findViewById(com.velretra.tool.R.id.t6);

        tvNextStep.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Saving runs in the presenter; the result comes back through onPuzzleSaved, which
                // resets the counter.
                presenter.saveCollageAsync();
            }
        });

        // Despite the handler name, this click only asks the tab bar to select its default tab.
        rootView.findViewById(com.velretra.tool.R.id.s6).setOnClickListener(this::onFlipCameraClick);

        tvPuzzleCount = (TextView) rootView.findViewById(com.velretra.tool.R.id.x6);

        zoomControl = (ZoomControlView) rootView.findViewById(com.velretra.tool.R.id.Eq);

        watermarkLogoView = (YishanWatermarkLogoView) rootView.findViewById(com.velretra.tool.R.id.q6);

        watermarkView = (YishanWatermarkView) rootView.findViewById(com.velretra.tool.R.id.G6);

        // The overlay measures itself against the preview container, so it must be bound before
        // any template renders.
        watermarkView.setLayoutSizeReference(layoutPreview);

        watermarkView.setCacheTemplateId(true);

        watermarkView.setDisableMove(true);

        // Tapping the watermark opens the editor through AppSettings.editWatermark.
        watermarkView.setOnWatermarkTapListener(this::openWatermarkEditor);

        tabAction = (HomeTabAction) rootView.findViewById(com.velretra.tool.R.id.X5);

        tabAction.setOnTabSelectedListener(this);

        // Slider changes go straight to setCameraZoom, which maps the 1 to 10 range onto the
        // camera's zoom levels.
        zoomControl.setOnZoomChangedListener(new ZoomControlView.ZoomListener() {
            @Override
            public void onZoomChanged(float zoom) {
                setCameraZoom(zoom);
            }
        });

        ivAlbumThumb = (RoundedImageView) rootView.findViewById(com.velretra.tool.R.id.h6);

        tvAlbumLabel = (TextView) rootView.findViewById(com.velretra.tool.R.id.j6);

        tvPuzzleLabel = (TextView) rootView.findViewById(com.velretra.tool.R.id.p6);

        btnShutter = rootView.findViewById(com.velretra.tool.R.id.g6);

        btnPuzzleTemplate = rootView.findViewById(com.velretra.tool.R.id.A6);

        layoutTabControls = rootView.findViewById(com.velretra.tool.R.id.u6);

        puzzleStyleView = (PuzzleStyleView) rootView.findViewById(com.velretra.tool.R.id.y6);

        layoutWatermarkBar = rootView.findViewById(com.velretra.tool.R.id.z6);

        btnTorch = rootView.findViewById(com.velretra.tool.R.id.f6);

        // p6 is the same view bound to tvPuzzleLabel above; tapping it opens the watermark
        // template picker.
        rootView.findViewById(com.velretra.tool.R.id.p6).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                bindWatermarkView();
            }
        });

        btnLocalAlbum = rootView.findViewById(com.velretra.tool.R.id.i6);

        btnLocalAlbum.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                openLocalAlbum();
            }
        });

        btnPuzzlePreview = rootView.findViewById(com.velretra.tool.R.id.w6);

        ivPuzzleThumb = (ImageView) rootView.findViewById(com.velretra.tool.R.id.v6);

        btnPuzzlePreview.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Falls back to 2 columns when no collage template has been saved yet.
                PuzzleTakePreviewFragment.startPreview(activity,
                        presenter.getCollagePhotoPaths(),
                        AppSettings.getInstance().getPuzzleTemplate() == null ? 2 : AppSettings.getInstance().getPuzzleTemplate().columnCount);
            }
        });

        btnPuzzleTemplate.setOnClickListener(this::onPuzzleTemplateClick);

        tvLogin = (TextView) rootView.findViewById(com.velretra.tool.R.id.F6);

        tvLogin.setOnClickListener(this::onLoginTipClick);

        // Called last because the touch zoom reads zoomControl's current value, and zoomControl is
        // bound above.
        setupTouchControls();
    }

    private void onLoginTipClick(View v) {
        LoginFragment.startLogin(activity);
    }

    private void onPuzzleTemplateClick(View view) {
        // The dialog starts on the saved template, and a choice is applied only if it can hold the
        // photos already taken.
        TemplateSelectDialog dialog = new TemplateSelectDialog(activity, AppSettings.getInstance().getPuzzleTemplate());
        dialog.setListener(new TemplateSelectDialog.TemplateSelectListener() {
            @Override
            public void onTemplateSelected(CollageTemplate bean) {
                int selectImageSize = presenter.getCollagePhotoCount();
                if (bean != null) {
                    // Example: with 4 photos taken, a template whose maxPhotos is 3 is rejected
                    // and the warning shows 4; a template of 4 or more is saved and the grid is
                    // redrawn with the count. A null choice changes nothing.
                    if (bean.maxPhotos >= selectImageSize) {
                        AppSettings.getInstance().setPuzzleTemplate(bean);
                        applyPuzzleStyle(bean, true);
                    } else {
                        ToastHelper.getInstance().showWarning(BaseApplication.instance, BaseApplication.instance.getString(com.velretra.tool.R.string.H7, selectImageSize));
                    }
                }
            }

            @Override
            public void onShowChanged(boolean showTip) {
                // The dialog's toggle is saved and applied at once; the same flag is read again
                // when the collage tab opens and after the settings screen returns.
                AppSettings.getInstance().setWatermarkBarShown(showTip);
                layoutWatermarkBar.setVisibility(showTip ? View.VISIBLE : View.GONE);
            }
        });
        DialogManager.getInstance().addDialog(activity, dialog);
    }

    private void startDelayedPreview() {
        postDelayedPreview();
    }

    private void initDrawerViews(View v) {
        //初始化下侧滑栏的设置
        drawerLayout = (DrawerLayout) v.findViewById(com.velretra.tool.R.id.r4);
        // Each drawer callback is empty, so opening or closing the drawer has no side effect here.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        //头像控件
        ivAvatar = (ImageView) drawerLayout.findViewById(com.velretra.tool.R.id.mp);
        tvUserName = (TextView) drawerLayout.findViewById(com.velretra.tool.R.id.np);
        //描述
        tvUserDesc = (TextView) drawerLayout.findViewById(com.velretra.tool.R.id.rp);
        //日期
        tvTime = (TextView) drawerLayout.findViewById(com.velretra.tool.R.id.sp);
        drawerLayout.findViewById(com.velretra.tool.R.id.qp).setOnClickListener(this::onOpenAppClick);
        drawerLayout.findViewById(com.velretra.tool.R.id.lp).setOnClickListener(this::onLoginClick);
        btnSubmit = (TextView) drawerLayout.findViewById(com.velretra.tool.R.id.jp);
        // In tab 2 the drawer closes before the size popup opens; in tab 1 the next video quality
        // is saved and the camera is paused and resumed at the matching size. In other tabs the
        // tap does nothing.
        btnSubmit.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (tabAction.getCurrentTab() == 2) {
                    drawerLayout.close();
                    showSizePopup();
                } else if (tabAction.getCurrentTab() == 1) {
                    AppSettings.getInstance().nextVideoQuality();
                    setRecordButtonState(true);
                }
            }
        });

        tvCameraSize = (TextView) drawerLayout.findViewById(com.velretra.tool.R.id.cp);

        tvCameraSize.setOnClickListener(this::onTimerClick);
        //网格辅助线
        TextView gridView = (TextView) drawerLayout.findViewById(com.velretra.tool.R.id.fp);
        // The toggle state is read once from the category config; later taps store it in
        // AppSettings.
        gridView.setSelected(CategoryManager.getInstance().getConfig().gridEnabled);
        gridView.setOnClickListener(this::onGridToggleClick);
        drawerLayout.findViewById(com.velretra.tool.R.id.dp).setOnClickListener(this::onWatermarkSettingClick);
        //图片大小
        drawerLayout.findViewById(com.velretra.tool.R.id.ip).setOnClickListener(this::onPictureSizeClick);
        drawerLayout.findViewById(com.velretra.tool.R.id.pp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //分享
        drawerLayout.findViewById(com.velretra.tool.R.id.hp).setOnClickListener(this::onShareClick);
        drawerLayout.findViewById(com.velretra.tool.R.id.ep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //用户协议
        drawerLayout.findViewById(com.velretra.tool.R.id.op).setOnClickListener(this::onUserAgreementClick);
        drawerLayout.findViewById(com.velretra.tool.R.id.kp).setOnClickListener(this::onClearWatermarkClick);
        //隐私政策
        drawerLayout.findViewById(com.velretra.tool.R.id.gp).setOnClickListener(this::onPrivacyPolicyClick);
        //关于
        drawerLayout.findViewById(com.velretra.tool.R.id.ap).setOnClickListener(this::onAboutClick);
        //关闭侧滑
        drawerLayout.findViewById(com.velretra.tool.R.id.bp).setOnClickListener(this::onCloseDrawerClick);
        //拦截滑动事件
        drawerLayout.findViewById(com.velretra.tool.R.id.b6).setOnTouchListener((v1, event) -> true);
    }

    private void onOpenAppClick(View v) {
        App.openVipCentre(activity);
    }

    private void onLoginClick(View view) {
        // A logged-in user goes to the logout or settings screen, anyone else to login.
        if (UserManager.getInstance().isLogin()) {
            LogoutFragment.startSettings(activity);
        } else {
            LoginFragment.startLogin(activity);
        }
    }

    private void onDismissLocationHintClick(View v) {
        layoutLocationHint.setVisibility(View.GONE);
    }

    /**
     * Without camera permission the tap only requests it; a grant then posts the preview again
     * after one second.
     */
    private void onShutterClick(View v) {
        if (!PermissionChecker.isGranted(activity, "android.permission.CAMERA")) {
            requestCameraPermission(true);
            return;
        }

        //1.预览阶段，2.拍照
        btnShutter.setClickable(true);
        // The presenter runs the delay countdown, reporting each second through showCountdown,
        // before the capture Runnable runs.
        presenter.takeWithCountDown(() -> captureWithFlash(), true);
    }

    private void captureWithFlash() {
        captureWithFlashIfNeeded();
    }

    private void onTimerClick(View v) {
        // nextDelayTime(true) advances and returns the new delay, and the icons are redrawn from
        // that returned value.
        updateTimerIcon(AppSettings.getInstance().nextDelayTime(true));
    }

    private void onDelayIconClick(View v) {
        updateTimerIcon(AppSettings.getInstance().nextDelayTime(true));
    }

    /**
     * Delays of 5, 10 and 20 get the highlight colour Y and their own icons. Any other value, such
     * as 0, falls back to colour W and the plain icons.
     */
    private void updateTimerIcon(int timerValue) {
        int textColorRes;
        int selectedDrawable;
        int labelDrawable;
        if (timerValue == 5) {
            textColorRes = com.velretra.tool.R.color.Y;
            selectedDrawable = com.velretra.tool.R.drawable.h4;
            labelDrawable = com.velretra.tool.R.drawable.i4;
        } else if (timerValue == 10) {
            textColorRes = com.velretra.tool.R.color.Y;
            selectedDrawable = com.velretra.tool.R.drawable.d4;
            labelDrawable = com.velretra.tool.R.drawable.e4;
        } else if (timerValue == 20) {
            textColorRes = com.velretra.tool.R.color.Y;
            selectedDrawable = com.velretra.tool.R.drawable.f4;
            labelDrawable = com.velretra.tool.R.drawable.g4;
        } else {
            textColorRes = com.velretra.tool.R.color.W;
            selectedDrawable = com.velretra.tool.R.drawable.p4;
            labelDrawable = com.velretra.tool.R.drawable.b4;
        }
        ivTimer.setImageResource(labelDrawable);
        tvCameraSize.setCompoundDrawablesRelativeWithIntrinsicBounds(0, selectedDrawable, 0, 0);
        tvCameraSize.setTextColor(BaseApplication.instance.getResources().getColor(textColorRes));
    }

    private void showSizePopup() {
        // 弹出画幅尺寸选择
        PopupWindow popupWindow = new PopupWindow(-1, -2);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        int[] location = new int[2];
        layoutTopControls.getLocationInWindow(location);

        int x = location[0];
        // The popup's top edge is the top bar's position in the window plus its measured height
        // plus 18dp. Example: bar at y 80 with height 150 at density 3 gives 80 + 150 + 54 = 284.
        int y = location[1] + layoutTopControls.getMeasuredHeight() + DensityUtils.dp2px(activity, 18.0f);
        CameraSizeView cameraSizeView = (CameraSizeView) layoutInflater.inflate(com.velretra.tool.R.layout.s5, null);
        cameraSizeView.setSize(AppSettings.getInstance().getSizeType());
        cameraSizeView.setSizeListener(new CameraSizeView.SizeListener() {
            @Override
            public void onSizeSelected(int size, boolean changed) {
                popupWindow.dismiss();
                if (changed) {
                    AppSettings.getInstance().setSizeType(size);
                    applyPreviewSizeType(size);
                }
            }
        });
        popupWindow.setContentView(cameraSizeView);
        popupWindow.showAtLocation(layoutTopControls, Gravity.NO_GRAVITY, x, y);
    }

    //打开设置
    private void onWatermarkSettingClick(View v) {
        // 1006 is the request code onActivityResult checks to re-read the watermark bar setting.
        DisplayWaterMarkFragment.startForResult(activity, 1006);
    }

    private void onClearWatermarkClick(View v) {
        presenter.handleCustomWatermark();
    }

    //关于
    private void onAboutClick(View v) {
        AboutActivity.launch(activity);
    }

    //关闭Drawer
    private void onCloseDrawerClick(View v) {
        drawerLayout.close();
    }

    //图片尺寸
    private void onPictureSizeClick(View v) {
        // The presenter's cached size is used when present. Otherwise, with camera permission, the
        // largest supported picture size is read from the camera and cached; without permission
        // the settings screen opens with null.
        Camera.Size size = presenter.getMaxPictureSize();
        if ((size == null) && PermissionChecker.isGranted(activity, "android.permission.CAMERA")) {
            try {
                // Sorted by height, largest first. Example: sizes 1920x1080 and 4000x3000 sort to
                // 4000x3000 first, and that one is cached.
                List<Camera.Size> sizes = cameraView.b().f().getSupportedPictureSizes();
                Collections.sort(sizes, new Comparator<Camera.Size>() {
                    public int compare(Camera.Size size1, Camera.Size size2) {
                        return size2.height - size1.height;
                    }
                });
                size = sizes.get(0);
            } catch (Exception e) {
                // If the camera's sizes cannot be read, the settings screen still opens, here with
                // null because no size was found.
                CameraSettingFragment.start(activity, size == null ? null : PreviewSize.of(size.height, size.width));
                return;
            }
            try {
                presenter.setMaxPictureSize(size);
            } catch (Exception ignored) {
            }
        }
        // PreviewSize.of gets the height first, then the width.
        CameraSettingFragment.start(activity, size == null ? null : PreviewSize.of(size.height, size.width));
    }

    //网格辅助线
    private void onGridToggleClick(View v) {
        // The view's selected state is the stored value: it is flipped, saved, then the
        // grid-dependent btnTorch visibility is re-evaluated.
        boolean selected = !v.isSelected();
        v.setSelected(selected);
        AppSettings.getInstance().setGridEnabled(selected);
        updateLogoVisibility();
    }

    //分享
    private void onShareClick(View v) {
        openWebPage(v, "https://resource.app.example/html/share/index.html#/");
    }

    //用户协议
    private void onUserAgreementClick(View v) {
        openWebPage(v, "https://resource.app.example/html/agreement/user_service.html");
    }

    //隐私协议
    private void onPrivacyPolicyClick(View v) {
        openWebPage(v, "https://resource.app.example/html/agreement/privacy_policy.html");
    }

    //加载网页
    private void openWebPage(View v, String url) {
        // A TextView's own label becomes the page title; other views pass null.
        String title = null;
        if (v instanceof TextView) {
            title = ((TextView) v).getText().toString();
        }
        WebViewFragment.openUrlWithTitle(activity, url, title);
    }

    private void onOpenDrawerClick(View v) {
        drawerLayout.open();
    }

    private void setupTouchControls() {
        // Pinch zoom is bounded to 1.0 to 10.0 and starts from the slider's current value; each
        // change is mirrored onto the slider.
        cameraView.setOnTouchListener(TouchZoomHelper.attach(cameraView, 1.0f, 10.0f, zoomControl.getZoomValue(), new TouchZoomHelper.ZoomChangeListener() {
            @Override
            public void onZoomChanged(float zoomRatio) {
                zoomControl.setZoomValue(zoomRatio);
            }
        }, new TouchZoomHelper.FocusTouchListener() {
            @Override
            public boolean onFocusTouch(MotionEvent event) {
                // Only ACTION_DOWN starts a focus, at the touch point as a fraction of the view.
                // Example: a tap at (540, 720) on a 1080x1440 view gives (0.5, 0.5).
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    float x = event.getX() / cameraView.getWidth();
                    float y = event.getY() / cameraView.getHeight();
                    cameraView.c(x, y, new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (!success) {
                                // On a failed focus the camera object gets the "continuous-video"
                                // focus mode string.
                                cameraView.b().n("continuous-video");
                            }
                        }
                    });
                }
                // Every event is reported as handled, including moves and ups that start no focus.
                return true;
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.onResume();
        // The zoom is applied in a posted task, after the camera view's resume call above has
        // returned.
        cameraView.post(new Runnable() {
            public void run() {
                applyCurrentZoom();
            }
        });
        // The logo setting is read again on each resume, so changes made on other screens show up
        // here.
        watermarkLogoView.setLogo(AppSettings.getInstance().isLogoEnabled());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The same check-and-call pair that onRecordClick uses to pause recording runs before the
        // camera view is paused on stop.
        if (cameraView.B()) {
            cameraView.y();
        }
        cameraView.i(null);
        cameraView.onPause();
    }

    @Override
    public void initData() {
        super.initData();
        // false redraws only the collage grid; the photo count is not refreshed at start.
        applyPuzzleStyle(AppSettings.getInstance().getPuzzleTemplate(), false);
        updateTimerIcon(AppSettings.getInstance().getDelayTime());
        showLatestMedia(presenter.getLatestMediaUri(false));
        // Without camera permission the request is posted rather than made inside initData. With
        // permission the preview appears after a one-second delay.
        if (!PermissionChecker.isGranted(activity, "android.permission.CAMERA")) {
            postRunnable(new Runnable() {
                public void run() {
                    requestCameraPermissionSilently();
                }
            });
        } else {
            postDelayedPreview();
        }
    }

    /**
     * Uses denyGotoSetting false, unlike the shutter path, which passes true.
     */
    private void requestCameraPermissionSilently() {
        requestCameraPermission(false);
    }

    private void postDelayedPreview() {
        postDelayed(new Runnable() {
            public void run() {
                showPreview();
            }
        }, 1000L);
    }

    /**
     * The container becomes visible and takes the saved size type. This also runs when the camera
     * permission is granted.
     */
    private void showPreview() {
        layoutPreview.setVisibility(View.VISIBLE);
        applyPreviewSizeType(AppSettings.getInstance().getSizeType());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1006 comes back from the watermark display settings, which may have changed whether the
        // bar is shown.
        if (requestCode == 1006) {
            layoutWatermarkBar.setVisibility(AppSettings.getInstance().isWatermarkBarShown() ? View.VISIBLE : View.GONE);
        } else if (requestCode == REQUEST_CODE_WATERMARK) {
            // The overlay's current bean is set again so edits made on the watermark screen are
            // drawn.
            WatermarkTemplate template = watermarkView.getCurrentWatermarkBean();
            if (template != null) {
                watermarkView.setWatermark(template);
            }
        }
    }

    @Override
    public void onCheckResult(AnnouncementBean bean, boolean fromDrawer) {
        // With no announcement, a check started from the drawer reports that there is nothing new;
        // otherwise the notice manager is shown when the presenter's data flag is set.
        if (bean == null) {
            if (fromDrawer) {
                ToastHelper.getInstance().show(activity, activity.getResources().getString(com.velretra.tool.R.string.a3));
            } else if (presenter.isDataFlag()) {
                NoticeManager.getInstance().show(activity);
            }
            return;
        }
        WatermarkDialog dialog = new WatermarkDialog(activity);
        dialog.setAnnouncement(bean);
        dialog.show();
    }

    @Override
    public void showLatestMedia(Uri uri) {
        // A null uri leaves the thumbnail and the video bar image as they are.
        if (uri == null) {
            return;
        }
        Glide.with(BaseApplication.instance).load(uri).into(ivAlbumThumb);
        videoView.setLocalImage(uri);
    }

    private void applyCameraPreviewSize() {
        PreviewSize size = AppSettings.getInstance().getPreviewSize();
        if (size == null) {
            return;
        }
        // The preview height depends on the saved size type through heightFor, while the width is
        // the stored one.
        cameraView.m(size.heightFor(AppSettings.getInstance().getSizeType()), size.width, true);
    }


    private void onLocationHintClick(View v) {
        requestLocationPermission();
    }

    private void requestLocationPermission() {
        PermissionFragment.requestSingleWithNotice(activity, "android.permission.ACCESS_FINE_LOCATION",
                true, activity.getString(com.velretra.tool.R.string.l4),
                activity.getString(com.velretra.tool.R.string.k4), () -> onLocationPermissionGranted(), null);
    }

    /**
     * Setting the tag to false makes updateLocationHintVisibility keep the hint hidden from now
     * on.
     */
    private void onLocationPermissionGranted() {
        layoutLocationHint.setVisibility(View.GONE);
        layoutLocationHint.setTag(false);
        AppSettings.getInstance().startLocation();
    }

    private void captureWithFlashIfNeeded() {

        // The current watermark is saved to the recent list before every still capture as well as
        // before video.
        prepareWatermarkForVideo();

        // Without flash, or with the front lens (d() false), the picture is taken at once with the
        // light off; the white overlay stands in for a flash on screen.
        if (!presenter.isOpened()) {
            cameraView.k("off");
            showFlashOverlay();
            cameraView.p(HomeFragment.this);
            return;
        }
        // With flash on and d() true, the capture continues with "torch" and a 200 ms delay before
        // the shot.
        if (!cameraView.d()) {
            cameraView.k("off");
            showFlashOverlay();
            cameraView.p(HomeFragment.this);
            return;
        }
        cameraView.k("torch");
        // The 200 ms delay runs on the fragment handler, so the fragment may be gone when it
        // fires, which capturePhotoAfterTorch checks.
        handler.postDelayed(this::capturePhotoAfterTorch, 200L);
    }

    // 手电开启后拍照
    private void capturePhotoAfterTorch() {
        // Skips the shot if the fragment was detached during the torch delay.
        if (!isAdded() || cameraView == null) {
            return;
        }
        showFlashOverlay();
        cameraView.p(this);
    }

    /**
     * A white flash in two steps: 42 ms up to alpha 0.88, then 168 ms back down to 0, about 210 ms
     * in all, before the overlay is hidden.
     */
    private void showFlashOverlay() {
        if (viewFlashOverlay == null) {
            return;
        }
        // Cancelling first lets a quick second shot restart the flash from alpha 0 instead of
        // fighting the running animation.
        viewFlashOverlay.animate().cancel();
        viewFlashOverlay.setVisibility(View.VISIBLE);
        viewFlashOverlay.setAlpha(0f);
        viewFlashOverlay.animate()
                .alpha(0.88f)
                .setDuration(42L)
                .withEndAction(this::fadeOutFlashOverlay)
                .start();
    }

    private void fadeOutFlashOverlay() {
        viewFlashOverlay.animate()
                .alpha(0f)
                .setDuration(168L)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(this::hideFlashOverlay)
                .start();
    }

    private void hideFlashOverlay() {
        viewFlashOverlay.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread through k once the camera view delivers the frame.
     */
    private void saveCapturedPhoto(Bitmap photo) {
        // 恢复闪光灯模式
        updateFlashMode();
        // Undoes the clickable flag set in onShutterClick, even when no bitmap arrived.
        btnShutter.setClickable(false);
        if (photo == null) {
            return;
        }

        AppSettings.getInstance().resetCapture();
        boolean isBackCamera = cameraView.d();
        // A plain capture in tab 2 stores the watermark beans in AppSettings and sends the bare
        // photo with the size type. Any other case sends the photo with the overlay view, a bitmap
        // of the logo view and its security code, all composed by the presenter.
        if (AppSettings.getInstance().isPlainCapture() && tabAction.getCurrentTab() == 2) {
            AppSettings.getInstance().setCaptureWatermark(watermarkView.getCurrentWatermarkBean(), watermarkView.getWatermarkNewBean(), watermarkView.getTemplate());
            presenter.onPictureTaken(isBackCamera, photo, tabAction.getCurrentTab() != 1
                    ? AppSettings.getInstance().getSizeType() : 1);
        } else {
            presenter.onWatermarkPictureTaken(isBackCamera, watermarkView, photo,
                    BitmapPool.fromView(watermarkLogoView), watermarkLogoView.getSecurityCode(),
                    tabAction.getCurrentTab());
        }
    }

    private void updateFlashMode() {
        if (cameraView == null) {
            return;
        }
        cameraView.k(presenter.isOpened()
                ? "on" : "off");
    }

    @Override
    public void k(Bitmap photo) {
        // The frame arrives through the camera view's callback, and saving touches views, so the
        // work is moved to the UI thread.
        runOnUiThread(() -> saveCapturedPhoto(photo));
    }

    private void onFlipCameraClick(View v) {
        tabAction.selectDefaultTab();
    }

    /**
     * Switches the bottom bar between the album button (no photos) and the collage preview with
     * counter (one or more), and updates the counter texts and the grid progress.
     */
    @Override
    public void updatePuzzleCount(int photoCount) {
        if (photoCount > 0) {
            layoutLocationHint.setVisibility(View.GONE);
            layoutPuzzleCount.setVisibility(View.VISIBLE);
            btnLocalAlbum.setVisibility(View.GONE);
            btnPuzzlePreview.setVisibility(View.VISIBLE);
        } else {
            btnPuzzlePreview.setVisibility(View.GONE);
            btnLocalAlbum.setVisibility(View.VISIBLE);
            // Back at zero, the location hint returns only if its tag says permission was missing.
            updateLocationHintVisibility();
            layoutPuzzleCount.setVisibility(View.GONE);
        }

        // The newest photo is at index count - 1; its thumbnail is loaded only when the path is
        // non-empty.
        String lastPhotoPath = presenter.getCollagePhotoPath(photoCount - 1);

        puzzleStyleView.setDoneCount(photoCount);
        tvPuzzleCount.setText(BaseApplication.instance.getString(com.velretra.tool.R.string.A6, photoCount));
        tvNextStep.setText(BaseApplication.instance.getString(com.velretra.tool.R.string.z6, photoCount));
        if (!TextUtils.isEmpty(lastPhotoPath)) {
            Glide.with(BaseApplication.instance)
                    .load(lastPhotoPath)
                    .into(ivPuzzleThumb);
        }
        // The next step needs at least two photos; with one it stays disabled.
        tvNextStep.setEnabled(photoCount >= 2);
    }

    @Override
    public void onPuzzleSaved(Uri savedImageUri) {
        showLatestMedia(savedImageUri);
        // After a save the counter and the bottom bar go back to the empty state.
        updatePuzzleCount(0);
    }

    private void updateLocationHintVisibility() {
        Object tag = layoutLocationHint.getTag();
        // The tag is compared as text: a tag of Boolean true gives "true" and keeps the hint,
        // false hides it, and a missing tag also shows it.
        if (tag != null && !TextUtils.equals("true", String.valueOf(tag))) {
            layoutLocationHint.setVisibility(View.GONE);
            return;
        }
        layoutLocationHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStartRecording() {
        // When the camera view reports B() true or the presenter is paused, z(this) is called and
        // no countdown starts.
        if (cameraView.B() || presenter.isRecordPaused()) {
            cameraView.z(HomeFragment.this);
            return;
        }
        btnShutter.setClickable(true);
        // A fresh recording waits for the presenter countdown, then starts with isMusic false so
        // the recording UI is shown on success.
        presenter.takeWithCountDown(this::startRecordingAfterPermission, false);
    }

    /**
     * This step only starts recording; no permission is checked here.
     */
    private void startRecordingAfterPermission() {
        btnShutter.setClickable(false);
        startVideoRecording(false);
    }

    @Override
    public void onStartCapture() {
        // Capture settings are reset before the shot; saveCapturedPhoto resets them again when the
        // frame arrives.
        AppSettings.getInstance().resetCapture();
        captureWithFlashIfNeeded();
    }

    @Override
    public void openLocalAlbum() {
        if (!WatermarkPresenter.hasMediaPermission()) {
            requestMediaPermission();
        } else {
            LocalAlbumFragment.start(activity);
        }
    }

    @Override
    public void onTemplateLoaded(PackEntry template, WatermarkNewBean newTemplate) {
        // Ignored unless the view and both template parts exist. The id and template are stored on
        // the view before binding, so refreshWatermarkOverlay can render again later.
        if (watermarkView != null && template != null && newTemplate != null) {
            watermarkView.setTemplateId(newTemplate.templateId);
            watermarkView.setTemplate(template);
            watermarkView.bindTemplate(template, newTemplate);
        }
    }

    private void renderWatermark(PackEntry template, WatermarkNewBean newTemplate) {
        watermarkView.bindTemplate(template, newTemplate);
    }

    @Override
    public void onLogout() {
        tvLogin.setVisibility(View.VISIBLE);
        ivAvatar.setImageResource(com.velretra.tool.R.drawable.c4);
        tvUserName.setText(com.velretra.tool.R.string.P6);
    }

    @Override
    public void onLogin() {
        tvLogin.setVisibility(View.GONE);
        Glide.with(BaseApplication.instance).load(UserManager.getInstance().getAvatarUrl()).into(ivAvatar);
        tvUserName.setText(UserManager.getInstance().getDisplayPhone());
    }

    @Override
    public void showVipTime(TimeInfo info) {
        // A time-limited membership shows its formatted expiry date; permanent members, or a null
        // info, get the status text instead. The description line is set either way.
        if (info != null && !CategoryManager.getInstance().isPermanent()) {
            tvTime.setText(BaseApplication.instance.getString(com.velretra.tool.R.string.b7, TimeFormatter.formatDate(info.expireTime)));
        } else {
            tvTime.setText(BaseApplication.instance.getString(com.velretra.tool.R.string.a7, CategoryManager.getInstance().getVipInfo().statusText));
        }
        tvUserDesc.setText(CategoryManager.getInstance().getVipInfo().description);
    }


    private void showDiscardDialog(Runnable switchTask) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(com.velretra.tool.R.string.w6);
        dialog.setMessageTextById(com.velretra.tool.R.string.x6);
        dialog.setSureTextById(com.velretra.tool.R.string.v6);
        // The tab switch runs only on confirm; cancelling leaves the collage and the current tab
        // unchanged.
        dialog.setSureListener(v -> onConfirmDiscard(switchTask, v));
        DialogManager.getInstance().addDialog(activity, dialog);
    }

    private void onConfirmDiscard(Runnable switchTask, View v) {
        // Resets the preview thumbnail to the placeholder before the photos are cleared and the
        // tab changes.
        ivPuzzleThumb.setImageResource(com.velretra.tool.R.drawable.p5);
        presenter.clearCollagePhotos();
        switchTask.run();
    }

    @Override
    public void showCountdown(long countdown) {
        // Zero or less hides the number with INVISIBLE, keeping its space so the layout does not
        // shift.
        if (countdown <= 0) {
            tvCountdown.setVisibility(View.INVISIBLE);
            return;
        }
        tvCountdown.setText(String.valueOf(countdown));
        tvCountdown.setVisibility(View.VISIBLE);
    }

    /**
     * Records one segment into a temp file named from the current time, for example
     * camera_1700000000000.mp4. isMusic is true when started from onRecordClick and false from the
     * countdown path.
     */
    private void startVideoRecording(boolean isMusic) {
        prepareWatermarkForVideo();
        String fileName = String.format("camera_%s.mp4", System.currentTimeMillis());
        String videoFile = MediaStorage.getTempVideoFilePath(fileName);
        cameraView.E(videoFile, new CameraRecordGLSurfaceView.e_2() {
            @Override
            public void a(boolean success) {
                runOnUiThread(() -> {
                    // A failed start on the record button path ends the recording through B; on
                    // the countdown path it only shows a toast.
                    if (!success) {
                        if (isMusic) {
                            B(); // 结束录制
                        } else {
                            ToastHelper.getInstance().show(BaseApplication.instance, "录制失败");
                        }
                        return;
                    }
                    // The recording UI is shown only on the countdown path; from the record button
                    // the video bar's status was already set in onRecordClick.
                    if (!isMusic) {
                        setRecordingUi(true);
                    }
                    // Each successful segment file is handed to the presenter, which joins the
                    // segments when stopRecord runs.
                    presenter.onVideoSegmentRecorded(videoFile);
                });
            }
        });
    }

    @Override
    public void B() {
        // The callback can arrive off the UI thread, while the snapshot and the UI reset touch
        // views.
        runOnUiThread(() -> {
            saveWatermarkedFrame();
        });
    }

    @Override
    public void onRecordClick() {
        // This single button pauses a running recording (its segment ends and the time stops), or
        // starts or resumes one with a new segment.
        if (cameraView.B()) {
            cameraView.y();
            videoView.setRecordingStatus(true);
            presenter.pauseRecord();
        } else {
            videoView.setRecordingStatus(false);
            startVideoRecording(true);
        }

    }

    @Override
    public void onRecordTime(long stamp) {
        // The presenter counts seconds; the video bar takes milliseconds.
        videoView.setRecordTime(stamp * 1000L);
    }

    @Override
    public void onCameraStateChanged(CameraStateEvent event) {
        // A resolution change is applied as the preview size outside video mode; inside it the
        // camera restarts at the video quality's size.
        if (tabAction.getCurrentTab() != 1 && event.resolutionChanged) {
            applyCameraPreviewSize();
        }
        if (tabAction.getCurrentTab() == 1 && event.resolutionChanged) {
            setRecordButtonState(true);
        }
    }

    private void reconfigureCamera(boolean restart) {
        if (cameraView == null) {
            return;
        }
        // With restart the camera view is paused before the size change and resumed after it;
        // without it the size is only set.
        if (restart) {
            cameraView.i(null);
            cameraView.onPause();
        }
        // Video quality 1 uses 960x540 and 2 uses 1920x1080; any other value keeps 1280x720. The
        // size goes to the camera view as height, then width.
        int width = 1280;
        int height = 720;
        int videoQuality = AppSettings.getInstance().getVideoQuality();
        if (videoQuality == 1) {
            width = 960;
            height = 540;
        } else if (videoQuality == 2) {
            width = 1920;
            height = 1080;
        }
        cameraView.h(height, width);
        if (restart) {
            cameraView.onResume();
        }
    }

    private void setRecordButtonState(boolean enabled) {
        // The flag only controls whether the camera restarts; the button itself is enabled in
        // every case.
        btnSubmit.setEnabled(true);
        int videoQuality = AppSettings.getInstance().getVideoQuality();
        // The icon follows the quality: K4 for 1, J4 for 2, and L4 for any other value.
        int hdrDrawable = videoQuality == 1 ? com.velretra.tool.R.drawable.K4
                : videoQuality == 2 ? com.velretra.tool.R.drawable.J4 : com.velretra.tool.R.drawable.L4;
        btnSubmit.setText(R.string.W6);
        btnSubmit.setCompoundDrawablesRelativeWithIntrinsicBounds(0, hdrDrawable, 0, 0);
        reconfigureCamera(enabled);
    }


    private void prepareWatermarkForVideo() {
        if (watermarkView == null) {
            return;
        }
        // Only a loaded template with a positive id is saved. When the overlay has no item bean, a
        // minimal one is built from the template's id and type.
        WatermarkNewBean template = watermarkView.getWatermarkNewBean();
        if (template != null && template.templateId > 0) {
            WatermarkItemBean item = watermarkView.getWatermarkItemBean();
            if (item == null) {
                item = new WatermarkItemBean();
                item.id = template.templateId;
                item.type = template.type;
            }
            WatermarkRecentStore.saveRecent(activity, item, template);
        }
    }

    // 录制结束：截取水印画面并保存视频
    private void saveWatermarkedFrame() {
        setRecordingUi(false);
        // The overlay is captured as it looks at stop time, and that single bitmap is what the
        // presenter receives for the finished video.
        Bitmap watermarkBitmap = BitmapPool.fromView(watermarkView);
        presenter.stopRecord(watermarkBitmap);
    }

    /**
     * true hides the tabs, the address button, the three top icons, the location hint and the
     * login tip while recording; false brings them back, with the hint following its tag and the
     * login tip following the login state.
     */
    private void setRecordingUi(boolean b) {
        if (b) {
            tabAction.setVisibility(View.GONE);
            btnAddress.setVisibility(View.INVISIBLE);
            layoutTopControls.findViewById(com.velretra.tool.R.id.c6).setVisibility(View.INVISIBLE);
            layoutTopControls.findViewById(com.velretra.tool.R.id.d6).setVisibility(View.INVISIBLE);
            layoutTopControls.findViewById(com.velretra.tool.R.id.a6).setVisibility(View.INVISIBLE);
            layoutLocationHint.setVisibility(View.GONE);
            tvLogin.setVisibility(View.GONE);
            ToastHelper.getInstance().show(BaseApplication.instance, "开始录制");
            videoView.showRecordingState();
        } else {
            tabAction.setVisibility(View.VISIBLE);
            btnAddress.setVisibility(View.VISIBLE);
            layoutTopControls.findViewById(com.velretra.tool.R.id.c6).setVisibility(View.VISIBLE);
            layoutTopControls.findViewById(com.velretra.tool.R.id.d6).setVisibility(View.VISIBLE);
            layoutTopControls.findViewById(com.velretra.tool.R.id.a6).setVisibility(View.VISIBLE);
            updateLocationHintVisibility();
            tvLogin.setVisibility(UserManager.getInstance().isLogin() ? View.GONE : View.VISIBLE);
            ToastHelper.getInstance().show(BaseApplication.instance, "录制结束");
            videoView.showIdleState();
        }
    }

    private void bindWatermarkView() {
        watermarkView.showTemplatePicker(this);

    }

    private void openWatermarkEditor() {
        AppSettings.getInstance().editWatermark(this, watermarkView);
    }

    /**
     * btnTorch shows only when not in tab 1, the size type is not 2, the orientation is portrait,
     * reverse portrait or unknown, and the grid is enabled. Example: tab 2, size 0, landscape
     * gives GONE; the same in portrait with the grid on gives VISIBLE.
     */
    private void updateLogoVisibility() {
        int currentTab = tabAction.getCurrentTab();
        if (currentTab != 1 && AppSettings.getInstance().getSizeType() != 2) {
            CameraScreenTypes.ScreenOrientation orientation = presenter.getScreenOrientation();
            if (orientation != null && orientation != CameraScreenTypes.ScreenOrientation.Port
                    && orientation != CameraScreenTypes.ScreenOrientation.ReversePort) {
                btnTorch.setVisibility(View.GONE);
            } else {
                btnTorch.setVisibility(AppSettings.getInstance().isGridEnabled() ? View.VISIBLE : View.GONE);
            }
        } else {
            btnTorch.setVisibility(View.GONE);
        }
    }

    private void applyCurrentZoom() {
        setCameraZoom(zoomControl.getZoomValue());
    }

    /**
     * A grant posts the preview with the one-second delay; a denial leaves the preview hidden.
     */
    private void requestCameraPermission(boolean denyGotoSetting) {
        PermissionFragment.requestSingleWithNotice(activity, "android.permission.CAMERA", denyGotoSetting,
                activity.getString(com.velretra.tool.R.string.r3), activity.getString(com.velretra.tool.R.string.q3),
                () -> startDelayedPreview(), null);
    }

    private void requestMediaPermission() {
        // Both media read permissions are asked for together; a grant reloads the latest media
        // with the flag true.
        PermissionFragment.requestWithNotice(activity, activity.getString(com.velretra.tool.R.string.r6),
                activity.getString(com.velretra.tool.R.string.q6), true, () -> onMediaPermissionGranted(), null,
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES");
    }

    private void onMediaPermissionGranted() {
        showLatestMedia(presenter.getLatestMediaUri(true));
    }

    private void setCameraZoom(float zoom) {
        // Skips the change while b().h() is false.
        if (!cameraView.b().h()) {
            return;
        }
        Camera.Parameters params = cameraView.b().f();
        // 将缩放值(1~10)映射到相机的缩放级别
        int maxZoom = params.getMaxZoom() - 1;
        int targetZoom = (int) (maxZoom / 9.0f * (zoom - 1.0f) + 1.0f);
        params.setZoom(targetZoom);
        cameraView.b().o(params);
    }

    /**
     * The grid is redrawn from the template's columns and photo limit; with true the counter is
     * refreshed from the presenter's current photo count.
     */
    private void applyPuzzleStyle(CollageTemplate collageTemplate, boolean hasAllPara) {
        puzzleStyleView.setGridSize(collageTemplate.columnCount, collageTemplate.maxPhotos);
        if (hasAllPara) {
            updatePuzzleCount(presenter.getCollagePhotoCount());
        }
    }

    @Override
    public void refreshWatermark() {
        bindWatermarkView();
    }

    @Override
    public void onAnnouncementReceived(AnnouncementBean bean) {}
}
