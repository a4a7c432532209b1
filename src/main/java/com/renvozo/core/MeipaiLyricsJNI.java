/*
 * Wraps a native lyrics effect: the constructor asks native code for an instance handle, and each
 * static setter and getter forwards that handle plus a timeline time to a matching native method.
 * The handle lives in a static field, so every static call acts on the most recently constructed
 * instance. A constructor must run first, or the static calls pass the default 0.
 */
package com.renvozo.core;

import android.util.Log;

public class MeipaiLyricsJNI {
    /**
     * Static although the constructor sets it, so a second construction replaces the handle used
     * by all static methods and returned by getNativeInstance on older objects.
     */
    private static long mEffectInstance;

    public MeipaiLyricsJNI(long[] nEffectId, long[] nEffectInputInfo, boolean bEditor, int currentTime){
        // The returned handle is stored without a zero check; the log line only records the value.
        mEffectInstance = nativeVideoTimeline(nEffectId, nEffectInputInfo, bEditor, currentTime);
        Log.v("xxw","MeipaiLyricsJNI->native instance = "+mEffectInstance);
    }

    public long getNativeInstance(){
        Log.v("xxw","MeipaiLyricsJNI->native instance = "+mEffectInstance);
        return mEffectInstance;
    }

    private native long nativeVideoTimeline(long[] nEffectId, long[] nEffectInputInfo, boolean bEditor, int currentTime);

    public static void setScale(int currentTime, float scale){
        nativeSetScale(mEffectInstance, currentTime,scale);
    }

    public static void setCenter(int currentTime, float x, float y){
        nativeSetCenter(mEffectInstance, currentTime, x, y);
    }

    public static void setRotate(int currentTime, float rotate){
        nativeSetRotate(mEffectInstance, currentTime, rotate);
    }

    /**
     * Returns the native array as is; its length and layout are decided by native code.
     */
    public static float[] getGroupPositionInfo(int currentTime){
        return nativegetGroupPositionInfo(mEffectInstance, currentTime);
    }

    /**
     * Unlike the other setters, this one hands back the boolean returned by native code.
     */
    public static boolean SetLyricsVisible(int time, boolean visble){
        return nativeSetLyricsVisible(mEffectInstance, time, visble);
    }

    public static float getGroupRotate(int currentTime){
        return nativeGetGroupRotate(mEffectInstance, currentTime);
    }

    public static float getGroupScale(int currentTime){
        return nativeGetGroupScale(mEffectInstance, currentTime);
    }

    public static float[] getGetGroupTextColor(int currentTime){
        return nativeGetGroupTextColor(mEffectInstance, currentTime);
    }

    public static String getGetGroupTextTypeface(int currentTime){
        return nativeGetGroupTextTypeface(mEffectInstance, currentTime);
    }

    public static boolean getGetGroupVisibleState(int currentTime){
        return nativeGetGroupVisibleState(mEffectInstance, currentTime);
    }

    private static native float[] nativegetGroupPositionInfo(long effectInstance, int currentTime);
    private static native void nativeSetCenter(long effectInstance, int currentTime, float x, float y);
    private static native void nativeSetScale(long effectInstance, int currentTime, float scale);
    private static native void nativeSetRotate(long effectInstance, int currentTime, float rotate);
    private static native boolean nativeSetLyricsVisible(long effectInstance, int time, boolean visble);
    private static native float nativeGetGroupRotate(long effectInstance, int currentTime);
    private static native float nativeGetGroupScale(long effectInstance, int currentTime);
    private static native float[] nativeGetGroupTextColor(long effectInstance, int currentTime);
    private static native String nativeGetGroupTextTypeface(long effectInstance, int currentTime);
    private static native boolean nativeGetGroupVisibleState(long effectInstance, int currentTime);
}
