package app.watermark.callback;

import app.watermark.entity.WatermarkSaveResult;

/**
 * 加载结果回调接口。
 */
public interface LoadCallback {
    /**
     * 加载成功回调。
     *
     * @param result 加载结果
     */
    void onLoaded(WatermarkSaveResult result);

    /**
     * 错误回调。
     *
     * @param message 错误消息
     */
    void onError(String message);
}
