/*
 * Holds the address of a native semaphore, either newly created with a count of zero or adopted
 * from the caller, and signals it through native code.
 */
package com.renvozo.cplusplusbase;

public class Semaphore {
    public static long MIN_COUNT = 0;
    public static long MAX_COUNT = Long.MAX_VALUE;

    private long nativeSemaphore = 0;
    public Semaphore() {
        nativeSemaphore = nativeInitCount(0);
    }

    /**
     * Adopts the given address as is; no new native semaphore is created.
     */
    public Semaphore(long nativeAdderss) {
        nativeSemaphore = nativeAdderss;
    }

    public void signal() {
        nativeNotify(nativeSemaphore);
    }

    private native long nativeInitCount(int count);
    private native void nativeWait(long nativeAddress);
    private native boolean nativeWaitFor(long nativeAddress, float second);
    private native long nativeCount(long nativeAdderss);
    private native void nativeNotify(long nativeAdderss);
}
