/*
 * Stand-in for the permission SDK (XXPermissions): it asks no system dialog and answers from the
 * permission state the device (Robolectric's shadow) holds. A refused permission whose rationale
 * the system would no longer show counts as refused for good.
 */
package d.h.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class k0 {
    private final Fragment fragment;
    private final List<String> permissions = new ArrayList<>();

    private k0(Fragment fragment) {
        this.fragment = fragment;
    }

    /** isGranted */
    public static boolean m(Context context, String... permissions) {
        return l(context, Arrays.asList(permissions));
    }

    /** isGranted */
    public static boolean l(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** with */
    public static k0 c0(Fragment fragment) {
        return new k0(fragment);
    }

    /** permission */
    public k0 q(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    /** request */
    public void t(h_2 callback) {
        Activity activity = fragment.requireActivity();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            if (m(activity, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                never |= !activity.shouldShowRequestPermissionRationale(permission);
            }
        }
        if (!granted.isEmpty()) {
            callback.b(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.a(denied, never);
        }
    }

    /** startPermissionActivity: the app's page in the system settings, for a result. */
    public static void A(Activity activity, List<String> permissions, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
