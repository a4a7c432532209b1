/*
 * Registers GLShaderParam objects with the native layer by passing each one's native context. The
 * list overload calls the varargs overload, which calls the single-parameter overload for each
 * non-null entry, which calls the private native method. Unregistering uses the shader id instead
 * of the context.
 */
package com.renvozo.opengl;

import android.support.annotation.Keep;

import com.renvozo.debug.Logger;

import java.util.List;

@Keep
public final class Graphics {
    private static final String TAG = "Graphics";

    /**
     * 注册 ShaderParam
     *
     * @param glShaderParamList ShaderParam 集合
     * @return 最后一次注册是否成功
     */
    public static boolean registerShaderParam(final List<GLShaderParam> glShaderParamList) {
        // The list is copied into an array so it can reuse the varargs overload; a null list fails
        // here on size().
        final GLShaderParam[] glShaderParams = new GLShaderParam[glShaderParamList.size()];
        glShaderParamList.toArray(glShaderParams);
        return registerShaderParam(glShaderParams);
    }

    /**
     * 注册 ShaderParam
     *
     * @param glShaderParams 资源的 Param 属性
     * @return 最后一次注册是否成功
     */
    public static boolean registerShaderParam(final GLShaderParam... glShaderParams) {
        // The return reflects only the last non-null parameter. For example, [fails, succeeds]
        // returns true, and the first failure is only logged. An empty array, or one holding only
        // nulls, returns false. Null entries are skipped here, whereas the single-parameter
        // overload throws on null.
        boolean result = false;
        for (GLShaderParam glShaderParam : glShaderParams) {
            if (glShaderParam != null) {
                result = registerShaderParam(glShaderParam);

                if (!result) {
                    Logger.error(TAG, "registerShaderParam " + glShaderParam.getShaderId() + " fail!");
                }
            }
        }
        return result;
    }

    /**
     * 注册 ShaderParam
     *
     * @param glShaderParam 资源的 Param 属性
     * @return 是否注册成功
     */
    public static boolean registerShaderParam(final GLShaderParam glShaderParam) {
        // Rejects null before the context is read.
        if (glShaderParam == null) {
            throw new NullPointerException("parse param must not be null");
        }

        return registerShaderParam(glShaderParam.getNativeContext());
    }

    public static native long createBaseShaderFactory();

    /**
     * 注册 ShaderParam 的 native 对象
     */
    private static native boolean registerShaderParam(long nativeContext);

    public static native void unregisterShaderParam(final int shaderId);
}
