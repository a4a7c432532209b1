/*
 * Wraps a native image handle in MRC reference counting and converts it to a Bitmap through native
 * code.
 */
package com.renvozo.cplusplusbase;

import android.graphics.Bitmap;

public class Image extends MRC {

    public Image(long nativeImage) {
        super();
        this.nativeHandle = nativeImage;
        // Balanced by dispose(), which releases the same handle.
        acquire();
    }

    public Bitmap toBitmap() {
        return getBitmap(nativeHandle);
    }

    private native Bitmap getBitmap(long nativeAdderss);
    @Override
    protected native void release(long nativeAddress);
    @Override
    protected native long retain(long nativeAddress);
}
