/*
 * Wraps a native body-segmentation instance built from two model paths, and runs detection on
 * either an Android Bitmap or a NativeBitmap. Detection can return a result Bitmap or write into a
 * NativeBitmap the caller supplies. Each full detect overload sends the native handle and the
 * face-data handle to native code, which fills a four-float box that is then copied into an
 * optional RectF. The short overloads call the full ones with no rectangle and fill-down enabled.
 * The native instance is freed from finalize.
 */
package com.renvozo.core.segment;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

@Deprecated
public class MteBodyDetector extends MteSegmentNativeBaseClass {
    /**
     * Handle returned by nativeCreate; every native call and finalizer receive it.
     */
    public long mNativeInstance;
    /**
     * Set true once the constructor's create call returns; until then each detect returns null or
     * false without reaching native code.
     */
    public boolean isInit = false;

    public MteBodyDetector(final String model_file, final String xml_file) {
        // Routed through the base helper, so an UnsatisfiedLinkError triggers one library reload
        // and a second create attempt.
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                mNativeInstance = nativeCreate(model_file, xml_file);
            }
        });
        isInit = true;
    }

    public Bitmap detect(Bitmap inputBitmap, FaceData faceData) {
        // Defaults: no output rectangle, fill-down true.
        return isInit ? detect(inputBitmap, faceData, null,true) : null;
    }

    // segmentRect 输出为 left, top, right, bottom
    public Bitmap detect(Bitmap inputBitmap, FaceData faceData, RectF segmentRect,boolean neecFillDown) {
        if (!isInit || inputBitmap == null) return null;

        // Native code fills this as x, y, width, height; it is a scratch buffer so the caller's
        // RectF is written only when one is supplied.
        float[] tmpSegmentRect = new float[4];

        Bitmap res = nativeBodyDetect(mNativeInstance,
                faceData != null ? faceData.nativeInstance() : 0,
                inputBitmap, tmpSegmentRect,neecFillDown);

        // Converts x, y, width, height to edges: {10, 20, 100, 50} gives left 10, top 20, right
        // 110, bottom 70.
        if (segmentRect != null) {
            segmentRect.left = tmpSegmentRect[0];
            segmentRect.top = tmpSegmentRect[1];
            segmentRect.right = tmpSegmentRect[0] + tmpSegmentRect[2];
            segmentRect.bottom = tmpSegmentRect[1] + tmpSegmentRect[3];
        }
        return res;
    }

    public Bitmap detect(NativeBitmap inputBitmap, FaceData faceData) {
        // Same defaults as the Bitmap overload: no rectangle, fill-down true.
        return detect(inputBitmap, faceData, null,true);
    }

    public Bitmap detect(NativeBitmap inputBitmap, FaceData faceData, RectF segmentRect,boolean neecFillDown) {
        if (!isInit || inputBitmap == null) return null;

        float[] tmpSegmentRect = new float[4];
        Bitmap res = nativeBitmapBodyDetect(mNativeInstance,
                faceData != null ? faceData.nativeInstance() : 0,
                inputBitmap != null ? inputBitmap.nativeInstance() : 0,
                tmpSegmentRect,
                neecFillDown);

        if (segmentRect != null) {
            segmentRect.left = tmpSegmentRect[0];
            segmentRect.top = tmpSegmentRect[1];
            segmentRect.right = tmpSegmentRect[0] + tmpSegmentRect[2];
            segmentRect.bottom = tmpSegmentRect[1] + tmpSegmentRect[3];
        }

        return res;
    }

    //输出到native bitmap
    public boolean detect(NativeBitmap inputBitmap, NativeBitmap output, FaceData faceData) {
        return detect(inputBitmap, output, faceData, null,true);
    }

    /**
     * Writes into output's native instance, with a null output sent as 0. Returns the native
     * success flag, or false when not initialised or when the input is null.
     */
    public boolean detect(NativeBitmap inputBitmap, NativeBitmap output, FaceData faceData, RectF segmentRect,boolean neecFillDown) {
        if (!isInit || inputBitmap == null) return false;

        float[] tmpSegmentRect = new float[4];
        boolean isSuccess = nativeGetBitmapBodyDetect(mNativeInstance,
                output != null ? output.nativeInstance() : 0,
                faceData != null ? faceData.nativeInstance() : 0,
                inputBitmap != null ? inputBitmap.nativeInstance() : 0,
                tmpSegmentRect,
                neecFillDown);

        // Same x, y, width, height to edge conversion as the other overloads.
        if (segmentRect != null) {
            segmentRect.left = tmpSegmentRect[0];
            segmentRect.top = tmpSegmentRect[1];
            segmentRect.right = tmpSegmentRect[0] + tmpSegmentRect[2];
            segmentRect.bottom = tmpSegmentRect[1] + tmpSegmentRect[3];
        }
        return isSuccess;
    }


    /**
     * Frees the native instance when the object is collected; the finally block makes
     * super.finalize run even if the native free throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            Log.e("mtdev", "java finalize render obj address=" + mNativeInstance);
            finalizer(mNativeInstance);
        } finally {
            super.finalize();
        }
    }

    native private static void finalizer(long jarg1);

    /**
     * Receives the constructor's model_file and xml_file in that order.
     */
    native private static long nativeCreate(String model_path, String model_path2);

    native private static Bitmap nativeBodyDetect(long nativeInstance, long inputFacedata, Bitmap inputbitmap, float outsegmentRect[],boolean needFillDown);

    native private static Bitmap nativeBitmapBodyDetect(long nativeInstance, long inputFacedata, long inputbitmap, float outsegmentRect[],boolean needFillDown);

    native private static boolean nativeGetBitmapBodyDetect(long nativeInstance, long outbitmap, long inputFacedata, long inputbitmap, float outsegmentRect[],boolean needFillDown);
}
