/*
 * Singleton that passes calls to the WeChat pay and share SDKs: pay hands the signed order fields
 * over unchanged, share sends a web page link with a thumbnail.
 */
package app.lib.tool.manager;

import android.graphics.Bitmap;

import com.velretra.base.app.BaseApplication;

import sdk.pay.WxPay;
import sdk.share.ShareSdk;

/** WeChat pay and share. */
public class WeixinPayManager {
    private static final WeixinPayManager INSTANCE = new WeixinPayManager();

    public static WeixinPayManager getInstance() {
        return INSTANCE;
    }

    /** True when WeChat took the order; the result then comes through VipManager. */
    public boolean pay(String appId, String partnerId, String prepayId, String packageValue, String nonceStr,
                       String timeStamp, String sign) {
        return WxPay.sendPayReq(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
    }

    public void share(String url, String title, String description, Bitmap thumb) {
        // The application instance is the context here, so sharing works without an activity.
        ShareSdk.shareWebPage(BaseApplication.instance, url, title, description, thumb);
    }
}
