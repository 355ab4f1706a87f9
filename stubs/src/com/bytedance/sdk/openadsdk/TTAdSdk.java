package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's entry point: hands out the ad loader, no account or network. */
public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    /**
     * No init needed here, unlike Pangle.
     */
    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
