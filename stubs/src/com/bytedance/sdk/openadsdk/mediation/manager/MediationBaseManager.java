package com.bytedance.sdk.openadsdk.mediation.manager;

/** Stand-in for the Pangle mediation manager of a shown ad: the stand-in ad earns nothing. */
public class MediationBaseManager {
    public MediationAdEcpmInfo getShowEcpm() {
        return new MediationAdEcpmInfo("0");
    }
}
