package com.renvozo.core.mvtexttemplate;

import unnamed.NativeEnvironment;
import unnamed.LibraryLoader;

/**
 * Base class for every wrapper that holds a native handle. The static block loads the native
 * libraries once, when any subclass is first used.
 */
public class NativeBaseClass {
    static {
        loadMvEffectLibrary();
    }

    public static void loadMvEffectLibrary() {
        if (MTTextConfig.sContext != null) {
            // With a context, the dependencies load before textMvEffect, in this order: ffmpeg,
            // gnustl_shared, mtmvcore, then textMvEffect.
            LibraryLoader.load(MTTextConfig.sContext, "ffmpeg");
            LibraryLoader.load(MTTextConfig.sContext, "gnustl_shared");
            LibraryLoader.load(MTTextConfig.sContext, "mtmvcore");
            LibraryLoader.load(MTTextConfig.sContext, "textMvEffect");
        } else {
            // Without a context, only textMvEffect is loaded by name, after
            // NativeEnvironment.init().
            NativeEnvironment.init();
            System.loadLibrary("textMvEffect");
        }
    }

    /**
     * Runs the block, and on UnsatisfiedLinkError reloads the libraries and runs it once more. A
     * second failure is not caught and propagates to the caller.
     */
    public static void trySyncRunNativeMethod(Runnable runnable) {
        try {
            runnable.run();
        } catch (UnsatisfiedLinkError e) {
            loadMvEffectLibrary();
            runnable.run();
        }
    }

}
