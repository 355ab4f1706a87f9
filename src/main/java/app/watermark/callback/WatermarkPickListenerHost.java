package app.watermark.callback;

import app.common.callback.PickListener;

/**
 * 水印工具结果监听注册接口。
 */
public interface WatermarkPickListenerHost {
    /**
     * 注册水印工具结果监听器。
     *
     * @param listener 选择结果监听器
     */
    void registerListener(PickListener listener);
}
