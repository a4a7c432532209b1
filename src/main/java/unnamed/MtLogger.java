/*
 * A single static switch, off by default, gates all four log methods.
 */
package unnamed;

import android.util.Log;

/**
 * The uploader's log, off unless switched on; MtUploader hands the switch on to its service.
 */
public class MtLogger {
    /**
     * volatile, so a change made on one thread is seen by threads that are logging.
     */
    private static volatile boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    public static void error(String tag, Throwable e) {
        if (enabled) {
            // String.valueOf turns a null exception message into "null", so Log.e always gets some
            // text.
            Log.e(tag, String.valueOf(e.getMessage()), e);
        }
    }
}
