package app.watermark.callback;

import app.bean.VideoRecordBean;

/**
 * Hears the recorded segments merged into one video, or why they could not be.
 */
public interface VideoMergeCallback {
    /**
     * recordBean describes the merged video.
     */
    void onSuccess(VideoRecordBean recordBean);

    /**
     * msg says why; no record is given.
     */
    void onError(String msg);
}
