/*
 * Creates native shader-factory handles for music-driven rhythm filters from an audio file, a
 * format file, and a start and end play time, and returns the raw handle to the caller. The native
 * call is linked lazily: on UnsatisfiedLinkError the effect library is loaded and the same call is
 * made once more.
 */
package com.renvozo.core.mvtexttemplate;

import com.renvozo.media.mtmvcore.MTMVTimeLine;

/**
 * 视频节奏滤镜特效
 */
public class MTMvRhythmFilterFactory extends NativeBaseClass {

    private final long mWheeCameraInstance;

    public MTMvRhythmFilterFactory(String[] videoPath) {
        mWheeCameraInstance = 0;
    }

    public static MTMVTimeLine createYouXiVideoTimeline(String[] videoPath) {
        MTMvRhythmFilterFactory mPicasaJNI = new MTMvRhythmFilterFactory(videoPath);
        long mWheeCameraInstance = mPicasaJNI.getNativeInstance();
        // A zero handle is returned as null instead of being wrapped in a timeline.
        return (mWheeCameraInstance == 0) ? null : new MTMVTimeLine(mWheeCameraInstance);
    }

    public static long createShaderFactoryEffect() {
        // The no-argument overload returns 0 without any native call.
        return 0;
    }

    public static long createShaderFactoryEffect(String musicPathMp3,
                                                 String musicFormatPath,
                                                 int startPlayTime,
                                                 int endPlayTime) {
        long mRhythmFilterFactoryInstance = 0;
        try {
            mRhythmFilterFactoryInstance = nativeCreateMusicMvShaderFactory(musicPathMp3, musicFormatPath, startPlayTime, endPlayTime);
        } catch (UnsatisfiedLinkError e) {
            NativeBaseClass.loadMvEffectLibrary();
            // A second link failure here is not caught and propagates.
            mRhythmFilterFactoryInstance = nativeCreateMusicMvShaderFactory(musicPathMp3, musicFormatPath, startPlayTime, endPlayTime);
        }

        return mRhythmFilterFactoryInstance;
    }

    public long getNativeInstance() {
        return mWheeCameraInstance;
    }

    private static native long nativeCreateMusicMvShaderFactory(
            String musicPathMp3,
            String musicFormatPath,
            int startPlayTime,
            int endPlayTime);
}
