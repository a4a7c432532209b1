/*
 * Hands the app Context and its AssetManager to native code once, with a static flag skipping
 * later calls.
 */
package com.renvozo.mtmvcore.application;

import android.content.Context;
import android.content.res.AssetManager;

public class NativeHelper {
	private static boolean initialized = false;

    public static void initContext(Context context) {
        if(!initialized) {
            nativeSetContext(context, context.getAssets());
            // Set after the native call, so if it throws, a later call retries.
            initialized = true;
        }
    }

    private static native void nativeSetContext(Context context, AssetManager assetManager);
}
