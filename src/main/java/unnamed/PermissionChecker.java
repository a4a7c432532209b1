/*
 * Reports whether the current process holds a permission, treating every permission as granted
 * below API level 23 and rejecting a null or empty name with IllegalArgumentException.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class PermissionChecker {

    public static int checkPermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException("permission is null");
        } else {
            return Build.VERSION.SDK_INT < 23 ? android.content.pm.PackageManager.PERMISSION_GRANTED : context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        }
    }

}
