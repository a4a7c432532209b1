/*
 * Static native bindings for two native objects addressed by long handles. new_MediaFilter creates
 * a filter, and each MediaFilter_ call takes its handle with the Java MediaFilter. For
 * MTVideoTools only deletion is declared here. Setters and process return native int codes, open
 * and abort return booleans, and the getters report properties of the opened media.
 */
package com.renvozo.media.tools.filter;

/**
 * The native media edit engine (ffmpeg based) behind MediaFilter and MTVideoTools.
 */
public class MediaEditJNI {
    public static native long new_MediaFilter();

    public static native void delete_MediaFilter(long nativePtr);

    public static native void delete_MTVideoTools(long nativePtr);

    public static native int MediaFilter_init(long nativePtr, MediaFilter self);

    /**
     * Besides the file path, a second native address, callbackptr, is passed as a long next to the
     * filter's own handle.
     */
    public static native boolean MediaFilter_open(long nativePtr, MediaFilter self, String inFile, long callbackptr);

    public static native void MediaFilter_close(long nativePtr, MediaFilter self);

    public static native int MediaFilter_process(long nativePtr, MediaFilter self);

    public static native boolean MediaFilter_abort(long nativePtr, MediaFilter self);

    public static native int MediaFilter_setWatermark(long nativePtr, MediaFilter self, String watermarkFile, int xOffset, int yOffset, int width, int height, float longitude, float latitude);

    public static native int MediaFilter_setCropPos(long nativePtr, MediaFilter self, int cropX, int cropY);

    public static native int MediaFilter_setCropResolution(long nativePtr, MediaFilter self, int cropWidth, int cropHeight);

    public static native int MediaFilter_setCropTime(long nativePtr, MediaFilter self, float startTime, float endTime);

    public static native int MediaFilter_setOutVideoFrameRate(long nativePtr, MediaFilter self, float frameRate);

    public static native int MediaFilter_setOutResolution(long nativePtr, MediaFilter self, int outWidth, int outHeight);

    public static native int MediaFilter_setOutFileName(long nativePtr, MediaFilter self, String outName);

    public static native int MediaFilter_getMeidaShowHight(long nativePtr, MediaFilter self);

    public static native int MediaFilter_getMediaShowWidth(long nativePtr, MediaFilter self);

    public static native int MediaFilter_getMediaRealHight(long nativePtr, MediaFilter self);

    public static native int MediaFilter_getMediaRealWidth(long nativePtr, MediaFilter self);

    /**
     * The whole-media duration comes back as a double, while the per-stream durations from
     * getVideoStreamDuration and getAudioStreamDuration come back as int.
     */
    public static native double MediaFilter_getMediaDuration(long nativePtr, MediaFilter self);

    public static native float MediaFilter_getAverFrameRate(long nativePtr, MediaFilter self);

    public static native int MediaFilter_getMediaRotate(long nativePtr, MediaFilter self);

    /**
     * This getter returns a long, unlike the int size and rotation getters.
     */
    public static native long MediaFilter_getMediaVideoRate(long nativePtr, MediaFilter self);

    public static native int MediaFilter_setScaleModel(long nativePtr, MediaFilter self, int scaleMode, int outWidth, int outHeight, int needPad);

    public static native int MediaFilter_setReverseMedia(long nativePtr, MediaFilter self, int calpha);

    /**
     * The frame's width and height come back through the two passed arrays as out-parameters,
     * since the int return is the status.
     */
    public static native int MediaFilter_getFrameRGBASize(long nativePtr, MediaFilter self, int[] width, int[] height);

    /**
     * imgData must hold four bytes per RGBA pixel of the size getFrameRGBASize reports: a 640 x
     * 360 frame needs 640 * 360 * 4 = 921,600 bytes.
     */
    public static native int MediaFilter_getFrameRGBAData(long nativePtr, MediaFilter self, float time, byte[] imgData);

    public static native int MediaFilter_setReverseInterval(long nativePtr, MediaFilter self, float reverseStart, float reverseEnd);

    public static native int MediaFilter_getVideoStreamDuration(long nativePtr, MediaFilter self);

    public static native int MediaFilter_getAudioStreamDuration(long nativePtr, MediaFilter self);

    public static native int MediaFilter_setMinEage(long nativePtr, MediaFilter self, int minedge);
}
