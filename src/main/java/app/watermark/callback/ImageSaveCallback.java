package app.watermark.callback;

import android.graphics.Bitmap;

/**
 * 图片保存的回调接口。
 */
public interface ImageSaveCallback {
    /**
     * 图片保存完成回调。
     *
     * @param loadedImage 位图
     * @param photoPath   图片路径
     * @param photoSize   图片大小
     */
    void onSaved(Bitmap loadedImage, String photoPath, int photoSize);

    /**
     * 保存流程开始回调。
     */
    void onSaveStart();

    /**
     * 保存流程结束回调。
     */
    void onSaveEnd();
}
