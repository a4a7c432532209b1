/*
 * Holds face-beautification switches plus two integer settings for one native settings object. The
 * constructor creates the native object and keeps its handle in mNativeInstance. Every setter
 * first stores the value in its Java field and then passes the handle and value to the matching
 * static native method. Every getter reads only the Java field and never queries native code. The
 * native object is released through finalizer when the garbage collector finalizes this instance.
 */
package com.renvozo.makeup.render;

import android.util.Log;

public class MakeupSetting {

    /**
     * These are Java-side copies that start with the defaults shown. The constructor does not send
     * any of them to native code, so each value reaches the native object only through its setter.
     */
    private boolean bAutoContrast = true;

    private boolean bAdjustTune = true;

    /**
     * 清理暗斑美颜
     */
    private boolean bCleanFleck = true;

    /**
     * 保护眉毛中间
     */
    private boolean bProtectMidEyebrow = false;

    /**
     * 亮眼
     */
    private boolean bBrightEye = true;

    /**
     * 去黑眼圈
     */
    private boolean bDarkCircles = true;

    private boolean bCulateBeautify = true;

    private boolean bThinFace = true;

    private boolean bBigEye = true;

    private boolean bTune = true;

    private boolean bTeethWhiten = true;

    private int blocation = 0;

    /**
     * 透明值
     */
    private int nBeautyAlpha = -1;

    private boolean isHalfFace = false;

    private boolean isMakeupTest = false;

    private boolean isAddExtWhite = false;

    /**
     * Handle of the native object, assigned once in the constructor. It is the first argument of
     * every native call and must not be used after finalize has released it.
     */
    public final long mNativeInstance;

    public MakeupSetting() {
        mNativeInstance = nativeCreate();
    }

    /**
     * Returns the handle that the constructor stores in mNativeInstance.
     */
    private static native long nativeCreate();

    public boolean isbAutoContrast() {
        return bAutoContrast;
    }

    /**
     * All setters follow one order: update the Java field, then push the same value to the native
     * object. After the call, the getter returns exactly what was last sent.
     */
    public void setbAutoContrast(boolean bAutoContrast) {
        this.bAutoContrast = bAutoContrast;
        nativeAutoContrast(mNativeInstance, bAutoContrast);
    }

    public boolean isbAdjustTune() {
        return bAdjustTune;
    }

    public void setbAdjustTune(boolean bAdjustTune) {
        this.bAdjustTune = bAdjustTune;
        nativeAdjustTune(mNativeInstance, bAdjustTune);
    }

    public boolean isbCleanFleck() {
        return bCleanFleck;
    }

    public void setbCleanFleck(boolean bCleanFleck) {
        this.bCleanFleck = bCleanFleck;
        nativeCleanFleck(mNativeInstance, bCleanFleck);
    }

    public boolean isbProtectMidEyebrow() {
        return bProtectMidEyebrow;
    }

    public void setbProtectMidEyebrow(boolean bProtectMidEyebrow) {
        this.bProtectMidEyebrow = bProtectMidEyebrow;
        nativeProtectMidEyebrow(mNativeInstance, bProtectMidEyebrow);
    }

    public boolean isbBrightEye() {
        return bBrightEye;
    }

    public void setbBrightEye(boolean bBrightEye) {
        this.bBrightEye = bBrightEye;
        nativeBrightEye(mNativeInstance, bBrightEye);
    }

    public boolean isbDarkCircles() {
        return bDarkCircles;
    }

    public void setbDarkCircles(boolean bDarkCircles) {
        this.bDarkCircles = bDarkCircles;
        nativeDarkCircles(mNativeInstance, bDarkCircles);
    }

    public boolean isbCulateBeautify() {
        return bCulateBeautify;
    }

    public void setbCulateBeautify(boolean bCulateBeautify) {
        this.bCulateBeautify = bCulateBeautify;
        nativeCulateBeautify(mNativeInstance, bCulateBeautify);
    }

    public boolean isbThinFace() {
        return bThinFace;
    }

    public void setbThinFace(boolean bThinFace) {
        this.bThinFace = bThinFace;
        nativeThinFace(mNativeInstance, bThinFace);
    }

    public boolean isbBigEye() {
        return bBigEye;
    }

    public void setbBigEye(boolean bBigEye) {
        this.bBigEye = bBigEye;
        nativeBigEye(mNativeInstance, bBigEye);
    }

    public boolean isbTune() {
        return bTune;
    }

    public void setbTune(boolean bTune) {
        this.bTune = bTune;
        nativeTune(mNativeInstance, bTune);
    }

    public boolean isbTeethWhiten() {
        return bTeethWhiten;
    }

    public void setbTeethWhiten(boolean bTune) {
        this.bTeethWhiten = bTune;
        nativeTeethWhiten(mNativeInstance, bTune);
    }

    public int getBlocation() {
        return blocation;
    }

    /**
     * Any int is accepted and forwarded to nativeSetLocation; 0 is the starting value.
     */
    public void setBlocation(int blocation) {
        this.blocation = blocation;
        nativeSetLocation(mNativeInstance, blocation);
    }

    public int getnBeautyAlpha() {
        return nBeautyAlpha;
    }

    public void setnBeautyAlpha(int nBeautyAlpha) {
        this.nBeautyAlpha = nBeautyAlpha;
        nativeSetBeautyAlpha(mNativeInstance, nBeautyAlpha);
    }

    public boolean isHalfFace() {
        return isHalfFace;
    }

    public void setHalfFace(boolean isHalfFace) {
        this.isHalfFace = isHalfFace;
        nativeIsHalfFace(mNativeInstance, isHalfFace);
    }

    public boolean isMakeupTest() {
        return isMakeupTest;
    }

    public void setMakeupTest(boolean isMakeupTest) {
        this.isMakeupTest = isMakeupTest;
        nativeIsMakeupTest(mNativeInstance, isMakeupTest);
    }

    public boolean isAddExtWhite() {
        return isAddExtWhite;
    }

    public void setAddExtWhite(boolean isAddExtWhite) {
        this.isAddExtWhite = isAddExtWhite;
        nativeIsAddExtWhite(mNativeInstance, isAddExtWhite);
    }

    @Override
    protected void finalize() throws Throwable {
        // Logs the handle and releases the native object. super.finalize sits in the finally
        // block, so the superclass step still runs if the native release throws.
        try {
            Log.e("lier", "java finalize render obj address=" + mNativeInstance);
            finalizer(mNativeInstance);
        } finally {
            super.finalize();
        }
    }

    /**
     * Each native method takes the handle from mNativeInstance as its first argument and the new
     * value as its second.
     */
    private static native void nativeAutoContrast(long handle, boolean bAutoContrast);

    private static native void nativeAdjustTune(long handle, boolean bAdjustTune);

    private static native void nativeBigEye(long handle, boolean bBigEye);

    private static native void nativeThinFace(long handle, boolean bThinFace);

    private static native void nativeCulateBeautify(long handle, boolean bCulateBeautify);

    private static native void nativeDarkCircles(long handle, boolean bDarkCircles);

    private static native void nativeBrightEye(long handle, boolean bBrightEye);

    private static native void nativeProtectMidEyebrow(long handle, boolean bProtectMidEyeBrow);

    private static native void nativeCleanFleck(long handle, boolean bCleanFleck);

    private static native void nativeTeethWhiten(long handle, boolean bTeethWhite);

    private static native void nativeTune(long handle, boolean bTune);

    private static native void nativeSetLocation(long handle, int blocation);

    private static native void nativeSetBeautyAlpha(long handle, int beautyAlpha);

    private static native void nativeIsHalfFace(long handle, boolean isHalfFace);

    private static native void nativeIsMakeupTest(long handle, boolean isMakeupTest);

    private static native void nativeIsAddExtWhite(long handle, boolean isAddExtWhite);

    /**
     * Releases the native object for the handle; it is called from finalize.
     */
    private static native void finalizer(long handle);
}
