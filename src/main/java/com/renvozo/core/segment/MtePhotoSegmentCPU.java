/*
 * Holds one native CPU segmentation instance. The constructor creates it, loadModel loads a model
 * and stores the success flag in isInit, and every detect method returns null or false until that
 * flag is true. The subclasses call loadModel from their constructors. Because release zeroes the
 * handle, a finalize after an explicit release frees nothing.
 */
package com.renvozo.core.segment;

import android.graphics.Bitmap;

import com.renvozo.core.types.NativeBitmap;

public class MtePhotoSegmentCPU {
    /**
     * 0 means not created or already released; release checks it.
     */
    public long mNativeInstance = 0;
    public boolean isInit = false;

    public MtePhotoSegmentCPU() {
        // Calling the base class's static helper initialises that class, which loads the native
        // libraries before nativeCreate runs, and retries once after a link error.
        MteSegmentNativeBaseClass.trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                mNativeInstance = nativeCreate();
            }
        });
    }

    public boolean loadModel(final String model_path) {
        final String model_path_ = model_path;
        // isInit follows the latest load result, so a failed later load turns detection off.
        this.isInit = nativeLoadModel(mNativeInstance, model_path_);
        return this.isInit;
    }

    //抠图主体
    public Bitmap detect(Bitmap inputBitmap) {
        if (!isInit) return null;
        Bitmap res = nativeBodyDetect(mNativeInstance, inputBitmap);
        return res;
    }

    //抠图主体
    public Bitmap detect_nativeBitmap(NativeBitmap input) {
        if (!isInit) return null;
        // A null input is sent as handle 0.
        Bitmap res = nativeBitmapBodyDetect(mNativeInstance, input != null ? input.nativeInstance() : 0);
        return res;
    }

    //已过期
    @Deprecated
    public boolean detect_nativeBitmap(NativeBitmap input, NativeBitmap output) {
        if (!isInit) return false;
        nativeGetBitmapBodyDetect(mNativeInstance,
                output != null ? output.nativeInstance() : 0,
                input != null ? input.nativeInstance() : 0
        );
        // Returns true whenever initialised; the native result is not read.
        return true;
    }

    public void release() {
        // The zero check and reset let release be called more than once, including again from
        // finalize.
        if (mNativeInstance != 0) {
            finalizer(mNativeInstance);
            mNativeInstance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            this.release();
        } finally {
            super.finalize();
        }
    }

    native private static boolean nativeLoadModel(long jarg1, String model_path);

    native private static void finalizer(long jarg1);

    native private static long nativeCreate();

    native private static Bitmap nativeBodyDetect(long nativeInstance, Bitmap inputbitmap);

    native private static Bitmap nativeBitmapBodyDetect(long nativeInstance, long inputbitmap);

    native private static boolean nativeGetBitmapBodyDetect(long nativeInstance, long outbitmap, long inputbitmap);
}
