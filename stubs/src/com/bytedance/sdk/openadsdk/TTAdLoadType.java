package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle load type. */
public enum TTAdLoadType {
    LOAD
}
