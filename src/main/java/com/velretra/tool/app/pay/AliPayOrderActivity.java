package com.velretra.tool.app.pay;

import android.app.Activity;

import app.image.watermark.ThreadPool;
import app.lib.tool.manager.VipManager;
import app.watermark.callback.PayResultListener;
import sdk.pay.AliPay;

/** Pays an order from a web page with Alipay; the result goes out through VipManager. */
public class AliPayOrderActivity {
    public static void startPay(Activity activity, String orderInfo) {
        // Payment runs on a pool thread, so onPayStatus is called off the main thread. True maps
        // to paid; anything else maps to closed.
        ThreadPool.getInstance().execute(() -> VipManager.getInstance().onPayStatus(
                AliPay.pay(activity, orderInfo) ? PayResultListener.STATUS_PAID : PayResultListener.STATUS_CLOSED));
    }
}
