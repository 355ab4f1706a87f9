package d.q.a.j;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the app-update SDK's helpers: the app's version code. */
public class h_2 {
    public static int s(Context context) {
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
