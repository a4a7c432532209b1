/*
 * Wraps a native track context, which is handed to the MTITrack base constructor, and declares
 * native operations that take that context. Cloning asks native code to copy the context and wraps
 * the copy in a new MTVFXTrack, so clone never copies Java fields.
 */
package com.renvozo.mtmvcore.application.media;

import com.renvozo.media.mtmvcore.MTITrack;

public class MTVFXTrack extends MTITrack
{
    private static native long nativeCreate(String configPath, long startPos, long duration);

    private static native long nativeCreateEx(String configPath, long startPos, long duration, int type);

    private native long nativeClone(long nativeContext);

    private native void nativeDispose(long nativeContext);

    private native String nativeGetConfigDirPath(long nativeContext);

    private native float nativeGetMemorySize(long nativeContext);

    private native boolean nativeSaveToFile(long nativeContext, String filePath);

    private native void nativeSetConfigDirPath(long nativeContext, String configDirPath);

    public MTVFXTrack(long nativeContext) {
        super(nativeContext);
    }

    @Override
    public Object clone() {
        return this.cloneTrack();
    }

    public MTVFXTrack cloneTrack() {
        // A zero context from the native clone means no copy was made, so null is returned instead
        // of a wrapper around an empty handle.
        long clonedContext = this.nativeClone(this.mNativeContext);
        return clonedContext == 0L?null:new MTVFXTrack(clonedContext);
    }
}
