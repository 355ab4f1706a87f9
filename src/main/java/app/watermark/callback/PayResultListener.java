package app.watermark.callback;

/**
 * 水印工具的支付结果回调接口。
 */
public interface PayResultListener {
    /**
     * Payment status codes passed to onPayStatus run from 200 to 204 in one consecutive block.
     */
    int STATUS_PENDING = 200;
    int STATUS_PAID = 201;
    int STATUS_REFUNDED = 202;
    int STATUS_CLOSED = 203;
    int STATUS_FAILED = 204;


    /** 支付宝支付渠道 */
    String CHANNEL_ALIPAY = "alipay";
    /** 微信支付渠道 */
    String CHANNEL_WEIXINPAY = "weixinpay";

    /**
     * 支付状态变化回调。
     *
     * @param status 支付状态，取值 STATUS_* 常量
     */
    void onPayStatus(int status);
}
