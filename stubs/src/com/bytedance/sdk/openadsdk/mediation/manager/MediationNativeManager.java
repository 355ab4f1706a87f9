package com.bytedance.sdk.openadsdk.mediation.manager;

/** Stand-in for the Pangle mediation manager of a feed ad: the stand-in's feed ads are rendered ones. */
public class MediationNativeManager extends MediationBaseManager {
    public boolean isExpress() {
        return true;
    }
}
