/*
 * Java handle for a native group of tracks. newVideoGroup wraps a native pointer, and the caller
 * must later call release or finalize throws. Tracks join by their native pointer from
 * MTITrack.getNativeContext, and MTMVTimeLine takes the group the same way through this class's
 * getNativeContext. The static block loads the library and runs native_init first.
 */
package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import unnamed.LibraryLoader;

public class MTMVGroup {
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

    protected MTMVGroup(long cPtr) {
        native_setup(cPtr);
    }

    /**
     * Returns 0 for a null group, so callers can pass the result straight to native methods.
     */
    public static long getNativeContext(MTMVGroup group) {
        return group == null ? 0 : group.mNativeContext;
    }

    public void release() {
        native_finalize();
        released = true;
    }

    /**
     * Throws a RuntimeException at collection if release was never called.
     */
    @Override
    protected void finalize() throws Throwable {
        if (!released) {
            throw new RuntimeException("MTMVGroup native res leak, please call func `release`");
        }
        super.finalize();
    }

    public native int getTrackNum();

    private native long getTrack_native(int index);

    public final native long getStartPos();

    private native boolean addTrack(long trackPtr);

    public native void recycle();

    public native void setDuration(long duration);

    public native long getDuration();

    public native void setStartPos(long startPos);

    public native void setSpeed(float speed);

    public native float getSpeed();

    public native void setVisible(boolean visible);

    public native boolean isVisible();

    public native void setVolume(float volume);

    public native float getVolume();

    public native int getGroupID();

    public native long getTotalTime();

    public native boolean removeTrack(int index);

    /**
     * When native creation returns pointer 0, this returns null instead of wrapping a zero
     * pointer. The id is passed through unchanged.
     */
    public static MTMVGroup newVideoGroup(long id) {
        long ptr = createVideoGroup(id);
        if (ptr == 0) {
            return null;
        }
        return new MTMVGroup(ptr);
    }

    /**
     * A null track reaches native addTrack as pointer 0, and the boolean result is returned as is.
     */
    public boolean addTrackObject(MTITrack track) {
        return addTrack(MTITrack.getNativeContext(track));
    }

    private static native long createVideoGroup(long id);

    private static native long createPictureGroup(long id);
}
