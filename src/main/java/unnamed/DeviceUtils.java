package unnamed;

import android.os.Build;

/**
 * Device capability checks.
 */
public class DeviceUtils {
    /**
     * Views take a hardware layer from API 11 on.
     */
    public static boolean supportsHardwareLayer() {
        // Checked against the API level at run time.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
