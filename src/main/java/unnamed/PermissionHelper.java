/*
 * Wraps permission checks and decides whether a network refresh may run.
 */
package unnamed;

import android.content.Context;

import com.renvozo.library.analytics.sdk.content.Switcher;

public class PermissionHelper {

    public static int getPermissionState(Context context , String permission) {
        return PermissionChecker.checkPermission(context, permission);
    }

    public static boolean hasPermission(Context context , String permission) {
        return getPermissionState(context , permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks run in order: main process, NETWORK switch on, INTERNET permission, then
     * connectivity. The first that fails logs its reason under logTag and yields false, so the
     * result is true only when all four pass.
     */
    public static boolean canRefresh(TeemoContext context, String logTag) {
        if (!context.isMainProcess()) {
            Logger3.debug(logTag, "Cancel refresh current isn't main process.");
        } else if (!context.isSwitchOn(Switcher.NETWORK)) {
            Logger3.debug(logTag, "Cancel refresh current NETWORK switcher Off.");
        } else if (!hasPermission(context.getAppContext(), android.Manifest.permission.INTERNET)) {
            Logger3.debug(logTag, "Cancel refresh current miss net permission.");
        } else if (!DeviceInfo2.NetworkUtil.isNetworkConnected(context.getAppContext())) {
            Logger3.debug(logTag, "Cancel refresh current miss network.");
        } else {
            return true;
        }
        return false;
    }

}
