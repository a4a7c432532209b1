/*
 * Holds a handle that release() hands to MediaEditJNI.delete_MTVideoTools only when owned, then
 * zeroes; a second release does nothing, finalize calls it, and class loading runs
 * MmNativeLoader.loadNativeLibs, printing any Exception.
 */
package com.renvozo.media.tools.filter;

import unnamed.MmNativeLoader;

public class MTVideoTools {
    private transient long nativePtr;
    protected transient boolean memoryOwn;

	@Override
	protected void finalize() {
		release();
	}

    public synchronized void release() {
        if(nativePtr != 0){
            if (memoryOwn) {
                memoryOwn = false;
                MediaEditJNI.delete_MTVideoTools(nativePtr);
            }
            nativePtr = 0;
        }
    }

    static {
		try {
			MmNativeLoader.loadNativeLibs();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
