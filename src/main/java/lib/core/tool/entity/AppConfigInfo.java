package lib.core.tool.entity;

import lib.core.base.net.ConfigInfo;

/** The app's config as the backend sends it. */
public class AppConfigInfo {
    /**
     * The ConfigInfo that AdManager listeners give out through getAdConfig.
     */
    public ConfigInfo adConfig;
    /** Exports a non-member may make. */
    public int limit;
    /** Whether the camera screen checks the membership when it opens. */
    public boolean payCheck;
    /** What the share action sends. */
    public String shareText;
    /** The reward of the rewarded video, and the page about it. */
    public RewardConfig reward;

    public static class RewardConfig {
        public String rewardName;
        public String link;
    }
}
