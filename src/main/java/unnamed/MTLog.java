/*
 * Forwards error, info and warning messages unchanged to android.util.Log under the caller's tag,
 * with no switch or filtering of its own.
 */
package unnamed;

import android.util.Log;

/**
 * Log of the media player.
 */
public final class MTLog {
    private MTLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
