package app.watermark.view;

import app.common.util.UserManager.UserInfoListener;
import app.watermark.callback.PayResultListener;
import app.common.mvp.IBaseModel;

/**
 * 水印支付相关界面接口。
 */
public interface WatermarkPaymentView extends IBaseModel, PayResultListener, UserInfoListener {

    /**
     * 展示提示信息。
     *
     * @param message 提示消息
     */
    void showMessage(String message);
}
