/*
 * Plays the video in the presenter's PhotoBean on a GL surface view, with the chosen watermark
 * template and a logo laid over it, an optional filter preset, and a seek bar with controls that
 * hide on their own. initData checks the bean, then passes bean.uri, a prepare callback and
 * playerListener to videoView.x. onPrepared then records the video size and duration, starts
 * looping playback, applies the filter and starts a 500 ms progressTask loop that keeps the seek
 * bar, time labels and play buttons in step. The handler tasks and the listeners share the
 * prepared, seeking and duration fields. The watermark and logo are scaled and moved to the
 * rectangle the video fills inside the view. onStop flags the player as released so that onResume
 * opens the video again.
 */
package com.velretra.tool.fragment.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.fragment.TitleFragment;
import com.velretra.base.widget.actionbar.ActionBasicLayout;
import com.velretra.tool.R;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.fragment.setting.DisplayWaterMarkFragment;
import com.velretra.tool.widget.watermark.YishanWatermarkLogoView;
import com.velretra.tool.widget.watermark.YishanWatermarkView;

import app.common.util.DialogManager;
import app.core.base.launcher.ActivityLauncher;
import app.bitmap.BitmapPool;
import app.core.tool.dialog.FilterDialog;
import app.core.tool.effect.filter.FilterPreset;
import app.photo.save.ImageSavePresenter;
import app.collage.AppSettings;
import app.image.watermark.ThreadPool;
import app.image.watermark.TimeFormatter;
import app.image.watermark.ToastHelper;
import app.core.tool.watermark.edit.WatermarkCallback;
import app.watermark.WatermarkPresenter;
import app.watermark.render.PackEntry;

import org.wysaid.view.VideoPlayerGLSurfaceView;

/**
 * 视频编辑页：播放 {@link PhotoBean#uri} 指向的视频，叠加水印与 Logo，支持滤镜与分享。
 */
public class VideoEditFragment extends TitleFragment<ImageSavePresenter>
        implements WatermarkCallback {

    private VideoPlayerGLSurfaceView videoView;

    private ImageView playButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private View shareButton;

    private View overlayView;
    private View controlsContainer;
    private View bigPlayButton;

    private YishanWatermarkView watermarkView;
    private YishanWatermarkLogoView logoView;

    /**
     * Set only in onPrepared and cleared in onStop; until it is true, togglePlayPause, seek
     * releases and scheduleHideControls leave the player alone.
     */
    private boolean prepared;

    /**
     * Set by onStop and consumed by onResume, which then passes the uri to videoView.x again.
     */
    private boolean released;

    /**
     * Video length in milliseconds and the seek bar maximum; 0 means unknown. onPrepared fills it
     * from the player or from bean.durationMs, and updateProgress fills it later if it is still 0.
     */
    private int duration;
    /**
     * True while the user drags the seek bar; updateProgress then leaves the bar's position alone,
     * and hideControlsTask retries instead of hiding.
     */
    private boolean seeking;

    /**
     * Pixel size of the video read in onPrepared, or 0 when it could not be read; computeFitRect
     * then treats the whole view as the picture.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Hides the controls only while the player is playing, so a paused video keeps them shown;
     * during a drag it reposts itself every 500 ms so the bar does not vanish under the finger.
     */
    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (!isAdded() || controlsContainer == null) {
                return;
            }
            if (seeking) {
                handler.postDelayed(this, 500);
                return;
            }
            try {
                MediaPlayer player = videoView != null ? videoView.getPlayer() : null;
                if (player != null && player.isPlaying()) {
                    setControlsVisible(false);
                }
            } catch (Throwable ignore) {
            }
        }
    };

    /**
     * Reposts itself every 500 ms and stops on its own once the view is null or the fragment is
     * detached; onPause, releasePlayer and onDestroyView also remove it.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (videoView == null || !isAdded()) {
                return;
            }
            updateProgress();
            handler.postDelayed(this, 500);
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags update the label here, because updateProgress sets the label itself after
            // each programmatic setProgress.
            if (fromUser && duration > 0) {
                currentTimeView.setText(TimeFormatter.formatDuration(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
            // Cancelled so the controls cannot hide mid-drag; onStopTrackingTouch schedules the
            // hide again.
            handler.removeCallbacks(hideControlsTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            if (videoView != null && prepared && duration > 0) {
                try {
                    MediaPlayer player = videoView.getPlayer();
                    if (player != null) {
                        // The bar's max is the duration in ms, so progress is the target position
                        // as it stands; for example, progress 15000 seeks to 15 s.
                        player.seekTo(seekBar.getProgress());
                    }
                } catch (Throwable ignore) {
                }
            }
            // Runs even when no seek was made, so the bar snaps back to the player's real
            // position.
            updateProgress();
            scheduleHideControls();
        }
    };

    /**
     * a starts the given player; b shows a failure toast and returns true.
     */
    private final VideoPlayerGLSurfaceView.n playerListener
            = new VideoPlayerGLSurfaceView.n() {
        @Override
        public void a(MediaPlayer mp) {
            mp.start();
        }

        @Override
        public boolean b(MediaPlayer mp, int what, int extra) {
            ToastHelper.getInstance().show(activity, "播放失败");
            return true;
        }
    };

    private void shareImage(View v) {
        // Both overlay views are captured as bitmaps through BitmapPool and handed to the
        // presenter along with the clicked view.
        presenter.share(v, BitmapPool.fromView(watermarkView), BitmapPool.fromView(logoView));
    }

    private void editWatermark(View v) {
        watermarkView.openEditor(this);
    }

    private void onFilterClick(View v) {
        showFilterDialog();
    }

    private void onLogoClick(View v) {
        DisplayWaterMarkFragment.start(activity);
    }

    private void releasePlayer() {
        if (videoView == null) {
            return;
        }
        // Both tasks are removed before videoView.u, so neither runs again after it; any throwable
        // from u is swallowed.
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(hideControlsTask);
        try {
            videoView.u();
        } catch (Throwable ignore) {
        }
    }

    /**
     * 调度下一轮自动隐藏控件。
     */
    private void scheduleHideControls() {
        // Any pending hide is dropped first, so each call restarts the 3 s countdown; nothing is
        // posted while the video is paused or not prepared, which leaves the controls shown.
        handler.removeCallbacks(hideControlsTask);
        try {
            MediaPlayer player = videoView != null ? videoView.getPlayer() : null;
            if (player != null && prepared && player.isPlaying()) {
                handler.postDelayed(hideControlsTask, 3000);
            }
        } catch (Throwable ignore) {
        }
    }

    private void setControlsVisible(boolean visible) {
        controlsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showFilterDialog() {
        FilterDialog dialog = new FilterDialog(activity, presenter.getFilterPreset());
        // A chosen preset is stored in the presenter and then reapplied to the video through
        // applyFilterConfig.
        dialog.setOnPresetSelectedListener(preset -> {
            presenter.setPreset(preset);
            applyFilterConfig();
        });
        DialogManager.getInstance().addDialog(activity, dialog);
    }

    public static void launch(Context context, PhotoBean photoBean) {
        launchWithType(context, photoBean, -1);
    }

    /**
     * The bean goes into the data extra and type into the type extra, with launch passing -1; the
     * fragment is hosted in BaseActivity with has_title false.
     */
    public static void launchWithType(Context context, PhotoBean photoBean, int type) {
        Intent intent = new Intent();
        intent.setClass(context, BaseActivity.class);
        intent.putExtra("data", photoBean);
        intent.putExtra("type", type);
        intent.putExtra("has_title", false);
        ActivityLauncher.startActivity(context, VideoEditFragment.class, intent);
    }

    private void togglePlayPause() {
        if (videoView == null || !prepared) {
            return;
        }
        try {
            MediaPlayer player = videoView.getPlayer();
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        } catch (Throwable ignore) {
        }
        updatePlayButton();
        updateProgress();
        setControlsVisible(true);
        // The player state is read again after the toggle so the countdown matches it: playing
        // schedules a hide, paused cancels any pending one.
        try {
            MediaPlayer p = videoView != null ? videoView.getPlayer() : null;
            if (p != null && p.isPlaying()) {
                scheduleHideControls();
            } else {
                handler.removeCallbacks(hideControlsTask);
            }
        } catch (Throwable ignore) {
        }
    }

    private void updatePlayButton() {
        if (playButton == null || videoView == null) {
            return;
        }
        boolean playing = false;
        try {
            MediaPlayer player = videoView.getPlayer();
            playing = player != null && player.isPlaying();
        } catch (Throwable ignore) {
        }
        playButton.setImageResource(playing
                ? R.drawable.p7
                : R.drawable.r7);
        // The large centre button shows only while paused.
        bigPlayButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads the position from the player and, while duration is still 0, probes getDuration; on a
     * positive result it sets the bar max and enables the bar. The bar is clamped to 0..duration,
     * so a position of 12500 with a duration of 10000 shows 10000. The total label falls back to
     * the probed value while duration stays unknown.
     */
    private void updateProgress() {
        if (videoView == null || seekBar == null) {
            return;
        }
        int currentMs = 0;
        int probedDuration = duration;
        try {
            MediaPlayer player = videoView.getPlayer();
            if (player != null) {
                currentMs = player.getCurrentPosition();
                if (probedDuration <= 0) {
                    try {
                        probedDuration = player.getDuration();
                        if (probedDuration > 0) {
                            duration = probedDuration;
                            seekBar.setMax(probedDuration);
                            seekBar.setEnabled(true);
                        }
                    } catch (Throwable ignore) {
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        if (!seeking && duration > 0) {
            seekBar.setProgress(Math.min(Math.max(currentMs, 0), duration));
        }
        currentTimeView.setText(TimeFormatter.formatDuration(currentMs));
        totalTimeView.setText(TimeFormatter.formatDuration(duration > 0 ? (long) duration : probedDuration));
        updatePlayButton();
    }

    /**
     * Called from initView, on size changes of the video view and after onPrepared posts it; it
     * returns early until the view has a size.
     */
    private void updateWatermarkLayout() {
        if (!isAdded()) {
            return;
        }
        GLSurfaceView player = videoView;
        if (player == null) {
            return;
        }
        if (watermarkView == null && logoView == null) {
            return;
        }
        int pw = player.getWidth();
        int ph = player.getHeight();
        if (pw <= 0 || ph <= 0) {
            return;
        }

        Rect videoRect = computeFitRect(pw, ph, videoWidth, videoHeight);

        // 按视频画面相对 View 的比例缩放，最大为 1。
        float scale = 1f;
        // The scale is the smaller of the width and height ratios of picture to view. For example,
        // a 1080x1920 view and a 1920x1080 video give fit 0.5625 and a 1080x608 rectangle at top
        // 656, so the scale is min(1, 1080/1080, 608/1920) ≈ 0.317.
        if (pw > 0) {
            scale = Math.min(scale, (float) videoRect.width() / pw);
        }
        if (ph > 0) {
            scale = Math.min(scale, (float) videoRect.height() / ph);
        }

        // ==== 水印 View ====
        if (watermarkView != null && watermarkView.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams lp =
                    (FrameLayout.LayoutParams) watermarkView.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.rightMargin = 0;
            lp.bottomMargin = 0;
            watermarkView.setLayoutParams(lp);
            // 以左下角为轴心缩放。
            watermarkView.setPivotX(0f);
            watermarkView.setPivotY(ph);
            watermarkView.setScaleX(scale);
            watermarkView.setScaleY(scale);
            // View 左/下边缘与视频画面左下角对齐。
            watermarkView.setTranslationX(videoRect.left);
            // videoRect.bottom - ph is zero or negative and moves the scaled view's bottom up to
            // the picture's bottom; in the example it is 1264 - 1920 = -656.
            watermarkView.setTranslationY(videoRect.bottom - ph);
        }

        // ==== Logo ====
        if (logoView != null && logoView.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams lp =
                    (FrameLayout.LayoutParams) logoView.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Bottom-right gravity with a bottom margin of ph - videoRect.bottom, 1920 - 1264 =
            // 656 in the example, lifts the logo onto the picture's lower edge.
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            // 底部边距扣除视频画面底部与 View 底部之间的空隙，使 logo 贴在视频画面右下角。
            lp.bottomMargin = ph - videoRect.bottom;
            logoView.setLayoutParams(lp);
            // pivot 放在右下角再缩放。
            logoView.setPivotX(logoView.getWidth());
            logoView.setPivotY(logoView.getHeight());
            logoView.setScaleX(scale);
            logoView.setScaleY(scale);
        }
    }

    /**
     * 按视频原始比例等比缩放到父 View 内，计算视频实际渲染区域（左上角为 (0,0)）。
     */
    private static Rect computeFitRect(int parentW, int parentH, int videoW, int videoH) {
        // An unsized parent gives an empty rect, and an unknown video size gives the whole parent,
        // so before onPrepared the overlays use the full view.
        if (parentW <= 0 || parentH <= 0) {
            return new Rect(0, 0, 0, 0);
        }
        if (videoW <= 0 || videoH <= 0) {
            return new Rect(0, 0, parentW, parentH);
        }
        float fit = Math.min(parentW / (float) videoW, parentH / (float) videoH);
        // Math.max(1, ...) keeps each side at least one pixel; the leftover space is split evenly,
        // and integer division puts any odd pixel on the right or bottom.
        int w = Math.max(1, Math.round(videoW * fit));
        int h = Math.max(1, Math.round(videoH * fit));
        int left = (parentW - w) / 2;
        int top = (parentH - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    public CharSequence getTitleText() {
        return "视频编辑";
    }

    @Override
    public String getPageName() {
        return "VideoEditFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.l1;
    }

    @Override
    public void initData() {
        super.initData();
        PhotoBean bean = presenter.getPhotoBean();
        // The page closes when the presenter has no bean, no uri or a non-video bean; otherwise
        // the filter dialog check and the watermark load start before the video is handed to
        // videoView.x.
        if (bean == null || bean.uri == null || !bean.isVideo()) {
            ToastHelper.getInstance().show(activity, "无效视频");
            activity.finish();
            return;
        }
        showFilterDialogIfNeeded();
        showCurrentWatermark();
        videoView.x(
                bean.uri,
                player -> onPrepared(bean, player),
                playerListener
        );
    }

    /** The camera's current watermark goes over the video, when one was chosen there. */
    private void showCurrentWatermark() {
        int templateId = AppSettings.getInstance().getTemplateId();
        // Template ids of 0 or less skip loading and leave the watermark view empty.
        if (templateId <= 0) {
            return;
        }
        // The template is loaded on the thread pool and handed back through handler.post for
        // binding to the view; a RuntimeException during loading is only printed, and the
        // watermark stays unbound.
        ThreadPool.getInstance().execute(() -> {
            try {
                PackEntry template = WatermarkPresenter.loadTemplate(activity, templateId);
                WatermarkNewBean bean = new WatermarkNewBean();
                bean.templateId = templateId;
                handler.post(() -> {
                    watermarkView.setTemplate(template);
                    watermarkView.bindTemplate(template, bean);
                });
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    private void showFilterDialogIfNeeded() {
        // An open type of 3 opens the filter dialog as soon as the data is set up.
        if (presenter.getOpenType() == 3) {
            showFilterDialog();
        }
    }

    private void applyFilterConfig() {
        if (videoView == null) {
            return;
        }
        FilterPreset preset = presenter.getFilterPreset();
        if (preset == null) {
            return;
        }
        String config = preset.config;
        if (config == null || config.trim().isEmpty()) {
            return;
        }
        // Both posts go through videoView's message queue, so the filter is set after work queued
        // before them; setFilterConfig checks videoView and isAdded again because the page may be
        // gone by then. Null or blank configs are ignored.
        final String configToApply = config.trim();
        // 连续 post 两次后再设置滤镜。
        videoView.post(() -> postFilterConfig(configToApply));
    }

    private void postFilterConfig(String configToApply) {
        videoView.post(() -> setFilterConfig(configToApply));
    }

    private void setFilterConfig(String configToApply) {
        if (videoView == null || !isAdded()) {
            return;
        }
        videoView.setFilterWithConfig(configToApply);
        // Intensity is set to full with each new config, then requestRender asks for a frame drawn
        // with the filter.
        videoView.setFilterIntensity(1f);
        videoView.requestRender();
    }

    private void onPrepared(PhotoBean bean, MediaPlayer player) {
        // If the size cannot be read it stays 0x0, which computeFitRect treats as unknown.
        try {
            videoWidth = player.getVideoWidth();
            videoHeight = player.getVideoHeight();
        } catch (Throwable ignore) {
            videoWidth = 0;
            videoHeight = 0;
        }
        // 获取视频尺寸后重算水印位置。
        if (videoView != null) {
            videoView.post(this::updateWatermarkLayout);
        }

        // 循环播放。
        player.setLooping(true);
        player.start();
        int d = -1;
        try {
            d = player.getDuration();
        } catch (Throwable ignore) {
        }
        // If the player reports no length, bean.durationMs is used instead, capped at
        // Integer.MAX_VALUE because the seek bar takes an int.
        if (d <= 0 && bean.durationMs > 0) {
            d = (int) Math.min(bean.durationMs, Integer.MAX_VALUE);
        }
        duration = Math.max(d, 0);
        // With no duration the bar stays disabled as initView left it; updateProgress enables it
        // once getDuration returns a positive value.
        if (seekBar != null) {
            if (duration > 0) {
                seekBar.setMax(duration);
                seekBar.setEnabled(true);
            } else {
                // 时长未知时使用默认最大值。
                seekBar.setMax(1000);
            }
        }
        // Set only after the duration and seek bar are ready, since the tasks started below read
        // both.
        prepared = true;
        if (playButton != null) {
            playButton.setEnabled(true);
        }
        applyFilterConfig();
        // Removing before posting keeps a single progress loop when onPrepared runs again after
        // onResume reopens the video.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        updateProgress();
        setControlsVisible(true);
        scheduleHideControls();
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        super.initView(inflater, rootView);
        titleBar = (ActionBasicLayout) rootView.findViewById(R.id.dx);
        titleBar.setTitleMarginStart(0);
        titleBar.setTitleTextAppearance(getContext(), R.style.a);
        setupTitleBar(titleBar);
        videoView = rootView.findViewById(R.id.n9);
        // Keeps the GL surface behind the window, so the watermark, logo and controls laid over it
        // in the view tree stay visible.
        videoView.setZOrderOnTop(false);

        // 尺寸变化时重算水印位置。
        videoView.addOnLayoutChangeListener((v, l, t, r, b, pl, pt, pr, pb) -> {
            // Only real size changes trigger a relayout; a move with the same size does not.
            if ((r - l) != (pr - pl) || (b - t) != (pb - pt)) {
                updateWatermarkLayout();
            }
        });

        overlayView = rootView.findViewById(R.id.k9);

        playButton = rootView.findViewById(R.id.l9);
        seekBar = rootView.findViewById(R.id.p9);
        controlsContainer = rootView.findViewById(R.id.h9);
        bigPlayButton = rootView.findViewById(R.id.q9);
        controlsContainer = rootView.findViewById(R.id.h9);

        watermarkView = rootView.findViewById(R.id.s9);
        watermarkView.setDisableMove(true);
        watermarkView.setOnWatermarkTapListener(new YishanWatermarkView.OnWatermarkTapListener() {
            @Override
            public void onWatermarkTap() {
                AppSettings.getInstance().editWatermark(VideoEditFragment.this, watermarkView);
            }
        });
        logoView = rootView.findViewById(R.id.j9);
        // If the view has no size yet this returns at once; the layout listener and onPrepared run
        // it again later.
        updateWatermarkLayout();
        totalTimeView = rootView.findViewById(R.id.r9);
        currentTimeView = rootView.findViewById(R.id.m9);
        shareButton = rootView.findViewById(R.id.o9);

        // Play and seek stay disabled until onPrepared, and the bar stays disabled until a
        // duration is known.
        playButton.setEnabled(false);
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        playButton.setOnClickListener(this::onPlayButtonClick);
        bigPlayButton.setOnClickListener(this::onBigPlayClick);
        overlayView.setOnClickListener(this::onOverlayClick);
        shareButton.setOnClickListener(this::shareImage);

        View editButton = rootView.findViewById(R.id.g9);
        editButton.setOnClickListener(this::editWatermark);

        View filterButton = rootView.findViewById(R.id.i9);
        filterButton.setOnClickListener(this::onFilterClick);

        logoView.setOnClickListener(this::onLogoClick);
    }

    private void onPlayButtonClick(View v) {
        togglePlayPause();
        // Restarts the countdown; while paused it only clears any pending hide.
        scheduleHideControls();
    }

    private void onBigPlayClick(View v) {
        togglePlayPause();
        scheduleHideControls();
    }

    private void onOverlayClick(View v) {
        // Tapping the overlay shows the controls and restarts the hide countdown without changing
        // playback.
        setControlsVisible(true);
        scheduleHideControls();
    }

    @Override
    public void onDestroyView() {
        // Drops every runnable and message pending on the handler, including a watermark bind
        // queued from the thread pool, before the views go away.
        handler.removeCallbacksAndMessages(null);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
        }
        handler.removeCallbacks(hideControlsTask);
        releasePlayer();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The tasks are removed before pausing so progress updates and hiding stop along with
        // playback; videoView.onPause follows, as a GLSurfaceView needs when its host pauses.
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(hideControlsTask);
        if (videoView != null) {
            try {
                MediaPlayer player = videoView.getPlayer();
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
            } catch (Throwable ignore) {
            }
            videoView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The logo setting is read again on each resume, so a change made while the page was
        // hidden shows on return.
        logoView.setLogo(AppSettings.getInstance().isLogoEnabled());
        // 恢复播放与进度刷新。
        if (videoView != null) {
            videoView.onResume();
            // A player released in onStop is opened again; onPrepared restarts playback.
            if (released) {
                released = false;
                PhotoBean bean = presenter.getPhotoBean();
                videoView.x(
                        bean.uri,
                        player -> onPrepared(bean, player),
                        playerListener
                );
            }
            // After onStop, prepared stays false until onPrepared runs again, so this block covers
            // a pause without a stop and restarts the existing player.
            if (prepared) {
                try {
                    MediaPlayer player = videoView.getPlayer();
                    if (player != null && !player.isPlaying()) {
                        player.start();
                    }
                } catch (Throwable ignore) {
                }
                handler.removeCallbacks(progressTask);
                handler.post(progressTask);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
        // Cleared so controls and seeks ignore the player until onPrepared runs for the reopened
        // video.
        prepared = false;
        released = true;
    }

    @Override
    public int getNavigationIconRes() {
        return R.drawable.L3;
    }

}
