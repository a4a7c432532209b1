/*
 * Wraps a native function pointer held as a long. Static initializers run in textual order, so the
 * library loads before SAMPLE calls GetSampleCFunc.
 */
package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import unnamed.LibraryLoader;

public final class ShaderDrawFunc {
    static {
        LibraryLoader.load();
    }

    public static final ShaderDrawFunc SAMPLE = new ShaderDrawFunc(GetSampleCFunc());
    @Keep
    private long mNativeContext;

    private static native long GetSampleCFunc();

    public ShaderDrawFunc(long nativeFunc) {
        mNativeContext = nativeFunc;
    }
}
