/*
 * Static lookups that return device and app facts as strings: the SDK level, release, model and
 * product come from Build, and the app's version name comes from the package manager.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * The device and app facts the player's strategy request names.
 */
public class DeviceInfo {

    public static String getOsVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // A failed package lookup gives an empty string instead of throwing.
            return "";
        }
    }
}
