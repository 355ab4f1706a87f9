package lib.core.tool.entity;

import lib.core.base.net.ConfigInfo;

/** The app's config as the backend sends it. */
public class AppConfigInfo {
    public ConfigInfo adConfig;
    /** Exports a non-member may make. */
    public int limit;
}
