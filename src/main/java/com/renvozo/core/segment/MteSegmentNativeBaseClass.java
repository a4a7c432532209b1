/*
 * Loads the segmentation native libraries when the class is first initialised. It also offers a
 * helper that retries a native call after reloading them. The detectors route native instance
 * creation through trySyncRunNativeMethod. getAssetManager reads the assets from the application
 * context.
 */
package com.renvozo.core.segment;

import android.content.res.AssetManager;

import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NDebug;

import com.getkeepsafe.relinker.ReLinker;

public class MteSegmentNativeBaseClass {
    /**
     * ReLinker logger that forwards messages to NDebug under the tag "relinker".
     */
    public static ReLinker.Logger logger = new ReLinker.Logger() {
        @Override
        public void log(String message) {
            NDebug.d("relinker", message);
        }
    };

    static {
        // Runs on first use of the class, so the libraries are loaded before any subclass
        // constructor runs.
        loadSegmentLibrary();
    }

    private static void loadSegmentLibrary() {
        // With a context, the libraries load through ReLinker using logger. Without one, they load via
        // System.loadLibrary. In both paths mttypes is loaded before mlabsegment.
        if (MteApplication.getInstance().getContext() != null) {
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mlabsegment");
        } else {
            System.loadLibrary("mttypes");
            System.loadLibrary("mlabsegment");
        }
    }

    // 调用失败时重新加载库后再执行一次
    public static void trySyncRunNativeMethod(Runnable runnable) {
        try {
            runnable.run();
        } catch (UnsatisfiedLinkError e) {
            loadSegmentLibrary();
            // Only one retry: a second UnsatisfiedLinkError, or any other exception, reaches the
            // caller.
            runnable.run();
        }
    }

    public static AssetManager getAssetManager() {

        return MteApplication.getInstance().getContext().getAssets();
    }
}
