package app.permission.request;

import java.util.List;

/** The answer to a permission request. */
public interface PermissionCallback {
    /**
     * doNotAskAgain is true when some refused permission would get no rationale any more.
     */
    void onDenied(List<String> permissions, boolean doNotAskAgain);

    void onGranted(List<String> permissions, boolean allGranted);
}
