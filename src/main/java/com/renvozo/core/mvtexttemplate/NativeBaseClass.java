/*
 * Loads the native libraries in a static initializer, so the first construction of any subclass
 * triggers loading before its native calls. trySyncRunNativeMethod runs native work on the
 * caller's thread, reloading and retrying once if linking fails.
 */
package com.renvozo.core.mvtexttemplate;

import unnamed.LibraryLoader;

public class NativeBaseClass {
    static {
        loadMvEffectLibrary();
    }

    public static void loadMvEffectLibrary() {
        // With a context, four libraries load through LibraryLoader in the listed order, ending
        // with textMvEffect.
        if (MTTextConfig.sContext != null) {
            LibraryLoader.loadLibrary(MTTextConfig.sContext, "ffmpeg");
            LibraryLoader.loadLibrary(MTTextConfig.sContext, "gnustl_shared");
            LibraryLoader.loadLibrary(MTTextConfig.sContext, "mtmvcore");
            LibraryLoader.loadLibrary(MTTextConfig.sContext, "textMvEffect");
        } else {
            // Without a context, only textMvEffect is loaded by name, after
            // LibraryLoader.load().
            LibraryLoader.load();
            System.loadLibrary("textMvEffect");
        }
    }

    public static void trySyncRunNativeMethod(Runnable runnable) {
        try {
            runnable.run();
        } catch (UnsatisfiedLinkError e) {
            // Only one retry happens. A second UnsatisfiedLinkError, or any other exception,
            // propagates to the caller.
            loadMvEffectLibrary();
            runnable.run();
        }
    }

}
