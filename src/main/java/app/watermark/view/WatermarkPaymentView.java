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

    /** The rewarded ad paid out. */
    void onRewardSuccess(String message);

    /** The rewarded ad closed. */
    void onAdClosed();

    /** The user signed in while the page was open. */
    void onLoginSuccess();

    /** A changed user is a sign-in, as the page sees it. */
    @Override
    default void onUserInfoChanged() {
        onLoginSuccess();
    }

    @Override
    default void onLogout() {
    }
}
