/*
 * Holds the native timeline handle built from either clip paths or video-info handles plus an
 * effect id, and declares the static native entry points that MTMtxxTransition calls with a
 * timeline's native context. Both constructors create the handle through trySyncRunNativeMethod,
 * so an unlinked library is loaded and the call is retried once. isSupportEffect repeats that
 * retry by hand because it is static and has no object to construct. Calling any static member
 * initializes NativeBaseClass first, and its static block loads the libraries.
 */
package com.renvozo.core.mvTransition;

import android.util.Log;

public class MtxxTransitionJNI extends NativeBaseClass {
    private long mMtxxEffectInstance;

    public MtxxTransitionJNI(final String[] videoPath, final int effect) {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                mMtxxEffectInstance = nativeVideoTimeline(videoPath, effect);
            }
        });
    }

    public MtxxTransitionJNI(final long[] videoInfos, final int effect) {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                mMtxxEffectInstance = nativeVideoTimelineWithVideoInfo(videoInfos, effect);

            }
        });
    }

    public long getNativeInstance() {
        // Logs the handle at verbose level under a fixed tag on every call, then returns it; a 0
        // handle is passed back unchanged for callers to test.
        Log.v("xxw", "MtxxTransitionJNI->native instance = " + mMtxxEffectInstance);
        return mMtxxEffectInstance;
    }

    public static int isSupportEffect(String[] videoPath) {
        int ret = 0;
        try {
            ret = nIsSupportEffect(videoPath);
        } catch (UnsatisfiedLinkError e) {
            NativeBaseClass.loadMvEffectLibrary();
            ret = nIsSupportEffect(videoPath);
        }
        return ret;
    }

    public static native boolean nativeMTMVTransitionEffect(long timeLine, int effect);

    private native long nativeVideoTimeline(String[] videoPath, int effect);

    private native long nativeVideoTimelineWithVideoInfo(long[] videoInfos, int effect);

    private static native int nIsSupportEffect(String[] videoPath);


    public static native long nCreateTimelineWithOutEffect(long[] videoInfos);

    public static native boolean nMTMVTransitionEffect(long timeLine, long[] transInfos);

    public static native boolean nMTMVZoomingEffect(long timeLine, long[] videoInfos);

    //party now
    public static native boolean nativeMTMVPartyNowTransitionEffect(long timeLine, int effect, String material, int fileCount);
}
