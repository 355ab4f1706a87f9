/*
 * Application class that wires the app's ad, network, push, analytics and timer services together.
 * onCreate registers the activity tracker and attaches itself as listener to AdManager and
 * AdReporter, then runs initSdks only if privacy was accepted. initSdks installs the HTTP header
 * hook, resolves the OAID (cached or fetched) and then starts the config and ad-list requests, and
 * starts the other SDKs. Separately, toggleTimer starts or stops a 5-second loop in which
 * scheduleTick persists stale time info and hands it to PopupManager; the pendingTask field is the
 * only state the two share.
 */
package com.velretra.tool;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velretra.base.app.BaseApplication;
import com.velretra.tool.fragment.WebViewFragment;

import lib.core.ad.ActivityTracker;
import lib.core.ad.AdCallback;
import lib.core.ad.AdConfig;
import lib.core.ad.AdManager;
import lib.core.ad.AdReporter;
import ad.screen.AdScreenManager;
import lib.core.base.bitmap.BitmapHelper;
import lib.core.base.net.ConfigInfo;
import com.velretra.base.bean.WeatherBean;
import app.net.api.HttpManager;
import app.net.model.ResponseResult;
import app.net.callback.ResponseCallback;
import lib.core.tool.entity.AppConfigInfo;
import lib.core.tool.entity.CategoryInfo;
import lib.core.tool.entity.TimeInfo;
import lib.core.tool.manager.AccountManager;
import lib.core.tool.manager.AnalyticsManager;
import app.collage.AppSettings;
import app.collage.CategoryManager;
import lib.core.tool.manager.HeaderHelper;
import lib.core.tool.manager.PopupManager;
import lib.core.tool.manager.PushManager;
import lib.core.tool.net.VersionCheckCallback;
import lib.core.tool.net.request.AdListRequest;
import lib.core.tool.net.request.ConfigRequest;
import lib.core.tool.net.request.EcpmReportRequest;
import lib.core.tool.net.request.TypeReportRequest;
import lib.core.tool.oaid.OaidHelper;
import app.image.watermark.BannerManager;
import app.image.watermark.JsonUtils;
import app.image.watermark.Logger;

import d.h.a.k0;
import d.q.a.f.c_2;

import java.util.List;

import okhttp3.Request;

public class App extends BaseApplication implements AdManager.Listener, AdReporter.ReportListener {

    /**
     * Null means the timer is stopped; when set it is both the running flag and the Runnable that
     * scheduleTick reposts, so toggleTimer can cancel the exact instance queued.
     */
    private Runnable pendingTask;

    private void initOaid() {
        // An empty or null cached OAID takes the asynchronous branch, where config and ad list are
        // requested only after the fetched value is stored and given to AdConfig; a cached value
        // triggers both requests at once.
        String oaid = CategoryManager.getInstance().getOaid(false);
        if (TextUtils.isEmpty(oaid)) {
            OaidHelper.fetch(this, new OaidHelper.OaidCallback() {
                @Override
                public void onResult(String oaid) {
                    CategoryManager.getInstance().setOaid(oaid);
                    AdConfig.setOaid(App.this, oaid);
                    // The static forwarders just call the private loaders on the given instance.
                    runLoadConfig(App.this);
                    runLoadAdList(App.this);
                }
            });
        } else {
            AdConfig.setOaid(this, oaid);
            loadConfig();
            loadAdList();
        }
    }

    // 时间信息过期时保存，然后重新调度自身
    private void scheduleTick() {
        TimeInfo timeInfo = CategoryManager.getInstance().getTimeInfo();
        // The staleness check uses the same 5000 as the timer interval; a null TimeInfo is never
        // saved but is still passed to PopupManager below.
        if (timeInfo != null && timeInfo.isStale(5000L)) {
            CategoryManager.getInstance().saveTimeInfo(JsonUtils.getInstance().toJson(timeInfo));
        }
        PopupManager.getInstance().updateTimeInfo(timeInfo);
        // Reposting the field, not a new lambda, keeps a single Runnable in flight so a later
        // cancel in toggleTimer still matches it.
        postDelayed(pendingTask, 5000L);
    }

    private void loadAdList() {
        AdListRequest adListRequest = new AdListRequest();
        adListRequest.enqueue(new ResponseCallback<List<CategoryInfo>>() {
            @Override
            public void onSuccess(ResponseResult<List<CategoryInfo>> bean) {
                super.onSuccess(bean);
                CategoryManager.getInstance().setCategories(bean.data);
            }
        });
        // The callback is attached before execute() is called, so the result handler is in place
        // when the request is sent.
        adListRequest.execute();
    }

    public static void showScreenAd(Activity activity, AdCallback onScreenAdCallback) {
        // Only the isShowAd flag from the current ad settings is passed; AdScreenManager decides
        // from it whether an ad is shown before reporting to the callback.
        AdScreenManager.getInstance().showAd(activity, CategoryManager.getInstance().getAdSettings().isShowAd(), onScreenAdCallback);
    }

    public static void reportType(int type) {
        TypeReportRequest typeReportRequest = new TypeReportRequest();
        // The type is sent as its decimal string, e.g. 3 becomes "3".
        typeReportRequest.setReportType(String.valueOf(type));
        typeReportRequest.execute();
    }

    public static void runLoadConfig(App app) {
        app.loadConfig();
    }

    public static void runLoadAdList(App app) {
        app.loadAdList();
    }

    private void loadConfig() {
        ConfigRequest configRequest = new ConfigRequest();
        configRequest.enqueue(new ResponseCallback<AppConfigInfo>() {
            @Override
            public void onSuccess(ResponseResult<AppConfigInfo> bean) {
                CategoryManager.getInstance().setConfigInfo(bean.data);
            }
        });
        configRequest.execute();
    }

    public static void openVipCentre(Context context) {
        // 打开会员中心
        WebViewFragment.openUrl(context, "https:/resource.example/app/html/vipCentre-test/index.html");
    }

    private void initVersionCheck() {
        d.q.a.c_2.b()
                .a(true)
                .g(true)
                .f(true)
                .e(false)
                .k("versionCode", d.q.a.j.h_2.s(this))
                .k("appKey", getPackageName())
                .v(new c_2() {
                    @Override
                    public void a(d.q.a.e.a_2 error) {
                        error.getCode();
                    }
                })
                .w(true)
                .r(new VersionCheckCallback())
                .d(this);
    }

    private void initHttpHeaders() {
        HttpManager.getInstance().setHeaderAction(new HttpManager.HeaderAction() {
            @Override
            public void applyHeaders(Request.Builder builder) {
                HeaderHelper.addHeaders(App.this, builder);
            }
        });
    }

    @Override
    public void onShowEcpm(String adType, String adId, String ecpm) {
        // adType is only logged; the report itself carries just adId and ecpm.
        Logger.error("LoggerUtilsR", "onShowEcpm", ecpm, adId, adType);
        EcpmReportRequest ecpmReportRequest = new EcpmReportRequest();
        ecpmReportRequest.setAdId(adId);
        ecpmReportRequest.setEcpm(ecpm);
        ecpmReportRequest.execute();
    }

    @Override
    public void showActiveAdPopup() {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // With no tracked foreground activity the popup is silently skipped.
        if (activity == null)return;

        PopupManager.getInstance().showActivePopup(activity);
    }

    @Override
    public ConfigInfo getAdConfig(boolean current) {
        return AppSettings.getInstance().getConfig(current);
    }

    @Override
    public WeatherBean getAccount() {
        return AccountManager.getInstance().getAccount();
    }

    @Override
    public void initSdks() {
        // Headers are installed first because initOaid can start the config and ad-list requests
        // immediately when the OAID is cached.
        initHttpHeaders();
        initOaid();
        PushManager.getInstance().init(this);
        AdConfig.setAppName(this, getString(R.string.D));
        BitmapHelper.init(this);
        AnalyticsManager.getInstance().init(this);
        initVersionCheck();
        if (k0.m(this, "android.permission.ACCESS_FINE_LOCATION")) {
            AppSettings.getInstance().requestLocation();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The tracker is registered before any SDK starts so that showActiveAdPopup can find the
        // current activity.
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());

        AdManager.getInstance().addListener(this);
        AdReporter.getInstance().addListener(this);

        // initSdks is an override, so the base class can run it later; here it runs at startup
        // only once privacy was accepted.
        if (CategoryManager.getInstance().isPrivacyAccepted()) {
            initSdks();
        }
    }

    @Override
    public void toggleTimer(boolean stop) {
        // false starts the loop with the first tick after 5000 ms; a second start while
        // pendingTask is set does nothing, so ticks never double up.
        if (!stop) {
            if (pendingTask == null) {
                this.pendingTask = () -> scheduleTick();
                postDelayed(this.pendingTask, 5000L);
            }
        } else {
            if (pendingTask != null) {
                BannerManager.cancelTask(pendingTask);
                // Clearing the field lets a later start build a fresh Runnable, and makes repeated
                // stops no-ops.
                pendingTask = null;
            }
        }
    }
}
