package com.renvozo.core.types;

import android.graphics.Bitmap;

/**
 * Java side of the engine's image held in native memory. Width and height are kept on the Java
 * side and read again from the native image by invalidate().
 */
public class NativeBitmap {
    /**
     * 0 once recycled. width and height are a Java-side cache of the native size.
     */
    private long nativeInstance;
    private int width;
    private int height;

    private NativeBitmap(long instance) {
        nativeInstance = instance;
        // Reads the size at once, so getWidth/getHeight are valid right after creation.
        invalidate();
    }

    public static NativeBitmap createBitmap() {
        return new NativeBitmap(nativeCreate());
    }

    public long nativeInstance() {
        return nativeInstance;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Reads the size again after the native image was changed behind this object.
     */
    public void invalidate() {
        // A recycled image reports 0 x 0 without calling native.
        width = nativeInstance == 0 ? 0 : nativeGetWidth(nativeInstance);
        height = nativeInstance == 0 ? 0 : nativeGetHeight(nativeInstance);
    }

    /**
     * Copies the pixels of bitmap into the native image.
     */
    public boolean setImage(Bitmap bitmap) {
        // For a null bitmap native is not called and false is returned. The size is re-read in
        // either case.
        boolean ok = bitmap != null && nativeSetImage(nativeInstance, bitmap);
        invalidate();
        return ok;
    }

    public Bitmap getImage() {
        return nativeGetImage(nativeInstance);
    }

    /**
     * Returns a new NativeBitmap, which the caller must recycle separately.
     */
    public NativeBitmap scale(int width, int height) {
        return new NativeBitmap(nativeScale(nativeInstance, width, height));
    }

    public boolean isRecycled() {
        return nativeInstance == 0;
    }

    /**
     * Can be called more than once; later calls only clear the size.
     */
    public void recycle() {
        if (nativeInstance != 0) {
            nativeRecycle(nativeInstance);
            nativeInstance = 0;
        }
        width = 0;
        height = 0;
    }

    /**
     * Collection recycles the native image if the owner did not.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }

    private static native long nativeCreate();

    private static native int nativeGetWidth(long instance);

    private static native int nativeGetHeight(long instance);

    private static native boolean nativeSetImage(long instance, Bitmap bitmap);

    private static native Bitmap nativeGetImage(long instance);

    private static native long nativeScale(long instance, int width, int height);

    private static native void nativeRecycle(long instance);
}
