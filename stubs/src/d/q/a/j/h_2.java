package d.q.a.j;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/** Stand-in for the app-update SDK's helpers: the app's version code; starting a screen from the app. */
public class h_2 {
    public static int s(Context context) {
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** Starts the intent, as a new task, from the application the SDK was started with (none before). */
    public static void startActivity(Intent intent) {
        if (d.q.a.c_2.b().application != null) {
            d.q.a.c_2.b().application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
