/*
 * Base for Java objects tied to a native tail factory. The constructor sets released to false and
 * hands the given pointer to native_setup, and finalize throws a RuntimeException if released is
 * still false at collection. The static block loads the library and runs native_init before any
 * instance exists.
 */
package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import unnamed.LibraryLoader;

public class BaseTailFactory {
    @Keep
    protected long mNativeContext;
    protected boolean released;

    protected BaseTailFactory(long cPtr) {
        released = false;
        native_setup(cPtr);
    }

    @Override
    protected void finalize() throws Throwable {
        if (!released) {
            throw new RuntimeException("BaseTailFactory native res leak, please call func `release`");
        }
        super.finalize();
    }

    private static native void native_init();

    private native void native_finalize();

    private native void native_setup(long cPtr);

    static {
        LibraryLoader.load();
        native_init();
    }
}
