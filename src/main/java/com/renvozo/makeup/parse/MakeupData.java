/*
 * Wraps one native makeup-effect object, reached through the handle in nativeInstance, behind Java
 * getters and setters. Most getters re-read the native value and refresh a Java cache field before
 * returning it. Most setters write both the cache and the native side, so the native object stays
 * the source of truth. mPosition and makeupID are the exceptions: their getters return only the
 * Java field. The native object is freed at most once, by clearData or else by finalize, and both
 * paths check the nativeReleased flag.
 */
package com.renvozo.makeup.parse;

import com.renvozo.makeup.MteMakeup3XNativeBaseClass;

public class MakeupData extends MteMakeup3XNativeBaseClass {

    public static final int ACTION_UNKNOWN = -1;
    public static final int ACTION_NONE = 0;
    public static final int ACTION_OPEN_MOUTH = 1;
    public static final int ACTION_BLINK_EYE = 2;
    public static final int ACTION_SHAKE_HEAD = 3;

    //磨皮等级，0-100
    private int beautyAlpha = 100;

    //妆容透明度，0-100
    private int makeupAlpha = 100;

    //妆容不透明度，0-100
    private float makeupOpcity = 100;

    //部件位置
    private int mPosition = 1;

    //子Item ID
    private long makeupID = 0;

    //亮度
    private float brightness = 100;

    //口红等光透明度
    private float lightAlpha = 100;

    //口红等高光
    private float glossAlpha = 100;

    /**
     * Cache for the native light color; these zeros last only until the pointer constructor or
     * getLightRGBA reads the native array.
     */
    private float[] lightRGBA = new float[]{0, 0, 0, 0};

    //本地分配内存
    private final long nativeInstance;
    /**
     * Keeps nFinalizer from receiving the handle more than once, whether clearData is called by
     * hand, by finalize, or by both.
     */
    private boolean nativeReleased = false;

    /**
     * Allocates a fresh native object; the Java caches keep their declared defaults, not the
     * native values, until a getter is called.
     */
    public MakeupData() {
        nativeInstance = nCreate();
    }

    /**
     * Takes over an existing native handle, such as one from the MakeupDataHelper parsers, and
     * seeds the caches from it. This instance later passes the handle to nFinalizer, so two
     * wrappers around one handle would each free it. mPosition and makeupID are not read here, so
     * callers set them afterwards.
     */
    public MakeupData(long JNI_Pointer) {
        nativeInstance = JNI_Pointer;
        // The native degree is a float and is truncated to int here, e.g. 72.9 becomes 72.
        beautyAlpha = (int) nGetBeautyDegree(nativeInstance);
        brightness = nGetBrightness(nativeInstance);
        glossAlpha = nGetGlossAlpha(nativeInstance);
        lightAlpha = nGetLightAlpha(nativeInstance);
        makeupOpcity = nGetMakeupOpcity(nativeInstance);
        makeupAlpha = (int) nGetMakeupAlpha(nativeInstance);
        lightRGBA = nGetLightRGBA(nativeInstance);
    }

    /**
     * Frees the native object only if clearData has not already done so; super.finalize still runs
     * in the finally block if clearData throws.
     */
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

    public long nativeInstance() {
        return nativeInstance;
    }

    /**
     * A second call returns at once, so calling this by hand makes the later finalize skip
     * nFinalizer.
     */
    public void clearData() {
        if (nativeReleased) {
            return;
        }
        nFinalizer(nativeInstance);
        nativeReleased = true;
    }

    public int getBeautyAlpha() {
        beautyAlpha = (int) nGetBeautyDegree(nativeInstance);
        return beautyAlpha;
    }

    /**
     * @param beautyAlpha[0-100]
     */
    public void setBeautyAlpha(int beautyAlpha) {
        this.beautyAlpha = beautyAlpha;
        nSetBeautyDegree(nativeInstance, beautyAlpha);
    }

    public int getMakeupAlpha() {
        makeupAlpha = (int) nGetMakeupAlpha(nativeInstance);
        return makeupAlpha;
    }

    /**
     * @param makeupAlpha[0-100]
     */
    public void setMakeupAlpha(int makeupAlpha) {
        this.makeupAlpha = makeupAlpha;
        nSetMakeupAlpha(nativeInstance, makeupAlpha);
    }

    /**
     * Only the color's native handle is sent, so a colorID set on the Java wrapper does not reach
     * native code.
     */
    public void setMakeupColor(MakeupEffectColor makeupColor) {
        nSetMakeupColor(nativeInstance, makeupColor.nativeInstance);
    }

    /**
     * Each call builds a new wrapper around the handle returned by native code; that wrapper's
     * clearData or finalize passes the handle to MakeupEffectColor's own nFinalizer.
     */
    public MakeupEffectColor getMakeupColor() {
        return new MakeupEffectColor(nGetMakeupColor(nativeInstance));
    }

    public float getMakeupOpcity() {
        makeupOpcity = nGetMakeupOpcity(nativeInstance);
        return makeupOpcity;
    }

    /**
     * @param makeupOpcity[0-100]
     */
    public void setMakeupOpcity(float makeupOpcity) {
        // The cache keeps the float but native code receives it truncated to int, e.g. 55.7 is
        // cached while 55 is sent; the next getMakeupOpcity call replaces the cache with the
        // native value.
        this.makeupOpcity = makeupOpcity;
        nSetMakeupOpcity(nativeInstance, (int) makeupOpcity);
    }

    public float getBrightness() {
        brightness = nGetBrightness(nativeInstance);
        return brightness;
    }

    /**
     * @param brightness[0-100]，50为画面亮度
     */
    public void setBrightness(float brightness) {
        nSetBrightness(nativeInstance, brightness);
        this.brightness = brightness;
    }

    public boolean getMaterialExits() {
        return nGetMakeupMaterialExits(nativeInstance);
    }

    /**
     * Returns the Java field only, which holds the default 1 until setMPosition is called, even on
     * an instance built from a native handle.
     */
    public int getMPosition() {
        return mPosition;
    }

    public void setMPosition(int mPosition) {
        nSetMakeUpPartPosition(nativeInstance, mPosition);
        this.mPosition = mPosition;
    }

    /**
     * makeupID exists only on the Java side and is never sent to native code.
     */
    public long getMakeupID() {
        return makeupID;
    }

    public void setMakeupID(long makeupID) {
        this.makeupID = makeupID;
    }

    /**
     * Returns the native action code directly, with no cache.
     */
    public int getAction() {
        return nGetMakeupAction(nativeInstance);
    }

    public int getSound() {
        return nGetMakeupSound(nativeInstance);
    }

    public float getLightAlpha() {
        lightAlpha = nGetLightAlpha(nativeInstance);
        return lightAlpha;
    }

    /**
     * @param lightAlpha[0.0-1.0]，口红等效果的透明度
     */
    public void setLightAlpha(float lightAlpha) {
        nSetLightAlpha(nativeInstance, lightAlpha);
        this.lightAlpha = lightAlpha;
    }

    public float getGlossAlpha() {
        glossAlpha = nGetGlossAlpha(nativeInstance);
        return glossAlpha;
    }

    /**
     * @param glossAlpha[0.0-1.0]，口红高光透明度
     */
    public void setGlossAlpha(float glossAlpha) {
        nSetGlossAlpha(nativeInstance, glossAlpha);
        this.glossAlpha = glossAlpha;
    }

    public float[] getLightRGBA() {
        lightRGBA = nGetLightRGBA(nativeInstance);
        return lightRGBA;
    }

    /**
     * @param lightRGBA[r, g, b, a][0-255].去口红粉底(若是口红材料，传入覆盖最后一层唇彩原有颜色lightRGBA)
     */
    public void setLightRGBA(float[] lightRGBA) {
        // The caller's array reference itself becomes the cache, so the caller's later edits to
        // that array show in this field until the next getLightRGBA call.
        nSetLightRGBA(nativeInstance, lightRGBA);
        this.lightRGBA = lightRGBA;
    }

    public boolean isHaveFaceLift() {
        return nIsHaveFaceLift(nativeInstance);
    }

    public boolean isHave3DFitFaceEffectType() {
        return nIsHave3DFitFaceEffectType(nativeInstance);
    }

    /**
     * Returns the watermark that native code builds; MakeupDataHelper.parserWatermarkData reads
     * watermarks this way.
     */
    public MakeupWatermark getMakeupWatermark() {
        return nGetMakeupWatermarkData(nativeInstance);
    }

    public int getFaceIDTypesCount() {
        return nGetFaceIDTypesCount(nativeInstance);
    }

    /**
     * Eye-shadow colors have no Java cache; both accessors go straight to native code with the
     * given index.
     */
    public void setEyeShadowColor(int index, float[] color) {
        nSetEyeShadowColor(nativeInstance, index, color);
    }

    public float[] getEyeShadowColor(int index) {
        return nGetEyeShadowColor(nativeInstance, index);
    }

    private static native long nCreate();

    private static native float nGetBeautyDegree(long JNI_Pointer);

    private static native void nSetBeautyDegree(long JNI_Pointer, int beautyAlpha);

    private static native float nGetMakeupAlpha(long JNI_Pointer);

    private static native void nSetMakeupAlpha(long JNI_Pointer, int makeupAlpha);

    private static native float nGetMakeupOpcity(long JNI_Pointer);

    private static native void nSetMakeupOpcity(long JNI_Pointer, int makeupOpcity);

    private static native float nGetBrightness(long JNI_Pointer);

    private static native void nSetBrightness(long JNI_Pointer, float brightness);

    private static native boolean nGetMakeupMaterialExits(long JNI_Pointer);

    private static native void nSetMakeUpPartPosition(long JNI_Pointer, int mPosition);

    private static native float nGetLightAlpha(long JNI_Pointer);

    private static native void nSetLightAlpha(long JNI_Pointer, float lightAlpha);

    private static native int nGetMakeupAction(long JNI_Pointer);

    private static native int nGetMakeupSound(long JNI_Pointer);

    private static native float[] nGetLightRGBA(long JNI_Pointer);

    private static native void nSetLightRGBA(long JNI_Pointer, float[] lightRGBA);

    private static native float nGetGlossAlpha(long JNI_Pointer);

    private static native void nSetGlossAlpha(long JNI_Pointer, float glossAlpha);

    private static native long nGetMakeupColor(long JNI_Pointer);

    private static native void nSetMakeupColor(long JNI_Pointer, long MakeupEffectColor);

    private static native boolean nIsHaveFaceLift(long JNI_Pointer);

    private static native boolean nIsHave3DFitFaceEffectType(long JNI_Pointer);

    private static native MakeupWatermark nGetMakeupWatermarkData(long JNI_Pointer);

    private static native void nFinalizer(long JNI_Pointer);

    private static native int nGetFaceIDTypesCount(long JNI_Pointer);

    private static native void nSetEyeShadowColor(long JNI_Pointer, int index, float[] color);

    private static native float[] nGetEyeShadowColor(long JNI_Pointer, int index);
}
