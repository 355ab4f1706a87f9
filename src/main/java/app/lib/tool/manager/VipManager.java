/*
 * One shared instance holds the last-known membership flag and a list of payment listeners.
 * refreshVipInfo asks the backend and updates the flag when the reply succeeds; onPayStatus starts
 * that refresh for a paid status before telling each listener.
 */
package app.lib.tool.manager;

import java.util.ArrayList;
import java.util.List;

import app.net.callback.ResponseCallback;
import app.net.model.ResponseResult;
import app.request.MemberCheckRequest;
import app.watermark.callback.PayResultListener;

/** The user's membership as the backend knows it, and the results of membership payments. */
public class VipManager {
    private static final VipManager INSTANCE = new VipManager();
    private final List<PayResultListener> payListeners = new ArrayList<>();
    /**
     * False until a check succeeds; a failed check leaves the last value, since only onSuccess
     * writes it.
     */
    private boolean vip;

    public static VipManager getInstance() {
        return INSTANCE;
    }

    public boolean isVip() {
        return vip;
    }

    public void refreshVipInfo() {
        MemberCheckRequest request = new MemberCheckRequest();
        request.setCallback(new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(ResponseResult<Boolean> result) {
                // Boolean.TRUE.equals counts null data as not a member.
                vip = Boolean.TRUE.equals(result.data);
            }
        });
        request.execute();
    }

    public void addPayListener(PayResultListener listener) {
        payListeners.add(listener);
    }

    public void removePayListener(PayResultListener listener) {
        payListeners.remove(listener);
    }

    public void onPayStatus(int status) {
        if (status == PayResultListener.STATUS_PAID) refreshVipInfo();
        // Loops over a copy, so a listener may remove itself while it is being told.
        for (PayResultListener listener : new ArrayList<>(payListeners)) listener.onPayStatus(status);
    }
}
