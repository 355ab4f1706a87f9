package app.collage;

import android.content.SharedPreferences;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.velretra.base.app.BaseApplication;

import java.util.List;

import app.core.tool.bean.WaterMarkSetting;
import app.image.watermark.JsonUtils;
import app.lib.tool.manager.VipManager;
import lib.core.base.net.ConfigInfo;
import lib.core.tool.entity.AppConfigInfo;
import lib.core.tool.entity.CategoryInfo;
import lib.core.tool.entity.TimeInfo;

/**
 * The app's store of settings and backend data, kept in BaseApplication's preferences.
 */
public class CategoryManager {

    private static final CategoryManager INSTANCE = new CategoryManager();

    public static CategoryManager getInstance() {
        return INSTANCE;
    }

    private final Config config = new Config();

    public Config getConfig() {
        config.saveDir = getSetting().dcimFolder;
        config.gridEnabled = getSetting().gridEnabled;
        AppConfigInfo info = getConfigInfo();
        config.limit = info == null ? 0 : info.limit;
        return config;
    }

    /** Non-members export within the free limit. */
    public boolean isLimited() {
        return isVipLocked();
    }

    public int getUsedCount() {
        return getInt("used_count");
    }

    public void addUsedCount() {
        putInt("used_count", getUsedCount() + 1);
    }

    /** A non-member who has used up the free exports. */
    public boolean needsUpgrade() {
        return isLimited() && getUsedCount() >= getConfig().limit;
    }

    private SharedPreferences preferences() {
        return BaseApplication.instance.getPreferences();
    }

    public int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public boolean isPrivacyAccepted() {
        return preferences().getBoolean("privacy_accepted", false);
    }

    /** Accepting the privacy terms starts the SDKs that wait for it. */
    public void setPrivacyAccepted(boolean accepted) {
        preferences().edit().putBoolean("privacy_accepted", accepted).apply();
        if (accepted) {
            BaseApplication.instance.initSdks();
        }
    }

    public String getOaid(boolean refresh) {
        return preferences().getString("oaid", "");
    }

    public void setOaid(String oaid) {
        preferences().edit().putString("oaid", oaid).apply();
    }

    /** The device's id in place of its IMEI, which apps may not read. */
    public String getImei(boolean refresh) {
        return Settings.Secure.getString(BaseApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public AppConfigInfo getConfigInfo() {
        return JsonUtils.getInstance().fromJson(preferences().getString("config_info", ""), AppConfigInfo.class);
    }

    public void setConfigInfo(AppConfigInfo configInfo) {
        preferences().edit().putString("config_info", JsonUtils.getInstance().toJson(configInfo)).apply();
    }

    public ConfigInfo getAdSettings() {
        AppConfigInfo config = getConfigInfo();
        return config == null || config.adConfig == null ? new ConfigInfo() : config.adConfig;
    }

    public List<CategoryInfo> getCategories() {
        return JSON.parseArray(preferences().getString("categories", "[]"), CategoryInfo.class);
    }

    public void setCategories(List<CategoryInfo> categories) {
        preferences().edit().putString("categories", JsonUtils.getInstance().toJson(categories)).apply();
    }

    public TimeInfo getTimeInfo() {
        return JsonUtils.getInstance().fromJson(preferences().getString("time_info", ""), TimeInfo.class);
    }

    public void saveTimeInfo(String json) {
        preferences().edit().putString("time_info", json).apply();
    }

    /** The backend's time (ms, as text) read now: kept with the membership's expiry. */
    public void setServerTime(String serverTime) {
        TimeInfo info = getTimeInfo() == null ? new TimeInfo() : getTimeInfo();
        info.serverTime = Long.parseLong(serverTime);
        info.updateTime = System.currentTimeMillis();
        saveTimeInfo(JsonUtils.getInstance().toJson(info));
    }

    /** No expiry to count down: the membership never runs out, or there is none. */
    public boolean isPermanent() {
        TimeInfo info = getTimeInfo();
        return info == null || info.expireTime <= 0;
    }

    /** The membership as the side menu words it. */
    public VipInfo getVipInfo() {
        VipInfo info = new VipInfo();
        info.statusText = VipManager.getInstance().isVip() ? "已开通" : "未开通";
        info.description = "开通会员，去广告，导出不限次数";
        return info;
    }

    public static class VipInfo {
        public String statusText;
        public String description;
    }

    public boolean isPayCheckEnabled() {
        AppConfigInfo info = getConfigInfo();
        return info != null && info.payCheck;
    }

    public String getShareText() {
        AppConfigInfo info = getConfigInfo();
        return info == null ? null : info.shareText;
    }

    public AppConfigInfo.RewardConfig getRewardConfig() {
        AppConfigInfo info = getConfigInfo();
        return info == null || info.reward == null ? new AppConfigInfo.RewardConfig() : info.reward;
    }

    /**
     * Working settings of the editors.
     */
    public static class Config {
        /** Folder under DCIM that edited images are saved in: the one the save-folder screen stores. */
        public String saveDir;
        /** Exports a non-member may make, from the backend's config. */
        public int limit;
        /** Whether a collage gets the corner badge. */
        public boolean withBackground = true;
        /** Template a new collage starts with; null means the first bundled one. */
        public CollageTemplate defaultTemplate;
        /** Whether the camera shows its grid. */
        public boolean gridEnabled;
    }

    // Camera settings of the setting screens

    private WaterMarkSetting setting;

    /** The one settings object that the screens share and edit; saveSetting stores it. */
    public WaterMarkSetting getSetting() {
        if (setting == null) {
            setting = JsonUtils.getInstance().fromJson(preferences().getString("water_mark_setting", ""), WaterMarkSetting.class);
        }
        if (setting == null) {
            setting = new WaterMarkSetting();
        }
        return setting;
    }

    public void saveSetting(WaterMarkSetting setting) {
        this.setting = setting;
        preferences().edit().putString("water_mark_setting", JsonUtils.getInstance().toJson(setting)).apply();
    }

    /** Logo and time settings are for members only. */
    public boolean isVipLocked() {
        return !VipManager.getInstance().isVip();
    }
}
