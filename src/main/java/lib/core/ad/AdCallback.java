package lib.core.ad;

/** What an ad tells its caller; the int is the ad kind (1 = screen ad). */
public interface AdCallback {
    void onAdShow(int type);

    void onAdClick(int type);

    void onAdClose(int type);

    /**
     * A failed ad of the given kind, with its error code and message.
     */
    void onAdError(int type, int code, String message);
}
