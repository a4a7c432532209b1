/*
 * Wraps one native renderer handle: the constructor creates it, the setters push filter, face,
 * orientation, texture, scale and display settings into it, and renderToTexture draws with
 * whatever was last set. Every call in between goes to that same native object, until finalize
 * releases it.
 */
package com.renvozo.core;

import android.graphics.RectF;

import com.renvozo.core.types.FaceData;
import com.renvozo.parse.FilterData;

/**
 * Java side of the GL filter engine's renderer: it renders a texture through the filter set by
 * setFilterData; the drawing is native.
 */
public class MTFilterGLRender {
    public static final int ERROR_LOAD_FILTER = 1;
    public static final int ERROR_LOAD_FACEPP = 2;

    static {
        MTFilterLibrary.load();
    }

    protected float falpha = 1.0f;
    /**
     * Handle returned by nativeCreate; finalize sets it to 0 once released.
     */
    private long nativeInstance;

    public MTFilterGLRender() {
        nativeInstance = nativeCreate();
    }

    /**
     * A null filter renders the input unchanged.
     */
    public boolean setFilterData(FilterData filterData) {
        // Passes the filter's own native handle, or 0 when filterData is null; the boolean comes
        // straight from native.
        return nativeSetFilterData(nativeInstance, filterData == null ? 0 : filterData.nativeInstance);
    }

    public void changeUniformValue(int filterType, String name, float value, int valueType) {
        nativeChangeUniformValue(nativeInstance, filterType, name, value, valueType);
    }

    public void isNeedEyeMouthMask(boolean need) {
        nativeSetNeedEyeMouthMask(nativeInstance, need);
    }

    public void setFaceData(FaceData faceData) {
        // Same null handling as setFilterData: a null faceData is sent as handle 0.
        nativeSetFaceData(nativeInstance, faceData == null ? 0 : faceData.nativeInstance());
    }

    public void setOrientation(int orientation) {
        nativeSetOrientation(nativeInstance, orientation);
    }

    public void setBodyTexture(int textureId) {
        nativeSetBodyTexture(nativeInstance, textureId);
    }

    public void setFilterScaleType(MTFilterType.MTFilterScaleType scaleType) {
        // The ordinal is the number sent, so Filter_Scale_1_1 goes as 0, 4_3 as 1 and 16_9 as 2;
        // reordering MTFilterScaleType changes what native receives.
        nativeSetFilterScaleType(nativeInstance, scaleType.ordinal());
    }

    public void setDisPlayView(RectF rect) {
        // Sends the four edges in left, top, right, bottom order; rect must not be null.
        nativeSetDisplayRect(nativeInstance, rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Renders srcTexture into dstTexture and returns the texture that holds the result.
     */
    public int renderToTexture(int srcTexture, int srcFrameBuffer, int dstTexture, int dstFrameBuffer, int width, int height) {
        return nativeRenderToTexture(nativeInstance, srcTexture, srcFrameBuffer, dstTexture, dstFrameBuffer, width, height);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // The zero check plus the reset after it keep a second finalize from releasing the
            // handle twice.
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

    private static native boolean nativeSetFilterData(long instance, long filterData);

    private static native void nativeChangeUniformValue(long instance, int filterType, String name, float value, int valueType);

    private static native void nativeSetNeedEyeMouthMask(long instance, boolean need);

    private static native void nativeSetFaceData(long instance, long faceData);

    private static native void nativeSetOrientation(long instance, int orientation);

    private static native void nativeSetBodyTexture(long instance, int textureId);

    private static native void nativeSetFilterScaleType(long instance, int scaleType);

    private static native void nativeSetDisplayRect(long instance, float left, float top, float right, float bottom);

    private static native int nativeRenderToTexture(long instance, int srcTexture, int srcFrameBuffer, int dstTexture, int dstFrameBuffer, int width, int height);
}
