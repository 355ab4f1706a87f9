/*
 * Stand-in for the permission SDK's result callback (XXPermissions' OnPermissionCallback).
 */
package d.h.a;

import java.util.List;

public interface h_2 {

    /** Denied: the permissions refused, and whether the user asked not to be asked again. */
    void a(List<String> denied, boolean never);

    /** Granted: the permissions given, and whether every asked one is given. */
    void b(List<String> granted, boolean allGranted);
}
