/*
 * Runs a watermark camera screen: it captures photos and video, stamps them with a watermark and
 * an optional logo, and saves them to the gallery. Photos are mirrored and rotated by the last
 * orientation the listener saw, then either handed to sharePhoto or composited and queued as files
 * until the collage template is full. Video segments are collected with their rotation filter
 * while a one-second handler tick counts time, and stopRecord merges them and runs FFmpeg on a
 * worker thread. Results reach the view callbacks held in model, usually through post onto the
 * handler. onCreate registers the listeners and decodes the logos, onDestroy undoes this, and
 * onResume and onPause switch the orientation listener, so onCreate must run first.
 */
package app.video.watermark;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.OrientationEventListener;

import com.velretra.base.app.BaseApplication;
import com.velretra.tool.R;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.fragment.PhotoConfirmFragment;
import com.velretra.tool.widget.watermark.YishanWatermarkView;

import app.ads.reward.RewardManager;
import app.base.presenter.TitlePresenter;
import app.core.tool.bean.AnnouncementBean;
import app.bean.CameraScreenTypes;
import lib.core.tool.entity.TimeInfo;
import app.bean.VideoRecordBean;
import app.main.tool.model.event.CameraStateEvent;
import app.main.tool.model.event.PhotoDeleteEvent;
import lib.app.tool.model.watermark.ShareRequest;
import com.velretra.tool.fragment.WebViewFragment;
import app.bitmap.BitmapPool;
import app.bitmap.ImageSaver;
import app.bitmap.MediaStorage;
import app.collage.AppSettings;
import app.collage.CollageRenderer;
import app.collage.CollageTimer;
import app.collage.CategoryManager;
import app.collage.MediaUriFactory;
import app.collage.ffmpeg.FFmpegRunner;
import app.collage.ffmpeg.VideoFileHelper;
import app.watermark.render.PackEntry;
import app.common.util.DialogManager;
import app.common.util.UserManager;
import app.dialog.PayDialog;
import app.image.watermark.DensityUtils;
import app.image.watermark.Logger;
import app.image.watermark.ThreadPool;
import app.image.watermark.ToastHelper;
import app.main.tool.util.ImageFileHelper;
import app.net.callback.ResponseCallback;
import app.net.model.ResponseResult;
import app.request.AnnouncementRequest;
import app.request.MemberCheckRequest;
import app.request.ServerTimeRequest;
import app.ui.dialog.LoadingDialog;
import app.watermark.callback.VideoMergeCallback;
import app.watermark.view.WatermarkEditorCallbacks;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 水印相机控制器 - 负责拍照、录像、拼图的保存以及分享等逻辑
 */
public class WatermarkPresenter extends TitlePresenter<WatermarkEditorCallbacks>
        implements CollageTimer.TickListener, UserManager.UserInfoListener {
    /**
     * Set by the last successful announcement request; showAnnouncement reuses it instead of
     * requesting again.
     */
    private AnnouncementBean announcement;
    /**
     * Read from the "data" argument in onArguments, false when absent.
     */
    private boolean dataFlag;
    private RewardManager rewardAdHelper;
    private OrientationEventListener orientationListener;
    /**
     * Null until the listener first reports; null is then treated like portrait: no capture
     * rotation and no transpose filter.
     */
    private CameraScreenTypes.ScreenOrientation screenOrientation;
    /**
     * Decoded in onCreate; written to a PNG on each video save when the logo setting is on.
     */
    private Bitmap logoBitmap;
    /**
     * Passed to the collage renderer only when the collage logo setting is on.
     */
    private Bitmap collageLogoBitmap;
    private CountDownTimer countDownTimer;
    private Runnable recordTickRunnable;
    private boolean recordPaused;
    /**
     * Incremented once per tick and reset only by stopRecord, so pauseRecord keeps the count for
     * the next segment.
     */
    private long recordSeconds;
    private Camera.Size maxPictureSize;
    private boolean opened = false;
    private Uri latestMediaUri = null;
    /**
     * One entry per recorded segment in recording order; mergeAndSaveVideo takes a copy and clears
     * it.
     */
    private List<VideoRecordBean> videoSegments = new ArrayList<>();
    /**
     * Used from worker and main threads; addCollagePhoto, saveCollage and the delete event change
     * it inside a synchronized block on the list itself.
     */
    private ArrayList<String> collagePhotoPaths = new ArrayList<>();

    /**
     * 使用 FFmpeg 为录制的视频叠加水印（及 Logo），保存到相册后刷新缩略图
     */
    private void saveVideoWithWatermark(Bitmap mark, String videoPath, String transpose) {
        // One timestamp names the mark PNG, the logo PNG and the output file, and onFinish
        // rebuilds the logo path from the same value to delete it.
        long currentTimeMillis = System.currentTimeMillis();
        String markPath;
        // A null or recycled mark gives markPath null, which selects the commands without the
        // full-frame mark overlay.
        if (mark != null && !mark.isRecycled()) {
            markPath = MediaStorage.getVmarkFilePath(String.format("mark_%d.png", currentTimeMillis));
            ImageFileHelper.saveBitmap(markPath, mark, Bitmap.CompressFormat.PNG);
        } else {
            markPath = null;
        }
        // A timestamp of 1700000000000 yields the name yishan_1700000000000.mp4.
        String fileName = String.format("yishan_%s.mp4", currentTimeMillis);
        String outputPath = MediaStorage.getVideoFilePath(fileName);
        // Pixel margins for the logo; with a 1080x1920 frame, a 200x80 logo, marginRight 24 and
        // marginBottom 36, the overlay lands at x=856, y=1804.
        int marginRight = DensityUtils.dp2px(this.activity, 8.0F);
        int marginBottom = DensityUtils.dp2px(this.activity, 12.0F);
        String[] command;
        // Without the logo there are four commands, chosen by whether markPath and transpose
        // exist. With neither, the file is only stream-copied. A transpose forces a libx264
        // re-encode in yuv420p. scale2ref resizes the mark to the (rotated) base video so the PNG
        // covers the whole frame at 0:0.
        if (!AppSettings.get().isLogoEnabled()) {
            command = markPath == null
                    ? TextUtils.isEmpty(transpose) ? new String[]{"ffmpeg", "-y", "-i", videoPath, "-c", "copy", outputPath}
                    : new String[]{"ffmpeg", "-y", "-i", videoPath, "-vf", transpose, "-c:v", "libx264", "-preset", "veryfast",
                    "-crf", "20", "-pix_fmt", "yuv420p", "-c:a", "copy", outputPath}
                    : TextUtils.isEmpty(transpose)
                    ? new String[]{"ffmpeg", "-y", "-i", videoPath, "-i", markPath, "-filter_complex",
                    "[1:v][0:v]scale2ref[wm][base];[base][wm]overlay=0:0", "-codec:a", "copy", outputPath}
                    : new String[]{"ffmpeg", "-y", "-i", videoPath, "-i", markPath, "-filter_complex",
                    "[0:v]" + transpose + "[base];[1:v][base]scale2ref[wm][v0];[v0][wm]overlay=0:0", "-c:v", "libx264",
                    "-preset", "veryfast", "-crf", "20", "-pix_fmt", "yuv420p", "-codec:a", "copy", outputPath};
        } else {
            // Logo 叠加在视频右下角
            String logoPath = MediaStorage.getVmarkFilePath(String.format("logo_%d.png", currentTimeMillis));
            // The logo PNG is written afresh for each save under the shared timestamp.
            ImageFileHelper.saveBitmap(logoPath, logoBitmap, Bitmap.CompressFormat.PNG);
            // The logo variants overlay it at the bottom-right corner; when a mark is also present
            // its overlay output [b1] becomes the base for the logo overlay.
            command = markPath == null
                    ? TextUtils.isEmpty(transpose)
                    ? new String[]{"ffmpeg", "-y", "-i", videoPath, "-i", logoPath, "-filter_complex",
                    "[0:v][1:v]overlay=main_w-overlay_w-" + marginRight + ":main_h-overlay_h-" + marginBottom, "-codec:a", "copy", outputPath}
                    : new String[]{"ffmpeg", "-y", "-i", videoPath, "-i", logoPath, "-filter_complex",
                    "[0:v]" + transpose + "[v0];[v0][1:v]overlay=main_w-overlay_w-" + marginRight + ":main_h-overlay_h-" + marginBottom,
                    "-c:v", "libx264", "-preset", "veryfast", "-crf", "20", "-pix_fmt", "yuv420p", "-codec:a", "copy",
                    outputPath}
                    : TextUtils.isEmpty(transpose)
                    ? new String[]{"ffmpeg", "-y", "-i", videoPath, "-i", markPath, "-i", logoPath, "-filter_complex",
                    "[1:v][0:v]scale2ref[wm][base];[base][wm]overlay=0:0[b1];[b1][2:v]overlay=main_w-overlay_w-" + marginRight
                    + ":main_h-overlay_h-" + marginBottom, "-codec:a", "copy", outputPath}
                    : new String[]{"ffmpeg", "-y", "-i", videoPath, "-i", markPath, "-i", logoPath, "-filter_complex",
                    "[0:v]" + transpose
                    + "[base];[1:v][base]scale2ref[wm][v0];[v0][wm]overlay=0:0[b1];[b1][2:v]overlay=main_w-overlay_w-"
                    + marginRight + ":main_h-overlay_h-" + marginBottom, "-c:v", "libx264", "-preset", "veryfast", "-crf", "20",
                    "-pix_fmt", "yuv420p", "-codec:a", "copy", outputPath};
        }
        // The mark has already been written to markPath, and FFmpeg reads that file, so the bitmap
        // can be freed before the command starts.
        BitmapPool.recycle(mark);
        FFmpegRunner.get().run(command, new RxFFmpegSubscriber() {
            // Runs on the handler thread through post; the model then shows the new file as the
            // latest thumbnail.
            private void onSaved(Uri uri) {
                ToastHelper.get().show(BaseApplication.instance, "\u4fdd\u5b58\u6210\u529f");
                WatermarkPresenter.this.model.showLatestMedia(uri);
            }

            @Override
            public void onError(String message) {
                // FFmpeg reports errors off the main thread, so the toast is posted.
                WatermarkPresenter.this.post(() -> ToastHelper.get().show(BaseApplication.instance, message));
            }

            @Override
            public void onFinish() {
                try {
                    // The merged or single source file and the cached mark and logo PNGs are
                    // deleted once FFmpeg has finished with them.
                    ImageFileHelper.delete(videoPath, markPath,
                            MediaStorage.getVmarkFilePath(String.format("logo_%d.png", currentTimeMillis)));
                } catch (Exception e) {}
                // The output is registered in the gallery under fileName, and the resulting Uri is
                // handed to onSaved.
                Uri uri = VideoFileHelper.insertToGallery(BaseApplication.instance, outputPath, fileName);
                WatermarkPresenter.this.post(() -> onSaved(uri));
            }

            @Override
            public void onCancel() {}

            @Override
            public void onProgress(int progress, long progressTime) {}
        });
    }

    /**
     * queryLatestMediaUri returns null when this check is false.
     */
    public static boolean hasMediaPermission() {
        return d.h.a.k0.m(BaseApplication.instance, "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES");
    }

    /**
     * Maps the sensor angle to four 90-degree quadrants: 45 to 134 is Land, 135 to 224
     * ReversePort, 225 to 314 ReverseLand, and everything else Port. So 100 gives Land, and 350 or
     * 20 give Port.
     */
    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported for example when
                // the device lies flat; the last orientation is kept.
                if (orientation == -1) {
                    return;
                }
                CameraScreenTypes.ScreenOrientation current;
                if (orientation >= 45 && orientation <= 134) {
                    current = CameraScreenTypes.ScreenOrientation.Land;
                } else if (orientation >= 135 && orientation <= 224) {
                    current = CameraScreenTypes.ScreenOrientation.ReversePort;
                } else if (orientation >= 225 && orientation <= 314) {
                    current = CameraScreenTypes.ScreenOrientation.ReverseLand;
                } else {
                    current = CameraScreenTypes.ScreenOrientation.Port;
                }
                // The model is told only when the quadrant changes, not on every sensor event.
                if (WatermarkPresenter.this.screenOrientation != current) {
                    WatermarkPresenter.this.screenOrientation = current;
                    WatermarkPresenter.this.model.onScreenOrientationChanged(WatermarkPresenter.this.screenOrientation);
                }
            }
        };
    }

    /**
     * Runs on a pool thread through loadTemplateAsync. The template goes to the model 500 ms later
     * through postDelayed; if loading throws, the error is only logged and the model gets no
     * template.
     */
    private void loadTemplate() {
        try {
            int templateId = AppSettings.get().getTemplateId();
            // Calls the static loadTemplate of app.watermark.WatermarkPresenter, a different class
            // from this one.
            PackEntry template = app.watermark.WatermarkPresenter.loadTemplate(activity, templateId);
            WatermarkNewBean bean = new WatermarkNewBean();
            bean.templateId = templateId;
            postDelayed(() -> applyTemplate(template, bean), 500L);
        } catch (Exception e) {
            Logger.logWithTag("LoggerUtilsR", e.getMessage(), e);
        }
    }

    private void applyTemplate(PackEntry template, WatermarkNewBean bean) {
        model.onTemplateLoaded(template, bean);
    }

    private void showSavingLoading() {
        // The dialog shown here is closed in finishCollageSave by dismissing by LoadingDialog
        // class.
        showLoading(R.string.k5);
    }

    /**
     * Posted to the handler from saveCollage; uri is null when rendering or saving failed, and the
     * dialog is dismissed either way.
     */
    private void finishCollageSave(Uri uri) {
        DialogManager.getInstance().dismissByClass(activity, LoadingDialog.class);
        model.onPuzzleSaved(uri);
        updateCollageCount();
    }

    /**
     * 将已拍摄的照片拼成一张图并保存到相册
     */
    private void saveCollage() {
        // Runs on a pool thread; only the dialog is posted to the handler.
        post(() -> showSavingLoading());
        List<String> paths;
        synchronized (collagePhotoPaths) {
            // Snapshot under the lock so rendering does not hold it; shots added during rendering
            // are not in paths and stay queued for the next collage.
            paths = new ArrayList<>(collagePhotoPaths);
        }
        Uri uri = null;
        try {
            List<PhotoBean> photos = new ArrayList<>();
            for (String path : paths) {
                photos.add(new PhotoBean(0L, Uri.fromFile(new File(path)), null, null));
            }
            Bitmap bitmap = CollageRenderer.renderCollage(activity, photos, AppSettings.get().getPuzzleTemplate(),
                    AppSettings.get().isCollageLogoEnabled() ? collageLogoBitmap : null);
            // Saved under the category config's saveDir with a timestamped JPEG name.
            uri = ImageSaver.saveBitmap(bitmap, activity, String.format("yishan_%s.jpeg", System.currentTimeMillis()),
                    CategoryManager.getInstance().getConfig().saveDir);
            BitmapPool.recycle(bitmap);
            // latestMediaUri changes only on a successful save.
            if (uri != null) {
                latestMediaUri = uri;
            }
        } catch (Exception e) {
            Logger.logWithTag("LoggerUtilsR", e.getMessage(), e);
        }
        synchronized (collagePhotoPaths) {
            collagePhotoPaths.removeAll(paths);
        }
        // A copy is made into an effectively final local so the lambda can capture it. savedUri
        // stays null if saving threw, and the saved paths are still removed and finishCollageSave
        // still runs to dismiss the dialog.
        Uri savedUri = uri;
        post(() -> finishCollageSave(savedUri));
    }

    private void updateCollageCount() {
        // Reads the size without the lock; callers post it to the handler.
        model.updatePuzzleCount(collagePhotoPaths.size());
    }

    /**
     * 拼图模式：合成水印后加入待拼接列表，数量达到上限时自动拼图
     */
    private void addCollagePhoto(ShareRequest watermarkInfo, Bitmap bitmap, Bitmap mark) {
        Bitmap merged;
        if (watermarkInfo == null) {
            // Without share info the mark goes at an 8dp by 12dp offset with position 1; otherwise
            // the request's own offsets and position are used.
            merged = BitmapPool.overlay(bitmap, mark, null, DensityUtils.dp2px(activity, 8.0F), DensityUtils.dp2px(activity, 12.0F), 1);
        } else {
            merged = BitmapPool.overlay(bitmap, mark, null, watermarkInfo.offsetX, watermarkInfo.offsetY, watermarkInfo.position);
        }
        String path = MediaStorage.getPuzzleFilePath(String.format("yishan_%s.jpeg", System.currentTimeMillis()));
        // Each collage shot is written as its own file, and only the path is queued.
        ImageFileHelper.saveBitmap(path, merged, BitmapPool.COMPRESS_FORMAT);
        synchronized (collagePhotoPaths) {
            collagePhotoPaths.add(path);
        }
        post(() -> updateCollageCount());
        // All source bitmaps are freed once the merged image is on disk, because later steps use
        // only the path.
        BitmapPool.recycle(bitmap, mark, merged, bitmap);
        // Once the list reaches maxCount, the collage is built and saved automatically, and
        // saveCollage then removes the saved paths from the list.
        if (collagePhotoPaths.size() < AppSettings.get().getPuzzleTemplate().maxPhotos) {
            return;
        }
        // With maxPhotos 4, for example, the fourth queued shot starts saveCollage on another pool
        // task.
        saveCollageAsync();
    }

    private void showRewardToast() {
        ToastHelper toastHelper = ToastHelper.get();
        Activity context = activity;
        // The reward name from the category's reward config fills the string resource's format
        // argument.
        toastHelper.showLong(context, context.getString(R.string.y7, CategoryManager.getInstance().getRewardConfig().rewardName));
    }

    private void onRecordTick() {
        // Adds one second per tick through a float addition cast back to long, so 5 becomes 6,
        // then publishes it.
        long seconds = recordSeconds = (long) (recordSeconds + 1.0F);
        model.onRecordTime(seconds);
        // Re-posts the runnable stored in the field, so the count keeps advancing once a second
        // until removeCallbacks stops it.
        handler.postDelayed(recordTickRunnable, 1000L);
    }

    /**
     * Runs on a pool thread from stopRecord. Copying then clearing the segment list leaves it
     * empty for a new recording while this merge runs.
     */
    private void mergeAndSaveVideo(Bitmap mark) {
        List<VideoRecordBean> list = new ArrayList<>();
        list.addAll(videoSegments);
        videoSegments.clear();
        mergeVideos(list, new VideoMergeCallback() {
            @Override
            public void onSuccess(VideoRecordBean recordBean) {
                // Every input segment except the file that became the merge result is deleted;
                // with one segment that file is the result and is kept for FFmpeg.
                for (VideoRecordBean segment : list) {
                    if (segment.path != null && !segment.path.equals(recordBean.path)) {
                        new File(segment.path).delete();
                    }
                }
                saveVideoWithWatermark(mark, recordBean.path, recordBean.transpose);
            }

            @Override
            public void onError(String msg) {
                WatermarkPresenter.this.post(() -> ToastHelper.get().show(BaseApplication.instance, "\u89c6\u9891\u4fdd\u5b58\u5931\u8d25~"));
            }
        });
    }

    private void loadTemplateAsync() {
        ThreadPool.get().execute(() -> loadTemplate());
    }

    /**
     * Tab 3 is the collage tab; every other tab passes the processed image, mark and official
     * bitmaps straight to sharePhoto with offset 0 and no extras.
     */
    private void savePhoto(Bitmap bitmap, Bitmap mark, Bitmap official, ShareRequest watermarkInfoBean, int currentTab) {
        if (currentTab != 3) {
            AppSettings.get().sharePhoto(activity, bitmap, mark, official, watermarkInfoBean, 0, null, null);
        } else {
            // 拼图标签页：先收集照片
            ThreadPool.get().execute(() -> addCollagePhoto(watermarkInfoBean, bitmap, mark));
        }
    }

    private void checkPay() {
        // The member check runs only when the category enables it, and the pay dialog is queued
        // only when the server answers true.
        if (CategoryManager.getInstance().isPayCheckEnabled()) {
            MemberCheckRequest request = new MemberCheckRequest();
            request.setCallback(new ResponseCallback<Boolean>() {
                @Override
                public void onSuccess(ResponseResult<Boolean> bean) {
                    if (bean.data.booleanValue()) {
                        DialogManager.getInstance().addDialog(WatermarkPresenter.this.activity, new PayDialog(WatermarkPresenter.this.activity));
                    }
                }
            });
            request.request();
        }
    }

    private void updateLoginState() {
        // Called once from onCreate to give the view its starting login state.
        if (UserManager.getInstance().isLogin()) {
            model.onLogin();
        } else {
            model.onLogout();
        }
    }

    /**
     * onSuccess stores and forwards the announcement, and onError forwards null. onFinish reads
     * the stored field, so with showDialog it reports the last announcement held, or null, with
     * the flag false.
     */
    private void loadAnnouncement(boolean showDialog) {
        AnnouncementRequest request = new AnnouncementRequest();
        request.setCallback(new ResponseCallback<AnnouncementBean>() {
            @Override
            public void onSuccess(ResponseResult<AnnouncementBean> bean) {
                super.onSuccess(bean);
                WatermarkPresenter.this.announcement = bean.data;
                WatermarkPresenter.this.model.onAnnouncementReceived(WatermarkPresenter.this.announcement);
            }

            @Override
            public void onFinish(ResponseResult<AnnouncementBean> bean) {
                super.onFinish(bean);
                if (showDialog) {
                    WatermarkPresenter.this.model.onCheckResult(WatermarkPresenter.this.announcement, false);
                }
            }

            @Override
            public void onError(ResponseResult<AnnouncementBean> bean) {
                super.onError(bean);
                WatermarkPresenter.this.model.onAnnouncementReceived(null);
            }
        });
        request.request();
    }

    /**
     * On success the server time string is stored in CategoryManager. In onFinish the time info is
     * shown, and the app's time-valid flag becomes true only for non-null valid info and false
     * otherwise.
     */
    private void syncServerTime() {
        ServerTimeRequest request = new ServerTimeRequest();
        request.setCallback(new ResponseCallback<String>() {
            @Override
            public void onSuccess(ResponseResult<String> bean) {
                super.onSuccess(bean);
                CategoryManager.getInstance().setServerTime(bean.data);
            }

            @Override
            public void onFinish(ResponseResult<String> bean) {
                TimeInfo timeInfo = CategoryManager.getInstance().getTimeInfo();
                WatermarkPresenter.this.model.showVipTime(timeInfo);
                if (timeInfo != null && timeInfo.isValid()) {
                    if (timeInfo.isValid()) {
                        BaseApplication.instance.setTimeValid(true);
                    }
                } else {
                    BaseApplication.instance.setTimeValid(false);
                }
            }
        });
        request.request();
    }

    /**
     * 合并录制的视频片段，只有一段时直接回调
     */
    private void mergeVideos(List<VideoRecordBean> videoList, VideoMergeCallback callback) {
        if (videoList != null && !videoList.isEmpty()) {
            if (videoList.size() == 1) {
                if (callback != null) {
                    callback.onSuccess(videoList.get(0));
                }
                return;
            }
            VideoFileHelper.merge(BaseApplication.instance, videoList,
                    MediaStorage.getVideoFilePath(String.format("yishan_%s.mp4", System.currentTimeMillis())), callback);
            return;
        }
        if (callback != null) {
            callback.onError("empty");
        }
    }

    private void startCountDown(Runnable action, int delayTime) {
        // Cancelling the previous timer keeps only one countdown running, so a second press
        // restarts it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        (countDownTimer = new CountDownTimer(delayTime * 1000L, 1000L) {
            @Override
            public void onFinish() {
                WatermarkPresenter.this.model.showCountdown(0L);
                Runnable runnable = action;
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds so the display counts 3, 2, 1: 2950 ms left gives 2
                // seconds plus a 950 ms remainder, shown as 3.
                long seconds = millisUntilFinished / 1000L;
                long remaining = millisUntilFinished % 1000L > 0L ? seconds + 1L : seconds;
                WatermarkPresenter.this.model.showCountdown(remaining);
            }
        }).start();
    }

    /**
     * 根据屏幕方向返回 FFmpeg 旋转滤镜，竖屏时不旋转
     */
    private String getTranspose(CameraScreenTypes.ScreenOrientation screen) {
        if (screen == CameraScreenTypes.ScreenOrientation.Land) {
            return "transpose=1";
        }
        if (screen == CameraScreenTypes.ScreenOrientation.ReverseLand) {
            return "transpose=2";
        }
        return null;
    }

    private Uri queryLatestMediaUri() {
        if (!hasMediaPermission()) {
            return null;
        }
        return MediaUriFactory.queryLatest(activity);
    }

    public CameraScreenTypes.ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * The capture is turned 90 for Land, -90 for ReverseLand, 180 for ReversePort and 0 otherwise,
     * and mirrored for the front camera unless mirroring is disabled. The result is kept in
     * AppSettings, and the confirm screen opens with request code 201, flagged landscape when the
     * angle is 90 or -90.
     */
    public void onPictureTaken(boolean isCameraBackForward, Bitmap bitmap, int currentTab) {
        CameraScreenTypes.ScreenOrientation orientation = this.screenOrientation;
        boolean isLandscape = false;
        int degree;
        if (orientation != null && orientation != CameraScreenTypes.ScreenOrientation.Port) {
            if (orientation == CameraScreenTypes.ScreenOrientation.Land) {
                degree = 90;
            } else if (orientation == CameraScreenTypes.ScreenOrientation.ReverseLand) {
                degree = -90;
            } else if (orientation == CameraScreenTypes.ScreenOrientation.ReversePort) {
                degree = 180;
            } else {
                degree = 0;
            }
        } else {
            degree = 0;
        }
        boolean mirror = !isCameraBackForward & !AppSettings.get().isMirrorDisabled();
        AppSettings.get().setCaptureBitmap(AppSettings.get().processCapture(mirror ? BitmapPool.mirror(bitmap) : bitmap, degree, currentTab));
        PhotoConfirmFragment.startPhotoConfirm(activity, Math.abs(degree) == 90 ? true : isLandscape, 201);
    }

    /**
     * Uses the same rotation and mirroring as onPictureTaken. The crop type is 0 on tab 3, 1 on
     * tab 1, and the size-type setting on other tabs. The watermark view is rendered to a bitmap,
     * and the share request built from it is marked as captured.
     */
    public void onWatermarkPictureTaken(boolean isCameraBackForward, YishanWatermarkView view, Bitmap bitmap, Bitmap official,
            String securityCode, int currentTab) {
        CameraScreenTypes.ScreenOrientation orientation = this.screenOrientation;
        int cropType = 0;
        int degree;
        if (orientation != null && orientation != CameraScreenTypes.ScreenOrientation.Port) {
            if (orientation == CameraScreenTypes.ScreenOrientation.Land) {
                degree = 90;
            } else if (orientation == CameraScreenTypes.ScreenOrientation.ReverseLand) {
                degree = -90;
            } else if (orientation == CameraScreenTypes.ScreenOrientation.ReversePort) {
                degree = 180;
            } else {
                degree = 0;
            }
        } else {
            degree = 0;
        }
        int defaultCropType = AppSettings.get().getSizeType();
        if (currentTab != 3) {
            cropType = currentTab == 1 ? 1 : defaultCropType;
        }
        boolean mirror = !isCameraBackForward & !AppSettings.get().isMirrorDisabled();
        ShareRequest watermarkInfo = AppSettings.get().createShareRequest(view, securityCode);
        if (watermarkInfo != null) {
            watermarkInfo.captured = true;
        }
        savePhoto(AppSettings.get().processCapture(mirror ? BitmapPool.mirror(bitmap) : bitmap, degree, cropType),
                BitmapPool.fromView(view), official, watermarkInfo, currentTab);
    }

    public boolean hasCollagePhotos() {
        return !collagePhotoPaths.isEmpty();
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isRecordPaused() {
        return recordPaused;
    }

    public void openRewardLink() {
        // Opens the link from the category's reward config in the in-app web view.
        WebViewFragment.openUrl(activity, CategoryManager.getInstance().getRewardConfig().link);
    }

    @Override
    public void onLazyLoad() {
        // Starts the server time sync, the pay check and an announcement request that reports back
        // with showDialog true.
        super.onLazyLoad();
        syncServerTime();
        checkPay();
        loadAnnouncement(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Clearing any capture left from an earlier session before listeners are registered.
        AppSettings.get().resetCapture();
        EventBus.getDefault().register(this);
        latestMediaUri = queryLatestMediaUri();
        logoBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.z7);
        collageLogoBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.R7);
        loadTemplateAsync();
        rewardAdHelper = new RewardManager(activity);
        // The listener is only created here; onResume enables it and onPause disables it.
        initOrientationListener();
        CollageTimer.get().addListener(this);
        UserManager.getInstance().register(this);
        updateLoginState();
    }

    @Override
    public void onLogout() {
        // VIP time depends on the account, so logging out re-syncs the server time before updating
        // the view.
        syncServerTime();
        model.onLogout();
    }

    @Override
    public void onDestroy() {
        // Stops the record tick and countdown so neither fires after teardown, and drops the
        // queued segments and collage paths.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppSettings.get().resetCapture();
        RewardManager helper = rewardAdHelper;
        if (helper != null) {
            helper.destroy();
        }
        recordPaused = false;
        handler.removeCallbacks(recordTickRunnable);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        videoSegments.clear();
        collagePhotoPaths.clear();
        CollageTimer.get().removeListener(this);
        UserManager.getInstance().unregister(this);
    }

    @Override
    public void onTick(TimeInfo time) {
        // Each CollageTimer tick refreshes the VIP time shown by the view.
        model.showVipTime(time);
    }

    @Override
    public void onPause() {
        super.onPause();
        orientationListener.disable();
    }

    public void pauseRecord() {
        // The tick stops but recordSeconds is kept, so the next segment continues the count.
        recordPaused = true;
        handler.removeCallbacks(recordTickRunnable);
    }

    public void saveCollageAsync() {
        ThreadPool.get().execute(() -> saveCollage());
    }

    public void setOpened(boolean open) {
        opened = open;
    }

    @Override
    public void onUserInfoChanged() {
        // Treated like a login: the server time is re-synced and the view gets onLogin.
        onLogin();
    }

    public void setMaxPictureSize(Camera.Size maxSize) {
        maxPictureSize = maxSize;
    }

    public void shareApp() {
        // Builds a plain-text ACTION_SEND intent carrying the configured share text.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", CategoryManager.getInstance().getShareText());
        intent.setType("text/plain");
        d.q.a.j.h_2.startActivity(intent);
    }

    public void showRewardAd() {
        // The toast runs as the reward callback passed to CollageTimer.
        CollageTimer.get().showRewardAd(activity, rewardAdHelper, () -> showRewardToast(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Devices without a usable orientation sensor never enable the listener, so
        // screenOrientation stays null.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    /** The user chooses the watermark again. */
    public void handleCustomWatermark() {
        model.refreshWatermark();
    }

    public void showAnnouncement() {
        // A stored announcement is shown at once with the flag true; otherwise a request is made,
        // which reports through onFinish with the flag false.
        AnnouncementBean current = this.announcement;
        if (current != null) {
            model.onCheckResult(current, true);
        } else {
            loadAnnouncement(true);
        }
    }

    @Override
    public void onLogin() {
        syncServerTime();
        model.onLogin();
    }

    public boolean isDataFlag() {
        return dataFlag;
    }

    @Subscribe
    public void onMessageEvent(PhotoDeleteEvent event) {
        if (event == null) {
            return;
        }
        try {
            // Removing the shot deleted in the review keeps the collage list and its count in step
            // with it. An index outside the list is caught here.
            synchronized (collagePhotoPaths) {
                collagePhotoPaths.remove(event.position);
            }
            // The new size goes straight to the model; event handlers here call model directly
            // without post.
            model.updatePuzzleCount(collagePhotoPaths.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the segment with the transpose for the orientation at this moment, so each segment
     * can be rotated differently. It then restarts the one-second tick without resetting
     * recordSeconds.
     */
    public void onVideoSegmentRecorded(String file) {
        recordPaused = false;
        videoSegments.add(new VideoRecordBean(file, getTranspose(screenOrientation)));
        Runnable runnable = recordTickRunnable = () -> onRecordTick();
        handler.postDelayed(runnable, 1000L);
    }

    public void stopRecord(Bitmap mark) {
        // Timer state is reset on the calling thread at once; only the merge and FFmpeg save run
        // on the pool.
        recordPaused = false;
        handler.removeCallbacks(recordTickRunnable);
        recordTickRunnable = null;
        recordSeconds = 0L;
        ThreadPool.get().execute(() -> mergeAndSaveVideo(mark));
    }

    public void clearCollagePhotos() {
        // Clears only the path list; the model is told the count is 0.
        collagePhotoPaths.clear();
        model.updatePuzzleCount(0);
    }

    /**
     * 按设置的倒计时秒数延迟执行拍摄，needSound 为 true 时播放快门声
     */
    public void takeWithCountDown(Runnable runnable, boolean needSound) {
        Runnable action = () -> {
            if (needSound) {
                AppSettings.get().playShutterSound();
            }
            if (runnable != null) {
                runnable.run();
            }
        };
        int seconds = AppSettings.get().getDelayTime();
        if (seconds > 0) {
            startCountDown(action, seconds);
        } else {
            action.run();
        }
    }

    public ArrayList<String> getCollagePhotoPaths() {
        return collagePhotoPaths;
    }

    /**
     * With forceFresh the media store is queried again; otherwise the cached value set by saves
     * and PhotoBean events is returned.
     */
    public Uri getLatestMediaUri(boolean forceFresh) {
        if (forceFresh) {
            latestMediaUri = queryLatestMediaUri();
        }
        return latestMediaUri;
    }

    public Camera.Size getMaxPictureSize() {
        return maxPictureSize;
    }

    public String getCollagePhotoPath(int index) {
        try {
            // An index outside the list returns an empty string instead of throwing.
            return collagePhotoPaths.get(index);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onArguments(Bundle bundle) {
        super.onArguments(bundle);
        // The bundle is read without a null check, so callers pass a non-null bundle.
        dataFlag = bundle.getBoolean("data", false);
    }

    public int getCollagePhotoCount() {
        return collagePhotoPaths.size();
    }

    @Subscribe
    public void onMessageEvent(CameraStateEvent event) {
        if (event == null) {
            return;
        }
        try {
            // Camera state changes go straight to the model; exceptions are only printed.
            model.onCameraStateChanged(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onMessageEvent(PhotoBean event) {
        try {
            // A video is shown by its thumbnail Uri and an image by its own Uri; an event without
            // a Uri triggers a fresh media store query.
            if (event != null && event.uri != null) {
                if (event.isVideo()) {
                    latestMediaUri = VideoFileHelper.getThumbnailUri(activity, event.uri);
                } else {
                    latestMediaUri = event.uri;
                }
            } else {
                latestMediaUri = queryLatestMediaUri();
            }
            model.showLatestMedia(latestMediaUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getTitleResId() {
        return 0;
    }
}
