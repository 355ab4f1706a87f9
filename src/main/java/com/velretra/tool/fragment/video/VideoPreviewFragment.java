/*
 * Plays one video from the presenter's URI inside a fragment page. It creates the GL player view
 * when the page becomes visible and tears it down when the page is hidden or paused. Visibility
 * arrives through onHiddenChanged, setUserVisibleHint, onResume and onPause, and once the view
 * exists each route reaches applyVisibility. That method either saves the position and play state
 * and releases the player, or builds a new player and calls startPlayback. The callback that
 * startPlayback passes with the URI fills in the duration, enables the controls, seeks and starts
 * two runnables on the shared handler: a 500 ms progress ticker and a three-second auto-hide for
 * the control panel.
 */
package com.velretra.tool.fragment.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;
import com.velretra.tool.bean.album.PhotoBean;

import app.photo.save.PhotoUriPresenter;
import app.image.watermark.ui.view.WatermarkView;
import app.image.watermark.TimeFormatter;
import app.image.watermark.ToastHelper;

import org.wysaid.view.VideoPlayerGLSurfaceView;

/**
 * 视频预览 Fragment：可见时创建播放器并播放，onPause 时暂停。
 */
public class VideoPreviewFragment extends TitleFragment<PhotoUriPresenter> implements WatermarkView {

    /**
     * Last visibility reported by onHiddenChanged or setUserVisibleHint; it starts false, so
     * applyVisibility called from onViewCreated before any hint takes the hidden branch.
     */
    private boolean visibleToUser = false;
    /**
     * True between onViewCreated and onDestroyView; outside that window, visibility changes only
     * record visibleToUser and touch no views.
     */
    private boolean viewCreated = false;

    private FrameLayout playerContainer;
    private ImageView coverView;
    private View touchArea;
    private View controlsPanel;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    private TextView currentTimeText;
    private View centerPlayOverlay;

    private VideoPlayerGLSurfaceView playerView;

    /**
     * Set true only inside the startPlayback callback for the current player view and reset by
     * releasePlayerView, so toggling, seeking and auto-hide stay off until a new player has
     * reported back.
     */
    private boolean prepared;
    /**
     * Whether to call start once the player is ready; the hidden branch of applyVisibility records
     * the pause state, but onViewCreated and the visible branch set it true again.
     */
    private boolean wasPlaying;
    /**
     * Milliseconds read from the player when the page is hidden; startPlayback seeks here, or to 1
     * when it is 0.
     */
    private int savedPosition;
    /**
     * Duration in ms, where 0 means unknown; updateProgress keeps asking the player until it
     * reports a positive value.
     */
    private int duration;
    /**
     * True while the user drags the seek bar; it stops updateProgress from moving the thumb and
     * defers the auto-hide.
     */
    private boolean seeking;

    /**
     * Handed to the player view together with the URI in startPlayback; the a override starts the
     * given player when it is non-null, and b shows a toast and returns true.
     */
    private final VideoPlayerGLSurfaceView.n playerListener = new VideoPlayerGLSurfaceView.n() {
        @Override
        public void a(MediaPlayer mp) {
            if (mp != null) {
                mp.start();
            }
        }

        @Override
        public boolean b(MediaPlayer mp, int what, int extra) {
            ToastHelper.getInstance().show(activity, "播放失败");
            return true;
        }
    };

    /**
     * Stops itself once the player view is gone or the fragment is detached; callers remove it
     * before posting it, so only one copy is queued.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (playerView == null || !isAdded()) return;
            updateProgress();
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Hides the panel only if the player is prepared and actually playing; during a drag it checks
     * again every 500 ms instead of hiding.
     */
    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (controlsPanel == null || !isAdded()) return;
            if (seeking) {
                handler.postDelayed(this, 500);
                return;
            }
            try {
                MediaPlayer mp = getMediaPlayer();
                if (mp != null && prepared && mp.isPlaying()) {
                    controlsPanel.setVisibility(View.GONE);
                }
            } catch (Throwable ignored) {
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the time label, and they do so live, while the real seek
            // waits until the finger lifts.
            if (fromUser && duration > 0 && currentTimeText != null) {
                currentTimeText.setText(TimeFormatter.formatDuration(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
            handler.removeCallbacks(hideControlsTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            // The player seeks once on release rather than on every progress step, then the label
            // and thumb resync and a fresh three-second hide timer starts.
            if (playerView != null && prepared && duration > 0) {
                seekPlayerTo(seekBar.getProgress());
            }
            updateProgress();
            scheduleControlsHide();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.m1;
    }

    @Override public String getFragmentTag() {
        return "VideoPreviewFragment";
    }

    /**
     * View 创建完成后调用，执行视频加载和播放逻辑
     */
    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Set before applyVisibility below, so visibility callbacks that arrive later act on the
        // views.
        viewCreated = true;

        // 视频加载逻辑
        if (presenter.getPhotoUri() != null) {
            // 立即显示封面，禁用播放按钮和进度条
            wasPlaying = true;  // 首次加载后直接播放视频
            // The cover stays up until the first frame renders or until the 400 ms hideCover in
            // startPlayback runs; the button and seek bar stay disabled until the player callback
            // enables them.
            setCoverVisible(true);
            presenter.loadUri();
            playButton.setEnabled(false);
            seekBar.setEnabled(false);

            // 注册进度条拖拽和播放按钮点击事件
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            playButton.setOnClickListener(this::onPlayButtonClick);
        }

        // Applies whatever visibility was reported before the view existed; with no hint yet,
        // visibleToUser is false and the hidden branch runs.
        applyVisibility();
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        super.initView(inflater, rootView);

        // 初始化视图引用
        playerContainer = rootView.findViewById(R.id.t9);
        coverView = rootView.findViewById(R.id.x9);
        touchArea = rootView.findViewById(R.id.v9);
        controlsPanel = rootView.findViewById(R.id.u9);
        playButton = rootView.findViewById(R.id.y9);
        seekBar = rootView.findViewById(R.id.A9);
        durationText = rootView.findViewById(R.id.B9);
        currentTimeText = rootView.findViewById(R.id.z9);

        // A tap on the touch area shows the controls and restarts the hide timer, while the center
        // overlay toggles playback the same way the play button does.
        touchArea.setOnClickListener(this::onTouchAreaClick);
        centerPlayOverlay = rootView.findViewById(R.id.w9);
        centerPlayOverlay.setOnClickListener(this::onCenterPlayClick);
    }

    private void onPlayButtonClick(View v) {
        togglePlayback();
    }

    private void onTouchAreaClick(View v) {
        setControlsVisible(true);
        scheduleControlsHide();
    }

    private void onCenterPlayClick(View v) {
        togglePlayback();
    }

    /**
     * Fragment 销毁视图时释放视频资源
     */
    @Override
    public void onDestroyView() {
        viewCreated = false;
        // The null token removes every pending runnable on the handler, including the ticker, the
        // hide task and the delayed hideCover, so none of them reach destroyed views.
        handler.removeCallbacksAndMessages(null);
        // Detaching the listener keeps a late drag callback from seeking a player that is being
        // released.
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
        }
        releasePlayerView();
        super.onDestroyView();
    }

    /**
     * 可见性变化（show/hide）
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Recorded even before the view exists, so onViewCreated can apply it later.
        visibleToUser = !hidden;
        if (viewCreated) {
            applyVisibility();
        }
    }

    /**
     * 用户可见性变化
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (viewCreated) {
            applyVisibility();
        }
    }

    /**
     * 根据 visibleToUser 的值，决定创建/销毁播放控件，立即播放/暂停
     */
    private void applyVisibility() {
        // Hidden: stop both timers, then read position and play state before releasePlayerView
        // drops the player; an exception here counts as not playing.
        if (!visibleToUser) {
            handler.removeCallbacks(progressTicker);
            handler.removeCallbacks(hideControlsTask);
            setControlsVisible(false);
            try {
                MediaPlayer mp = getMediaPlayer();
                if (mp != null) {
                    // Captured before the pause and release; for example, if the page is hidden at
                    // 12,340 ms, the next player is seeked to 12,340.
                    savedPosition = mp.getCurrentPosition();
                }
                if (mp != null && isMediaPlaying()) {
                    wasPlaying = true;
                    mp.pause();
                } else {
                    wasPlaying = false;
                }
            } catch (Throwable ignored) {
                wasPlaying = false;
            }
            releasePlayerView();
        } else {
            // Visible: the controls stay disabled until the new player's callback sets duration
            // and prepared, and wasPlaying is forced true so a shown page always starts playing.
            if (playButton != null) {
                playButton.setEnabled(false);
            }
            if (seekBar != null) {
                seekBar.setEnabled(false);
            }
            // createPlayerView returns early if a view already exists, so startPlayback then
            // reuses that view.
            createPlayerView();
            setControlsVisible(true);

            wasPlaying = true;
            setCoverVisible(true);
            presenter.loadUri();
            startPlayback();
        }
    }

    /**
     * 销毁播放控件，释放资源
     */
    private void releasePlayerView() {
        // Returns at once when no player exists, so repeated calls from onPause, onDestroyView and
        // releaseIfViewCreated do nothing.
        if (playerView == null) return;
        handler.removeCallbacks(progressTicker);
        handler.removeCallbacks(hideControlsTask);
        try {
            playerView.u();
        } catch (Throwable ignored) {
        }
        if (playerContainer != null) {
            try {
                playerContainer.removeView(playerView);
            } catch (Throwable ignored) {
            }
        }
        // Clearing this makes pending callbacks from the old view fail their view != playerView
        // check, and resetting prepared keeps the controls inert until the next player is ready.
        playerView = null;
        prepared = false;
    }

    @Override
    public void onPause() {
        // The album's pager resumes only the page it shows, so a resume shows it and a pause hides it.
        setUserVisibleHint(false);
        // When the view exists, the hint call above has already stopped the timers and released
        // the player through applyVisibility; these steps act on any player still attached after
        // that.
        handler.removeCallbacks(progressTicker);
        handler.removeCallbacks(hideControlsTask);
        if (playerView != null) {
            try {
                MediaPlayer mp = getMediaPlayer();
                if (mp != null) {
                    mp.pause();
                }
            } catch (Throwable ignored) {
            }
            playerView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the page visible; when the view exists, this already creates the player and starts
        // loading through applyVisibility.
        setUserVisibleHint(true);

        // 如果播放器已被释放，重新创建播放器
        if (viewCreated && visibleToUser && presenter.getPhotoUri() != null && playerView == null) {
            createPlayerView();
            setCoverVisible(true);
            presenter.loadUri();
            if (playButton != null) {
                playButton.setEnabled(false);
            }
            if (seekBar != null) {
                seekBar.setEnabled(false);
            }
            startPlayback();
        }

        if (playerView != null) {
            playerView.onResume();
        }
        // Here prepared is true only if a player callback has already run for the current view;
        // playback then resumes and the ticker and hide timer restart.
        if (prepared && visibleToUser) {
            try {
                MediaPlayer mp = getMediaPlayer();
                if (mp != null) {
                    mp.start();
                }
            } catch (Throwable ignored) {
            }
            handler.removeCallbacks(progressTicker);
            handler.post(progressTicker);
            setControlsVisible(true);
            scheduleControlsHide();
        }
    }

    private void setControlsVisible(boolean visible) {
        if (controlsPanel == null) return;
        controlsPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void scheduleControlsHide() {
        // Dropping any pending hide makes the three seconds count from the latest interaction;
        // when the player is paused or unprepared, nothing is posted and the controls stay up.
        handler.removeCallbacks(hideControlsTask);
        try {
            MediaPlayer mp = getMediaPlayer();
            if (mp != null && prepared && mp.isPlaying()) {
                handler.postDelayed(hideControlsTask, 3000);
            }
        } catch (Throwable ignored) {
        }
    }

    private void updateProgress() {
        if (playerView == null || currentTimeText == null || seekBar == null) return;
        // The position stays 0 if the player is missing or throws, so the label shows the
        // formatted zero.
        int currentPos = 0;
        try {
            MediaPlayer mp = getMediaPlayer();
            if (mp != null) {
                currentPos = mp.getCurrentPosition();
                // Fills in a duration that startPlayback could not get, and enables the seek bar
                // the first time the player reports a positive length.
                if (duration <= 0) {
                    int dur = mp.getDuration();
                    if (dur > 0) {
                        duration = dur;
                        seekBar.setMax(dur);
                        seekBar.setEnabled(true);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // The position is clamped into 0..duration, so 10,500 with a duration of 10,000 sets
        // progress to 10,000; the thumb is left alone while dragging.
        if (!seeking && duration > 0) {
            seekBar.setProgress(Math.min(Math.max(currentPos, 0), duration));
        }
        currentTimeText.setText(TimeFormatter.formatDuration(currentPos));
        updatePlayButton();
    }

    private void updatePlayButton() {
        if (playButton == null || playerView == null) return;
        boolean playing = false;
        try {
            MediaPlayer mp = getMediaPlayer();
            if (mp != null) {
                playing = mp.isPlaying();
            }
        } catch (Throwable ignored) {
        }
        playButton.setImageResource(playing ? R.drawable.p7 : R.drawable.r7);
        // 只在未播放时显示中央播放按钮
        centerPlayOverlay.setVisibility(playing ? View.GONE : View.VISIBLE);
    }

    private void togglePlayback() {
        MediaPlayer mp = getMediaPlayer();
        // Taps made before the current player is prepared are ignored.
        if (mp == null || !prepared) return;
        try {
            if (mp.isPlaying()) {
                mp.pause();
            } else {
                mp.start();
            }
        } catch (Throwable ignored) {
        }
        updatePlayButton();
        updateProgress();
        setControlsVisible(true);
        // The player is read again after the toggle so the hide timer follows the resulting state:
        // playing schedules a hide, while paused cancels it so the controls stay visible.
        MediaPlayer mp2 = getMediaPlayer();
        try {
            if (mp2 != null && mp2.isPlaying()) {
                scheduleControlsHide();
            } else {
                handler.removeCallbacks(hideControlsTask);
            }
        } catch (Throwable ignored) {
        }
    }

    private void seekPlayerTo(int positionMs) {
        MediaPlayer mp = getMediaPlayer();
        if (mp == null) return;
        try {
            // An IllegalStateException from seekTo in a state the player rejects is swallowed, and
            // the position is left as it was.
            mp.seekTo(positionMs);
        } catch (Throwable ignored) {
        }
    }

    private void setCoverVisible(boolean visible) {
        if (coverView == null) return;
        coverView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void hideCover() {
        setCoverVisible(false);
    }

    /**
     * 在容器中创建播放控件
     */
    private void createPlayerView() {
        // Does nothing before initView or when a player already exists, so at most one player view
        // sits in the container.
        if (playerContainer == null) return;
        if (playerView != null) return;

        VideoPlayerGLSurfaceView view = new VideoPlayerGLSurfaceView(activity, null);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setZOrderOnTop(false);  // 不将 GLSurfaceView 置于顶层
        playerContainer.addView(view);
        playerView = view;
    }

    private void startPlayback() {
        Uri uri = presenter.getPhotoUri();
        if (uri == null) return;
        if (playerView == null) return;

        // Callbacks compare against this captured view, so a callback for a player released or
        // replaced in the meantime returns without touching any state.
        final VideoPlayerGLSurfaceView view = playerView;
        view.x(uri, mp -> {
            if (!isAdded() || view != playerView) return;
            // Looping makes the video restart on its own, so there is no completion handling.
            mp.setLooping(true);
            mp.setOnInfoListener((player, what, extra) -> {
                if (view != playerView) return false;
                // The cover hides on the first rendered frame, and other info codes are left
                // unhandled by returning false.
                if (what == android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    setCoverVisible(false);
                    return true;
                }
                return false;
            });
            int dur = 0;
            try {
                dur = mp.getDuration();
            } catch (Throwable ignored) {
            }
            // getDuration() 取不到时长时，用 PhotoBean 的 durationMs 兜底
            PhotoBean p = presenter.getPhoto();
            if (dur <= 0 && p != null && p.durationMs > 0) {
                // durationMs is a long clamped to int: 5,000,000,000 ms becomes Integer.MAX_VALUE,
                // while 90,000 stays 90,000.
                dur = (int) Math.min(p.durationMs, Integer.MAX_VALUE);
            }
            duration = Math.max(dur, 0);
            if (durationText != null) {
                durationText.setText(TimeFormatter.formatDuration(duration));
            }
            if (seekBar != null) {
                if (duration > 0) {
                    seekBar.setMax(duration);
                    seekBar.setEnabled(true);
                } else {
                    // 总时长未知时也给进度条一个最大值
                    seekBar.setMax(1000);
                }
            }
            // Set only after the duration and seek bar are configured, so toggles and the hide
            // timer see a complete state.
            prepared = true;

            if (playButton != null) {
                playButton.setEnabled(true);
            }

            if (savedPosition > 0) {
                seekPlayerTo(savedPosition);
            } else {
                // 无保存位置时 seek 到 1ms
                seekPlayerTo(1);
            }
            updatePlayButton();
            updateProgress();
            handler.removeCallbacks(progressTicker);
            // If the page was hidden meanwhile, the player stays prepared but unstarted and the
            // controls hide; the ticker runs only while the page is visible.
            if(visibleToUser) {
                handler.post(progressTicker);
                try {
                    if (wasPlaying) {
                        mp.start();
                        if (savedPosition > 0) {
                            seekPlayerTo(savedPosition);
                        } else {
                            // start 后再补一次 seek
                            seekPlayerTo(1);
                        }
                    }
                } catch (Throwable ignored) {
                }
                // Runs 400 ms later as a fallback to the rendering-start info, so the cover goes
                // away even if that info never arrives.
                handler.postDelayed(this::hideCover, 400);
                setControlsVisible(true);
                scheduleControlsHide();
            } else {
                // 不可见时隐藏控制栏
                setControlsVisible(false);
            }
        }, playerListener);
    }

    /**
     * 设置封面图片
     */
    @Override
    public void showCover(Uri coverUri) {
        // A null URI, or a failure while setting the image, leaves the current cover unchanged.
        if (coverView != null && coverUri != null) {
            try {
                coverView.setImageURI(coverUri);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Entry point for outside callers; it does nothing before onViewCreated or after
     * onDestroyView.
     */
    public void releaseIfViewCreated() {
        if (viewCreated) {
            releasePlayerView();
        }
    }

    /**
     * An exception from isPlaying counts as not playing.
     */
    private boolean isMediaPlaying() {
        MediaPlayer mp = getMediaPlayer();
        if (mp == null) return false;
        try {
            return mp.isPlaying();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns null when there is no player view or getPlayer throws, so each caller checks for
     * null before use.
     */
    private MediaPlayer getMediaPlayer() {
        if (playerView == null) return null;
        try {
            return playerView.getPlayer();
        } catch (Throwable ignored) {
            return null;
        }
    }
}
