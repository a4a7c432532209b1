package unnamed;

import android.util.Log;

/**
 * The share SDK's debug log.
 */
public class SdkLogger {
    /**
     * Every SDK message goes out at debug level under one fixed tag.
     */
    public static void log(String msg) {
        Log.d("MeipaiSdk", msg);
    }
}
