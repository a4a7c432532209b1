/*
 * Static pass-throughs to android.util.Log at debug, info and error level, using the caller's tag
 * unchanged.
 */
package com.renvozo.makeup.tool;

import android.util.Log;

/**
 * Log of the makeup engine.
 */
public class MakeupDebug {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
