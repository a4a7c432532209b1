package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * Device state checks of the ARCore screen: is the app in front, is the screen on.
 */
public class ImeiValidator {

    public static boolean isAppInForeground(Context context) {
        return AppUtils.isAppInForeground(context);
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as screen off.
        return powerManager != null && powerManager.isInteractive();
    }
}
