package app.ads.core;

/** What a rewarded video tells its caller; the int is the ad kind (1 = rewarded video). */
public interface RewardCallback {
    void onLoadStart();

    void onError(int type, int code, String message);

    void onShow(int type);

    void onVideoBarClick(int type);

    void onClose(int type);

    void onVerify(int type);

    /** True once the caller no longer wants the ad shown. */
    boolean isDismissed();
}
