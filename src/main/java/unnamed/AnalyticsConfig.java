package unnamed;

import android.util.Log;

/**
 * The app's log output: a line goes to logcat when its priority (android.util.Log's numbering) is
 * at least the set level.
 */
public final class AnalyticsConfig {
    /**
     * VERBOSE by default, so every line is printed until a higher level is set.
     */
    private static int logLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void verbose(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        // E.g. at level WARN, warn lines pass and verbose, debug and info lines are dropped.
        if (priority >= logLevel) {
            Log.println(priority, tag, msg);
        }
    }
}
