/*
 * Holds one native face-result handle for the object's lifetime: counts, detection size, landmarks
 * and rects are fetched from it on every call, and nothing is cached in Java. copyTo hands two
 * handles to nativeCopy, and finalize frees the handle.
 */
package com.renvozo.core.types;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Java side of the face engine's detection result. The faces live in the native object; the
 * getters read them from there.
 */
public class FaceData {
    /**
     * Created in the constructor and set to 0 once finalize releases it;
     * MTFilterGLRender.setFaceData reads it through nativeInstance().
     */
    private long nativeInstance;

    public FaceData() {
        nativeInstance = nativeCreate();
    }

    public long nativeInstance() {
        return nativeInstance;
    }

    public int getFaceCount() {
        return nativeGetFaceCount(nativeInstance);
    }

    public int getDetectWidth() {
        return nativeGetDetectWidth(nativeInstance);
    }

    public int getDetectHeight() {
        return nativeGetDetectHeight(nativeInstance);
    }

    /**
     * The landmarks of face index as points (x, y pairs from native), scaled to width x height.
     */
    public ArrayList<PointF> getFaceLandmark(int index, int type, int width, int height) {
        ArrayList<PointF> points = new ArrayList<>();
        float[] xy = nativeGetFaceLandmark(nativeInstance, index, type, width, height);
        // Takes the flat array two at a time and stops when no full pair is left, so null gives an
        // empty list and an odd trailing value is dropped; a length of 5 yields 2 points.
        for (int i = 0; xy != null && i + 1 < xy.length; i += 2) {
            points.add(new PointF(xy[i], xy[i + 1]));
        }
        return points;
    }

    /**
     * One rect per face, from native (left, top, right, bottom) quadruples.
     */
    public ArrayList<Rect> getFaceRectList() {
        ArrayList<Rect> rects = new ArrayList<>();
        int[] ltrb = nativeGetFaceRects(nativeInstance);
        // Same walk in steps of four: a length of 10 gives rects from 0..3 and 4..7, and i = 8
        // stops because 11 is not below 10.
        for (int i = 0; ltrb != null && i + 3 < ltrb.length; i += 4) {
            rects.add(new Rect(ltrb[i], ltrb[i + 1], ltrb[i + 2], ltrb[i + 3]));
        }
        return rects;
    }

    public void copyTo(FaceData target) {
        nativeCopy(nativeInstance, target.nativeInstance);
    }

    public FaceData copy() {
        // A fresh native object is created first, so the copy owns a separate handle that its own
        // finalize frees.
        FaceData copy = new FaceData();
        copyTo(copy);
        return copy;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (nativeInstance != 0) {
                nativeRelease(nativeInstance);
                nativeInstance = 0;
            }
        } finally {
            super.finalize();
        }
    }

    private static native long nativeCreate();

    private static native void nativeRelease(long instance);

    private static native int nativeGetFaceCount(long instance);

    private static native int nativeGetDetectWidth(long instance);

    private static native int nativeGetDetectHeight(long instance);

    private static native float[] nativeGetFaceLandmark(long instance, int index, int type, int width, int height);

    private static native int[] nativeGetFaceRects(long instance);

    private static native void nativeCopy(long src, long dst);
}
