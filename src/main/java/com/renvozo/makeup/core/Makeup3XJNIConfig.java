/*
 * Singleton front to the makeup engine's native setup. Extending MteMakeup3XNativeBaseClass means
 * its static block loads the native libraries before any native method here can run. ndkInit hands
 * the engine its start-up context, assets and material folder, and setMaterialDir changes the
 * folder afterwards.
 */
package com.renvozo.makeup.core;

import android.content.Context;
import android.content.res.AssetManager;

import com.renvozo.makeup.MteMakeup3XNativeBaseClass;

/**
 * Start-up settings of the makeup engine: the app's assets and the folder of AR materials.
 */
public class Makeup3XJNIConfig extends MteMakeup3XNativeBaseClass {
    /**
     * Created eagerly when the class initialises, after the superclass has already loaded the
     * libraries.
     */
    private static final Makeup3XJNIConfig INSTANCE = new Makeup3XJNIConfig();

    public static Makeup3XJNIConfig instance() {
        return INSTANCE;
    }

    public boolean ndkInit(Context context, String materialDir) {
        // A null context returns false without calling native code. Otherwise the application
        // context is passed instead of the given one, together with that context's AssetManager.
        return context != null && nativeInit(context.getApplicationContext(), context.getAssets(), materialDir);
    }

    public void setMaterialDir(String materialDir) {
        nativeSetMaterialDir(materialDir);
    }

    private static native boolean nativeInit(Context context, AssetManager assetManager, String materialDir);

    private static native void nativeSetMaterialDir(String materialDir);
}
