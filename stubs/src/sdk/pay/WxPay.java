package sdk.pay;

/** Stand-in for the WeChat pay SDK: WeChat is not installed here, so no payment can start. */
public class WxPay {
    public static boolean sendPayReq(String appId, String partnerId, String prepayId, String packageValue,
                                     String nonceStr, String timeStamp, String sign) {
        return false;
    }
}
