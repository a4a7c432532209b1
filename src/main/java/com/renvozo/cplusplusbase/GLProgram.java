/*
 * Holds a native program address given by the caller and returns it unchanged from
 * getNativeAddress.
 */
package com.renvozo.cplusplusbase;

public class GLProgram {
    private long nativeAddress = 0;

    public GLProgram(long nativeAddress) {
        this.nativeAddress = nativeAddress;
    }

    public long getNativeAddress() {
        return nativeAddress;
    }

    private native void nativeUse(long nativeAddress);
}
