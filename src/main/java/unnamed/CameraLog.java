/*
 * Static logging helpers that prefix each message with its tag in brackets and write it to the
 * Android log under one fixed tag. Debug output is off until setDebugEnabled turns it on. The
 * throttled forms drop a message when less than the given interval has passed since the last
 * message printed at any level, because all three levels share one timestamp.
 */
package unnamed;

import android.util.Log;

public class CameraLog {
    private static boolean debugEnabled = false;
    /**
     * Time of the last printed message. With an interval of 1000, a message 400 ms after the
     * previous print is dropped and leaves this time unchanged.
     */
    private static long lastLogTime;

    public static void setDebugEnabled(boolean debugEnabled) {
        CameraLog.debugEnabled = debugEnabled;
    }

    public static void logError(String tag, String msg) {
        // An interval of 0 lets each call print while the clock moves forward, and it still
        // updates the shared timestamp.
        logErrorThrottled(tag, msg, 0);
    }

    public static void logWarn(String tag, String msg) {
        logWarnThrottled(tag, msg, 0);
    }

    public static void logDebug(String tag, String msg) {
        logDebugThrottled(tag, msg, 0);
    }

    public static void logErrorThrottled(String tag, String msg, long minIntervalInMS) {
        long time = System.currentTimeMillis();
        if (time - lastLogTime >= minIntervalInMS) {
            lastLogTime = time;
            Log.e("MTCameraSDK", "[" + tag + "] " + msg);
        }
    }

    public static void logWarnThrottled(String tag, String msg, int minIntervalInMS) {
        long time = System.currentTimeMillis();
        if (time - lastLogTime >= minIntervalInMS) {
            lastLogTime = time;
            Log.w("MTCameraSDK", "[" + tag + "] " + msg);
        }
    }

    public static void logDebugThrottled(String tag, String msg, long minIntervalInMS) {
        if (debugEnabled) {
            long time = System.currentTimeMillis();
            if (time - lastLogTime >= minIntervalInMS) {
                lastLogTime = time;
                Log.d("MTCameraSDK", "[" + tag + "] " + msg);
            }
        }
    }
}
