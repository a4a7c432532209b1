/*
 * Wraps one native makeup color object in the same way MakeupData wraps its effect. Getters
 * re-read the native value into a Java cache, setters write both the cache and the native side,
 * and clearData or finalize frees the handle once, guarded by nativeReleased. colorID lives only
 * in Java. The handle field is public because MakeupData.setMakeupColor passes it to native code.
 */
package com.renvozo.makeup.parse;

public class MakeupEffectColor {
    private long colorID = 0;
    private float alpha = 100;
    private float opacity = 100;
    private float[] RGB = new float[] {
            255, 255, 255
    };

    private float[] RGBA = new float[] {
            255, 255, 255, 255
    };

    //本地分配内存
    private boolean nativeReleased = false;
    public final long nativeInstance;

    public MakeupEffectColor() {
        nativeInstance = nCreate();
    }

    /**
     * Seeds only alpha and RGB from the native object; opacity and RGBA keep their defaults until
     * their getters are called.
     */
    public MakeupEffectColor(long mJniPointer) {
        nativeInstance = mJniPointer;
        alpha = nGetMakeupColorAlpha(nativeInstance);
        RGB = nGetMakeupColorRGB(nativeInstance);
    }

    private static native long nCreate();

    private static native float nGetMakeupColorAlpha(long mJniPointer);

    private static native void nSetMakeupColorAlpha(long mJniPointer, float alpha);

    private static native float nGetMakeupColorOpacity(long mJniPointer);

    private static native void nSetMakeupColorOpacity(long mJniPointer, float opacity);

    private static native float[] nGetMakeupColorRGB(long mJniPointer);

    private static native void nSetMakeupColorRGB(long mJniPointer, float[] rgb);

    private static native float[] nGetMakeupColorRGBA(long mJniPointer);

    private static native void nSetMakeupColorRGBA(long mJniPointer, float[] rgba);

    private static native void nFinalizer(long mJniPointer);

    public long getColorID() {
        return colorID;
    }

    public void setColorID(long colorID) {
        this.colorID = colorID;
    }

    public float getAlpha() {
        alpha = nGetMakeupColorAlpha(nativeInstance);
        return alpha;
    }

    /**
     * @param alpha[0.0f-1.0f]
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        nSetMakeupColorAlpha(nativeInstance, alpha);
    }

    public float[] getRGB() {
        RGB = nGetMakeupColorRGB(nativeInstance);
        return RGB;
    }

    /**
     * @param RGB[r, g, b][0-255]
     */
    public void setRGB(float[] RGB) {
        // The caller's array reference becomes the cache, so later edits to it show here until the
        // next getRGB call; setRGBA does the same.
        nSetMakeupColorRGB(nativeInstance, RGB);
        this.RGB = RGB;
    }

    public float[] getRGBA() {
        RGBA = nGetMakeupColorRGBA(nativeInstance);
        return RGBA;
    }

    /**
     * @param RGBA[r, g, b, a][0-255]
     */
    public void setRGBA(float[] RGBA) {
        nSetMakeupColorRGBA(nativeInstance, RGBA);
        this.RGBA = RGBA;
    }

    public float getOpacity() {
        opacity = nGetMakeupColorOpacity(nativeInstance);
        return opacity;
    }

    /**
     * @param opacity[-1.0f-1.0f] (-1代表去掉第一层口红)
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
        nSetMakeupColorOpacity(nativeInstance, opacity);
    }

    /**
     * A second call returns at once, so the later finalize then skips nFinalizer.
     */
    public void clearData() {
        if (nativeReleased) {
            return;
        }
        nFinalizer(nativeInstance);
        nativeReleased = true;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (!nativeReleased) {
                clearData();
            }
        } finally {
            super.finalize();
        }
    }
}
