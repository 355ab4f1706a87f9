/*
 * Static helpers that query the device and the running app: permission checks, brand name, the
 * debuggable flag, network state, package info, a config JSON key check and the supported ABI
 * list, plus native methods declared without Java bodies. Most helpers catch every Throwable and
 * return a caller-given or fixed fallback instead of throwing. They share static state: a lazily
 * cached PackageManager, a string cache map, a device profile field, and a map of placeholder
 * values treated as carrying no real value.
 */
package com.zx.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zx.module.annotation.Java2C;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设备相关的工具方法
 */
public class DeviceUtils {
    /**
     * 设备信息
     */
    public static DeviceProfile deviceInfo;
    public static PackageManager packageManager;

    public static HashMap<String, String> cache = new HashMap<>();

    /**
     * The map must not be null; an absent key gives an empty string, while a key present with a
     * null value returns null.
     */
    public static String getMapValue(HashMap<String, String> map, String key) {
        if (map.containsKey(key)) {
            return map.get(key);
        }
        return "";
    }

    @Java2C.Method2C
    public static native boolean b(String value);

    /**
     * Returns the caller's safe value only when the check throws, after reporting the error with
     * code 4; if reporting also throws, that failure is only printed so the fallback is still
     * returned.
     */
    public static boolean hasPermission(Context context, String p, boolean safe) {
        try {
            return getPackageManager(context).checkPermission(p, context.getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            try {
                Logger.Holder.INSTANCE.config.reporter.report(4, null, null, t);
            } catch (Throwable t1) {
                t1.printStackTrace();
            }
        }
        return safe;
    }

    /**
     * The first caller's context fills the cache, and later contexts are ignored once it is set.
     */
    public static PackageManager getPackageManager(Context context) {
        if (packageManager == null) {
            packageManager = context.getPackageManager();
        }
        return packageManager;
    }

    /**
     * 获取设备厂商名
     */
    public static String getBrandName() {
        try {
            String brand = Build.BRAND;
            // Falls back to the manufacturer when the brand is empty or the literal "unknown"; an
            // exception gives an empty string.
            return TextUtils.isEmpty(brand) || brand.equals("unknown") ? Build.MANUFACTURER : brand;
        } catch (Throwable t) {
            Logger.logError(t);
        }
        return "";
    }

    @Java2C.Method2C
    public static native String a(Context context);

    @Java2C.Method2C
    @TargetApi(Build.VERSION_CODES.O)
    public static native String a();

    @Java2C.Method2C
    public static native String b(Context context);

    public static boolean isDebuggable() {
        try {
            // Needs AppInfo.context to be set. Any failure reading the flags is logged and
            // reported as debuggable.
            return (AppInfo.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable throwable) {
            Logger.logMessage("", throwable);
            return true;
        }
    }

    @Java2C.Method2C
    public static native String d();

    @Java2C.Method2C
    public static native int c(Context context);

    public static boolean isNetworkAvailable(Context context, boolean def) {
        try {
            @SuppressLint("MissingPermission")
            final NetworkInfo networkInfo = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // No active network gives false; def is returned only when the lookup throws.
            if (networkInfo == null) return false;
            return networkInfo.isAvailable();
        } catch (Throwable th) {
            return def;
        }
    }

    @Java2C.Method2C
    private static native boolean f(Context context);

    @Java2C.Method2C
    public static native String f();

    public static PackageInfo getPackageInfo(String packageName) {
        try {
            // Queried with flags 0; any failure, including a package that is not installed, gives
            // null.
            return PackageUtils.getPackageInfo(packageName, 0);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * 配置 json 中是否包含指定字段
     */
    public static boolean hasJsonField() throws Throwable {
        // Although declared to throw, every error is caught, so unparseable or missing config JSON
        // gives false.
        try {
            JSONObject jsonObject = new JSONObject(AppInfo.configJson);
            return jsonObject.has("");
        } catch (Throwable throwable) {
            // ignore
        }
        return false;
    }

    @Java2C.Method2C
    public static native DeviceProfile e(Context context);

    @Java2C.Method2C
    public static native String e();

    @Java2C.Method2C
    public static native String a(String name);

    /**
     * Membership is tested by key and every value is true. The literal text "null" and a Java null
     * key, which HashMap accepts, are both included; the repeated key only overwrites its own
     * entry.
     */
    public static final HashMap<String, Boolean> emptyValues = new HashMap<>();

    static {
        emptyValues.put("", true);
        emptyValues.put("00000000000000000000000000000000", true);
        emptyValues.put("null", true);
        emptyValues.put("0000000000000000000000000000000000000000000000000000000000000000", true);
        emptyValues.put("", true);
        final String nullStr = null;
        emptyValues.put(nullStr, true);
    }

    public static String getSupportedAbis() {
        // Below Lollipop the list is empty. Each ABI is followed by a comma, so two ABIs give
        // "arm64-v8a,armeabi-v7a," with a trailing comma.
        final String[] supportedAbis =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS : new String[0];
        final StringBuilder sb = new StringBuilder();
        if (supportedAbis != null && supportedAbis.length > 0) {
            for (String abi : supportedAbis) {
                sb.append(abi);
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
