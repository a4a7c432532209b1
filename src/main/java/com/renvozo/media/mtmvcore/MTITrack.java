/*
 * Java handle for a native track, whose pointer lives in mNativeContext and which nearly every
 * method reaches through native code. getNativeContext exposes that pointer so MTMVGroup and
 * MTMVTimeLine can take the track by pointer. Callers must call release, which runs
 * native_finalize and marks the object released; finalize throws if that never happened. The
 * static block loads the library and runs native_init before any instance is made.
 */
package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import unnamed.LibraryLoader;

public class MTITrack {
    /**
     * Pointer read by getNativeContext. It is kept by name, and this class assigns it only its
     * initial 0.
     */
    @Keep
    protected long mNativeContext = 0;
    protected boolean released = false;

    private static native void native_init();

    private native void native_finalize();

    private native void native_setup(long cPtr);

    private native void native_cleanup();

    static {
        LibraryLoader.load();
        native_init();
    }

    protected MTITrack(long nativeContext) {
        native_setup(nativeContext);
    }

    /**
     * Null-safe: a null track yields 0, and callers such as MTMVGroup.addTrackObject pass that 0
     * to native as is.
     */
    public static long getNativeContext(MTITrack track) {
        return track == null ? 0 : track.mNativeContext;
    }

    /**
     * Must be called once the track is no longer needed, or finalize throws.
     */
    public void release() {
        native_finalize();
        released = true;
    }

    /**
     * Throws a RuntimeException at collection when release was never called, and super.finalize is
     * then skipped.
     */
    @Override
    protected void finalize() throws Throwable {
        if (!released) {
            throw new RuntimeException("MTITrack native res leak, please call func `release`");
        }
        super.finalize();
    }

    public native void recycle();

    public native void setDuration(long value);

    public native long getDuration();

    public native void setStartPos(long value);

    public native long getStartPos();

    public native void setSpeed(float value);

    public native float getSpeed();

    public native void setZOrder(int value);

    public native int getZOrder();

    public native int getWidth();

    public native int getHeight();

    public native void setVisible(boolean shouldShow);

    public native boolean isVisible();

    public native void setCenter(float x, float y);

    public native float getCenterX();

    public native float getCenterY();

    public native void setRotateAngle(float value);

    public native float getRotateAngle();

    public native void setRepeat(boolean value);

    public native boolean isRepeat();

    public native void setUV(float u0, float v0, float u1, float v1);

    public native void setAudioTimescaleMode(int mode);

    public native long getFileStartTime();

    public native void setContentRotateAngle(int angle);

    public native void setVolume(float volume);

    public native float getVolume();

    public native void setTouchCallback(TrackTouchListener listener);

    public native void setWidthAndHeight(int w, int h);

    public native void setTextColor(int r, int g, int b);

    public native void setUseColor(boolean on);

    public native void setTextureRect(float xStart, float yStart, float xEnd, float yEnd);

    public native void setScissorBox(float xStart, float yStart, float xEnd, float yEnd);

    public native void setTextureBgColor(int r, int g, int b, int a);

    public native void setAlphaPremultiplied(boolean value);

    public native int getTrackID();
}
