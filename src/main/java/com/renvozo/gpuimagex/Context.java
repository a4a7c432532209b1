/*
 * Loads the native libraries once per process in a static initializer and exposes static native GL
 * helpers. loadLibraries looks up the current Application through the reflective
 * ActivityThread.currentApplication call. With an application context it loads through
 * LibraryLoader; otherwise it falls back to System.loadLibrary. Below KitKat the dependency
 * libraries are loaded one by one before GPUImageX. Other classes call ensureLoaded so the
 * initializer has run before their native methods are used.
 */
package com.renvozo.gpuimagex;

import android.app.Application;
import android.os.Build;

import com.renvozo.cplusplusbase.GLProgram;
import com.renvozo.cplusplusbase.Size;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;

import unnamed.LibraryLoader;

public class Context {
    static private void loadLibraries(String libName) {
        Class<?> activityThreadClass;
        Application application = null;
        try {
            // Any of the four caught reflection failures leaves application null, which selects
            // System.loadLibrary below.
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentApplication");

            if (null != method) {
                method.setAccessible(true);
                application = (Application) method.invoke(null);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        final String lib = libName;
        Runnable loader = new Runnable() {
            @Override
            public void run() {
                System.loadLibrary(lib);
            }
        };

        if (application == null || application.getApplicationContext() == null) {
            loader.run();
        } else {
            LibraryLoader.loadLibrary(application.getApplicationContext(), lib);
        }
    }

    static {
        // KITKAT is API 19; on older versions each dependency is loaded in this order before
        // GPUImageX.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadLibraries("fdk-aac");
            loadLibraries("avutil");
            loadLibraries("swscale");
            loadLibraries("swresample");
            loadLibraries("avcodec");
            loadLibraries("avformat");
            loadLibraries("avfilter");
            loadLibraries("yuv");
            loadLibraries("arcore_sdk_c");
            loadLibraries("c++_shared");
        }
        loadLibraries("GPUImageX");
    }

    public static void ensureLoaded() {
        // 静态初始化内部调用，方法本身不会执行任何代码。
    }

    static public FramebufferCache createFramebufferCache() {
        return new FramebufferCache(nativeSharedFramebufferCache());
    }

    public static void setActiveShaderProgram(GLProgram program) {
        // A null program is passed to native code as handle 0.
        nativeSetActiveShaderProgram((program == null) ? 0L : program.getNativeAddress());
    }

    public static native void useShareContext(EGLContext share, EGLConfig config);

    public static native void useProcessingContext();

    public static native void runBenchmark(boolean runBenchmark);

    public static native void setGLVersion(int version);

    private static native void nativeSetActiveShaderProgram(long handle);

    private static native long nativeSharedFramebufferCache();

    private static native int nativeMaximumTextureSizeForThisDevice();

    /**
     * takePhoto compares this result with the picture size to decide whether to scale the photo.
     */
    public static Size fitTextureSize(Size size) {
        return nativeSizeThatFitsWithinATextureForSize(size);
    }

    private static native Size nativeSizeThatFitsWithinATextureForSize(Size size);
}
