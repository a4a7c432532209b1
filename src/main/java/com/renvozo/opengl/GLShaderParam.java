/*
 * Java handle for a native shader parameter object. Loading the class loads the native library and
 * runs native_init; each constructor call then runs native_setup, which fills mNativeContext.
 * Graphics passes that context on to registration. Getters and setters for id, type, percent and
 * input sources go straight to native code, and finalize releases the native side.
 */
package com.renvozo.opengl;

import android.support.annotation.Keep;

import java.security.InvalidParameterException;

import unnamed.LibraryLoader;

public final class GLShaderParam {

    static {
        // The library must be loaded before native_init is called, or the native method cannot be
        // linked.
        LibraryLoader.load();
        native_init();
    }

    /**
     * 供 JNI 层使用
     */
    @Keep
    private long mNativeContext;

    public GLShaderParam(final int shaderId, final int shaderType) {
        // Only negative ids are rejected, and zero is accepted. The check runs before
        // native_setup, so a rejected id creates no native object.
        if (shaderId < 0) {
            throw new InvalidParameterException("Shader ID is invalid !");
        }

        native_setup(shaderId, shaderType);
    }

    /**
     * Package-private so that Graphics can hand the context to its native registration call.
     */
    final long getNativeContext() {
        return mNativeContext;
    }

    /**
     * 返回 Shader ID
     */
    public native int getShaderId();

    /**
     * 返回 Shader 类型
     */
    public native int getShaderType();

    /**
     * 获取进度值
     */
    public native float getPercent();

    /**
     * 设置进度值
     */
    public native void setPercent(final float percent);

    /**
     * 设置素材在输入资源中的序号
     */
    public native void setInputSourceAtIndex(final String inputSourceIndex,
                                             final int elementIndex,
                                             final boolean usePercent);

    public native void setInputSourceAtIndex(
            final byte[] in_yData, final byte[] in_uData, final byte[] in_vData,
            final int yStride, final int uvStride,
            final int elementIndex);

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        native_finalize();
    }

    private static native void native_init();

    private native void native_setup(final int shaderId, final int shaderType);

    private native void native_finalize();
}
