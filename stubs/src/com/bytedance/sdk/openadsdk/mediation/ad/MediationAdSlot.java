package com.bytedance.sdk.openadsdk.mediation.ad;

/** Stand-in for the Pangle mediation options of a request: extra values for ad networks, which the stand-in has none of. */
public class MediationAdSlot {
    public static class Builder {
        public Builder setExtraObject(String key, Object value) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
