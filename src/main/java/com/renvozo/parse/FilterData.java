/*
 * Java wrapper around a native filter settings object whose address is held in nativeInstance. The
 * no-arg constructor creates a new native object; the long constructor wraps an existing address,
 * as FilterDataHelper does, and copies its current values. Each getter re-reads its value from
 * native code and refreshes its field, and each setter writes both, so the fields are only caches
 * of the native state. finalize passes nativeInstance to nFinalizer whichever constructor was
 * used.
 */
package com.renvozo.parse;

import android.support.annotation.Keep;

@Keep
public class FilterData {

    /**
     * Public and mutable; every native call uses whatever address this holds at the moment of the
     * call.
     */
    public long nativeInstance;

    private float filterAlpha;
    private float darkAlpha;
    private float skinAlpha;
    private float whiteAlpha;
    private float blurAlongAlpha;
    private boolean needFaceData;
    private boolean needBodyMask;
    /**
     * Not loaded by either constructor; it is only filled by getDarkStyle or setDarkStyle.
     */
    private String darkStyle;

    public FilterData() {
        nativeInstance = nCreate();
    }

    /**
     * Reads seven values from the native object up front, leaving darkStyle null.
     */
    public FilterData(long nativeInstance) {
        this.nativeInstance = nativeInstance;
        this.filterAlpha = nGetFilterAlpha(nativeInstance);
        this.darkAlpha = nGetDarkAlpha(nativeInstance);
        this.skinAlpha = nGetSkinAlpha(nativeInstance);
        this.whiteAlpha = nGetWhiteAlpha(nativeInstance);
        this.blurAlongAlpha = nGetBlurAlongAlpha(nativeInstance);
        this.needFaceData = isNeedFaceData(nativeInstance);
        this.needBodyMask = isNeedBodyMask(nativeInstance);
    }

    //获取滤镜透明度
    public float getFilterAlpha() {
        this.filterAlpha = nGetFilterAlpha(nativeInstance);
        return this.filterAlpha;
    }

    //设置滤镜透明度
    public void setFilterAlpha(float alpha) {
        nSetFilterAlpha(nativeInstance, alpha);
        this.filterAlpha = alpha;
    }

    //获取暗角
    public float getDarkAlpha() {
        this.darkAlpha = nGetDarkAlpha(nativeInstance);
        return this.darkAlpha;
    }

    //设置暗角
    public void setDarkAlpha(float alpha) {
        nSetDarkAlpha(nativeInstance, alpha);
        this.darkAlpha = alpha;
    }

    //获取景深
    public float getBlurAlongAlpha() {
        this.blurAlongAlpha = nGetBlurAlongAlpha(nativeInstance);
        return this.blurAlongAlpha;
    }

    //设置景深
    public void setBlurAlongAlpha(float alpha) {
        nSetBlurAlongAlpha(nativeInstance, alpha);
        this.blurAlongAlpha = alpha;
    }

    //获取美肤
    public float getSkinAlpha() {
        this.skinAlpha = nGetSkinAlpha(nativeInstance);
        return this.skinAlpha;
    }

    //设置美肤
    public void setSkinAlpha(float alpha) {
        // The field is cached before the native call here and in setWhiteAlpha, but after it in
        // the other setters. If the native call throws, this cache already holds the new value.
        this.skinAlpha = alpha;
        nSetSkinAlpha(nativeInstance, alpha);
    }

    //获取美白
    public float getWhiteAlpha() {
        this.whiteAlpha = nGetWhiteAlpha(nativeInstance);
        return whiteAlpha;
    }

    //设置美白
    public void setWhiteAlpha(float alpha) {
        this.whiteAlpha = alpha;
        nSetWhiteAlpha(nativeInstance, alpha);
    }

    /**
     * 修改各种 uniform 值
     *
     * @param type  类型
     * @param name  uniform 名称
     * @param value 值
     */
    public void changeUniformValue(int type, String name, float value) {
        // No Java cache and no getter exist for uniform values; the change lives only in the
        // native object.
        nChangeUniformValue(nativeInstance, type, name, value);
    }

    /**
     * 修改各个输入纹理的值
     *
     * @param textureName 纹理名称
     * @param value       值
     */
    public void changeTextureValue(String textureName, String value) {
        nChangeInputTextureValue(nativeInstance, textureName, value);
    }

    /**
     * 获取暗角样式
     */
    public String getDarkStyle() {
        this.darkStyle = nGetDarkStyle(nativeInstance);
        return this.darkStyle;
    }

    /**
     * 设置暗角样式
     *
     * @param path 样式，为 null 时传入空字符串
     */
    public void setDarkStyle(String path) {
        // The field keeps the caller's null while native code receives an empty string. A later
        // getDarkStyle overwrites the field with whatever native code reports.
        this.darkStyle = path;
        if (path == null) {
            nSetDarkStyle(nativeInstance, "");
        } else {
            nSetDarkStyle(nativeInstance, path);
        }
    }

    /**
     * This public overload shares its name with the private native method and is told apart by the
     * long parameter.
     */
    public boolean isNeedFaceData() {
        this.needFaceData = isNeedFaceData(nativeInstance);
        return this.needFaceData;
    }

    public boolean isNeedBodyMask() {
        this.needBodyMask = isNeedBodyMask(nativeInstance);
        return this.needBodyMask;
    }

    @Override
    protected void finalize() throws Throwable {
        // The finally block makes super.finalize run even if nFinalizer throws.
        try {
            nFinalizer(nativeInstance);
        } finally {
            super.finalize();
        }
    }

    private native long nCreate();

    private native void nFinalizer(long nativeInstance);

    //设置滤镜透明度
    private native void nSetFilterAlpha(long nativeInstance, float alpha);

    //获取滤镜透明度
    private native float nGetFilterAlpha(long nativeInstance);

    //设置暗角
    private native void nSetDarkAlpha(long nativeInstance, float alpha);

    //获取暗角
    private native float nGetDarkAlpha(long nativeInstance);

    //设置景深
    private native void nSetBlurAlongAlpha(long nativeInstance, float alpha);

    //获取景深
    private native float nGetBlurAlongAlpha(long nativeInstance);

    //设置美肤
    private native void nSetSkinAlpha(long nativeInstance, float alpha);

    //获取美肤
    private native float nGetSkinAlpha(long nativeInstance);

    //设置美白
    private native void nSetWhiteAlpha(long nativeInstance, float alpha);

    //获取美白
    private native float nGetWhiteAlpha(long nativeInstance);

    //修改各种 uniform 值
    private native void nChangeUniformValue(long nativeInstance, int type, String name, float value);

    //修改各个输入纹理的值
    private native void nChangeInputTextureValue(long nativeInstance, String textureName, String value);

    //获取暗角样式
    private native String nGetDarkStyle(long nativeInstance);

    //设置暗角样式
    private native void nSetDarkStyle(long nativeInstance, String path);

    private native boolean isNeedFaceData(long nativeInstance);

    private native boolean isNeedBodyMask(long nativeInstance);
}
