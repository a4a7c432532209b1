/*
 * Static forwarders to android.util.Log with no filtering or buffering. The tagless overloads fall
 * back to the shared TAG constant.
 */
package com.renvozo.library.util.Debug;

import android.util.Log;

/**
 * Log output of the library code: a = debug, b = error, c = info, e = warn.
 */
public class Debug {
    private static final String TAG = "Debug";

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void a(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * The empty message makes the Throwable's stack trace the whole content of the debug line.
     */
    public static void a(Throwable t) {
        Log.d(TAG, "", t);
    }

    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void b(String msg) {
        Log.e(TAG, msg);
    }

    public static void b(Throwable t) {
        Log.e(TAG, "", t);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Info level has only the tagged String form and this Throwable form; a tagless message goes
     * through a, b or e instead.
     */
    public static void c(Throwable t) {
        Log.i(TAG, "", t);
    }

    public static void e(String tag, String msg) {
        Log.w(tag, msg);
    }
}
