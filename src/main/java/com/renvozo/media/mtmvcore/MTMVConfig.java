/*
 * Static access to global native output settings: video and audio bitrate, frame rate, VBV bitrate
 * range and buffer size, CRF, material path, log level, glFinish use and MV size. It also offers
 * queries for orientation, short side and the show rect. The private constructor blocks
 * instantiation, and the static block loads the native library before any native method runs.
 */
package com.renvozo.media.mtmvcore;

import android.graphics.RectF;

import unnamed.LibraryLoader;

public final class MTMVConfig {
    /**
     * No instances are possible; every member is static.
     */
    private MTMVConfig() {
    }

    public static native long getVideoOutputBitrate();

    public static native void setVideoOutputBitrate(long bitrate);

    public static native int getVideoOutputFrameRate();

    public static native void setVideoOutputFrameRate(int frameRate);

    public static native void setVideoVBVBitrateRange(int minBitrate, int maxBitrate);

    public static native int getVideoVBVMaxBitrate();

    public static native int getVideoVBVMinBitrate();

    public static native void setVideoVBVBufSize(int size);

    public static native int getVideoVBVBufSize();

    public static native void setVideoCRF(float crf);

    public static native float getVideoCRF();

    public static native long getAudioOutputBitrate();

    public static native void setAudioOutputBitrate(long bitrate);

    public static native String getMaterialPath();

    public static native void setMaterialPath(String path);

    public static native void setLogLevel(int level);

    public static native void echoVersion();

    public static native boolean getUseGlFinish();

    public static native void setUseGlFinish(boolean useGlFinish);

    public static native int getMVSizeWidth();

    public static native int getMVSizeHeight();

    /**
     * Sets both dimensions in one call; getMVSizeWidth and getMVSizeHeight read them back.
     */
    public static native void setMVSize(int width, int height);

    public static native boolean isVertical();

    public static native int getMVShortSide();

    public static native RectF GetMVShowRect();

    static {
        LibraryLoader.load();
    }
}
