// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), not served by a registry: with no
// crash service behind it, reports (keys, log lines, caught exceptions) go to logcat under the tag
// "Crashlytics" once Fabric has been started.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        report(Log.DEBUG, key + "=" + value, null);
    }

    public static void log(String msg) {
        report(Log.INFO, msg, null);
    }

    public static void logException(Throwable throwable) {
        report(Log.ERROR, "non-fatal exception", throwable);
    }

    private static void report(int level, String msg, Throwable throwable) {
        if (!Fabric.isInitialized()) {
            Log.w(TAG, "Crashlytics is not started, dropped: " + msg);
            return;
        }
        Log.println(level, TAG, throwable == null ? msg : msg + "\n" + Log.getStackTraceString(throwable));
    }
}
