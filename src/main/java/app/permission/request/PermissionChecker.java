/*
 * Collects permissions through with and then permission, and request hands them to
 * PermissionFragment's page. The page's first action reports onGranted and its second reports
 * onDenied, after checking whether any permission is refused for good.
 */
package app.permission.request;

import android.app.Activity;
import android.content.Context;

import com.velretra.tool.fragment.PermissionFragment;

import java.util.ArrayList;
import java.util.Arrays;

import d.h.a.k0;

/**
 * Checks runtime permissions and asks for them through the app's permission page.
 */
public final class PermissionChecker {
    private final Context context;
    /**
     * Grows with each permission call and keeps duplicates. The same list is given to the page and
     * to both callback answers.
     */
    private final ArrayList<String> permissions = new ArrayList<>();

    private PermissionChecker(Context context) {
        this.context = context;
    }

    public static boolean isGranted(Context context, String permission) {
        return k0.m(context, permission);
    }

    public static PermissionChecker with(Context context) {
        return new PermissionChecker(context);
    }

    public PermissionChecker permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(PermissionCallback callback) {
        PermissionFragment.startPermissionActivity(context, permissions, false, null, null,
                () -> callback.onGranted(permissions, k0.l(context, permissions)), () -> callback.onDenied(permissions, isRefusedForGood()));
    }

    /** Whether a refused permission is refused for good: the system would show no rationale for it. */
    private boolean isRefusedForGood() {
        for (String permission : permissions) {
            // For example, a refused permission for which the activity would show no rationale
            // gives true. A context that is not an Activity never counts as refused for good.
            if (!isGranted(context, permission) && context instanceof Activity
                    && !((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        // Also the answer for an empty list or when every permission is granted.
        return false;
    }
}
