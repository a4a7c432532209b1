/*
 * Bridges text-template, lyrics and subtitle effects to native code in two styles. Methods that
 * take an MTMVTimeLine or MTSubtitle read its native context and pass it straight to a static
 * native call, so they need no instance. Methods that take only currentTime act on
 * mEffectInstance, a static handle set by whichever constructor ran last. A constructor must
 * therefore run before setScale, setCenter, setRotate, SetLyricsVisible or any getGroup getter,
 * and a second construction redirects all of them to the new handle.
 */
package com.renvozo.core.mvtexttemplate;

import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.media.mtmvcore.MTSubtitle;

/**
 * 视频文字动画模板效果
 */
public class MTTextEffectJNI {

    /**
     * This field is shared by every instance and every static method; before any constructor runs
     * it holds 0, and those methods would pass that 0 to native code as is.
     */
    private static long mEffectInstance;

    public MTTextEffectJNI(final String[] videoPath) {
        NativeBaseClass.trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                // This is path-based creation; CreateVideoTimeline is a static native method, but
                // its result still lands in the shared field.
                mEffectInstance = CreateVideoTimeline(videoPath);
            }
        });

    }

    public MTTextEffectJNI(final long[] videoInfos, final long[] lyricsInfoArray, final long previewObj) {
        NativeBaseClass.trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                // Builds from video-info handles, lyrics handles and one preview handle, and
                // overwrites the shared field just as the path constructor does.
                mEffectInstance = nativeVideoTimeline(videoInfos, lyricsInfoArray, previewObj);

            }
        });
    }

    private static native long CreateVideoTimeline(String[] videoPath);

    public long getNativeInstance() {
        // Returns the shared handle, so two objects report the same value once the second is
        // constructed.
        return mEffectInstance;
    }

    private native long nativeVideoTimeline(long[] videoInfos, long[] lyricsInfoArray, long previewObj);

    public static String getCurTimeString(int timeType) {
        // Needs no handle; timeType goes to the native getTimeString unchanged.
        return getTimeString(timeType);
    }

    private static native String getTimeString(int timeType);

    public static int setTextInfo(MTMVTimeLine timeLine, long textInfo) {
        // A null timeline throws NullPointerException here before native code runs; the native
        // return value is passed back as the group id.
        int Groupid = nativeAddTextInfoEffect(timeLine.getNativeContext(), textInfo);
        return Groupid;
    }

    private static native int nativeAddTextInfoEffect(long timeLine, long textInfo);

    public static void removeTextInfo(MTMVTimeLine timeLine, long textInfo) {
        nativeRemoveTextInfoEffect(timeLine.getNativeContext(), textInfo);
    }

    private static native void nativeRemoveTextInfoEffect(long timeLine, long textInfo);

    public static int addTextEffect(MTMVTimeLine timeLine, long textTemplateInfo) {

        return nativeAddTextTemplateEffect(timeLine.getNativeContext(), textTemplateInfo);
    }

    private static native int nativeAddTextTemplateEffect(long timeLine, long textTemplateInfo);

    private static native int nativeAddSubtitleAnimation(long subtitleEffect, int inStartTime, int inDuration, int inAnimationType, int outStartTime, int outDuration, int outAnimationType, String material);

    public static void addSubtitleAnimation(MTSubtitle mSubtitle, int inStartTime, int inDuration, int inAnimationType, int outStartTime, int outDuration, int outAnimationType, String material) {
        // The native int result is dropped, so the caller gets no status from this call.
        nativeAddSubtitleAnimation(mSubtitle.getNativeContext(), inStartTime, inDuration, inAnimationType, outStartTime, outDuration, outAnimationType, material);
    }


    public static boolean removeTextEffect(MTMVTimeLine timeLine, int groupID) {
        // The boolean result comes straight from native code; nothing is cleared on the Java side.
        return removeTextTemplateEffect(timeLine.getNativeContext(), groupID);
    }

    private static native boolean removeTextTemplateEffect(long timeLine, int groupID);

    public static boolean SetTextVisible(MTMVTimeLine timeLine, int groupID, boolean visible) {
        return nativeSetTextVisible(timeLine.getNativeContext(), groupID, visible);
    }

    private static native boolean nativeSetTextVisible(long timeLine, int groupID, boolean visible);

    public static void setScale(int currentTime, float scale) {
        // Uses the shared handle, so the scale applies through the handle from the most recent
        // constructor at currentTime.
        nativeSetScale(mEffectInstance, currentTime, scale);
    }

    private static native void nativeSetScale(long mTextEffectInstance, int currentTime, float scale);


    public static void setCenter(int currentTime, float centerX, float centerY) {
        nativeSetCenter(mEffectInstance, currentTime, centerX, centerY);
    }

    private static native void nativeSetCenter(long mTextEffectInstance, int currentTime, float centerX, float centerY);

    public static void setRotate(int currentTime, float rotate) {
        nativeSetRotate(mEffectInstance, currentTime, rotate);
    }

    private static native void nativeSetRotate(long mTextEffectInstance, int currentTime, float rotate);

    public static float[] getGroupPositionInfo(int currentTime) {
        // The layout of the float array is set by native code and passed back unchanged.
        return nativegetGroupPositionInfo(mEffectInstance, currentTime);
    }

    private static native float[] nativegetGroupPositionInfo(long mTextEffectInstance, int currentTime);

    public static boolean SetLyricsVisible(int currentTime, boolean visible) {
        return nativeSetLyricsVisible(mEffectInstance, currentTime, visible);
    }

    private static native boolean nativeSetLyricsVisible(long mTextEffectInstance, int currentTime, boolean visible);

    public static float getGroupRotate(int currentTime) {
        return nativeGetGroupRotate(mEffectInstance, currentTime);
    }

    private static native float nativeGetGroupRotate(long mTextEffectInstance, int currentTime);

    public static float getGroupScale(int currentTime) {
        return nativeGetGroupScale(mEffectInstance, currentTime);
    }

    private static native float nativeGetGroupScale(long mTextEffectInstance, int currentTime);

    public static float[] getGetGroupTextColor(int currentTime) {
        return nativeGetGroupTextColor(mEffectInstance, currentTime);
    }

    private static native float[] nativeGetGroupTextColor(long mTextEffectInstance, int currentTime);

    public static String getGetGroupTextTypeface(int currentTime) {
        return nativeGetGroupTextTypeface(mEffectInstance, currentTime);
    }

    private static native String nativeGetGroupTextTypeface(long mTextEffectInstance, int currentTime);

    public static boolean getGetGroupVisibleState(int currentTime) {
        return nativeGetGroupVisibleState(mEffectInstance, currentTime);
    }

    private static native boolean nativeGetGroupVisibleState(long mTextEffectInstance, int currentTime);
}
