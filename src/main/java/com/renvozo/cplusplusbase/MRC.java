package com.renvozo.cplusplusbase;

/**
 * Reference-counting base: acquire() retains and dispose() releases the same nativeHandle, so
 * calls must be paired.
 */
public abstract class MRC {
    protected long nativeHandle = 0;

    /**
     * Returns this so a retain can be chained onto construction or hand-off.
     */
    public MRC acquire() {
        retain(nativeHandle);
        return this;
    }

    /**
     * Drops the reference the native side held from creation, so this object's retain is the
     * only one left and dispose() frees the object.
     */
    public void takeOwnership() {
        release(nativeHandle);
    }

    public void dispose() {
        release(nativeHandle);
    }

    protected native void release(long nativeAddress);
    protected native long retain(long nativeAddress);
}
