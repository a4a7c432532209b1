/*
 * Converts dp to pixels and reports screen size, status bar height, model and device id. Methods
 * without a context read Resources.getSystem(), the others read the given context's resources, and
 * the device id comes from TelephonyManager through the application context.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion, from the system display metrics unless a context is given.
 */
public class DisplayUtils {

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * getDensity() + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * The shorter side of the screen: its width when held upright.
     */
    public static int getScreenSide() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Taking the minimum makes the result the same in both orientations: 1080x1920 and
        // 1920x1080 both give 1080.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // The framework dimen is looked up by name, and an id of 0 means it does not exist, so the
        // height is reported as 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * The telephony device id, or null where the system refuses it.
     */
    public static String getDeviceId() {
        try {
            TelephonyManager manager = (TelephonyManager) MainApplication.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return manager == null ? null : manager.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }
}
