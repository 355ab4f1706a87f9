// Stand-in for the device SDK's package helper: looks a package up through AppInfo's context.
package com.zx.device;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
    public static PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return AppInfo.context.getPackageManager().getPackageInfo(packageName, flags);
    }
}
