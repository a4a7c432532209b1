/*
 * Loads the native libraries the transition classes need, once in a static block and again on
 * demand when a native call fails to link.
 */
package com.renvozo.core.mvTransition;

import unnamed.LibraryLoader;

public class NativeBaseClass {
    static {
        loadMvEffectLibrary();
    }

    public static void loadMvEffectLibrary() {
        // The context path is taken only if MTTransitionConfig.init ran before this class was
        // first loaded; otherwise the static block uses the no-context fallback.
        if (MTTransitionConfig.sContext != null) {
            LibraryLoader.loadLibrary(MTTransitionConfig.sContext, "ffmpeg");
            LibraryLoader.loadLibrary(MTTransitionConfig.sContext, "gnustl_shared");
            LibraryLoader.loadLibrary(MTTransitionConfig.sContext, "mtmvcore");
            LibraryLoader.loadLibrary(MTTransitionConfig.sContext, "mvTransitionEffect");
        } else {
            LibraryLoader.load();
            System.loadLibrary("mvTransitionEffect");
        }
    }

    public static void trySyncRunNativeMethod(final Runnable nativeMethod) {
        // 首次调用若库未加载，则加载后重试
        try {
            nativeMethod.run();
        } catch (UnsatisfiedLinkError e) {
            NativeBaseClass.loadMvEffectLibrary();
            // A second UnsatisfiedLinkError is not caught and reaches the caller.
            nativeMethod.run();
        }
    }

}
