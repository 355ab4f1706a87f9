package sdk.pay;

import android.app.Activity;

/** Stand-in for the Alipay SDK: no wallet is here, so every order ends unpaid. */
public class AliPay {
    public static boolean pay(Activity activity, String orderInfo) {
        return false;
    }
}
