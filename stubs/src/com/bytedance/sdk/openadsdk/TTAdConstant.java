package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle constants that the app passes through. */
public class TTAdConstant {
    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
