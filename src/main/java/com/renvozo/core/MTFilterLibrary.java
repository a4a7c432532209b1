package com.renvozo.core;

import android.content.Context;
import android.content.res.AssetManager;

import unnamed.LibraryLoader;

/**
 * Loads the GL filter engine and hands it the app's assets, where the filter configs live.
 */
public class MTFilterLibrary {
    /**
     * Set only after both libraries have loaded, so a load that threw is tried again on the next
     * call.
     */
    private static boolean loaded;

    static synchronized void load() {
        if (!loaded) {
            // Uses the application's context, because load() takes none and runs from static
            // initialisers.
            LibraryLoader.loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            LibraryLoader.loadLibrary(MteApplication.getInstance().getContext(), "mtfilter");
            loaded = true;
        }
    }

    public static boolean ndkInit(Context context) {
        load();
        // The libraries load even for a null context; nativeInit is then skipped and false is
        // returned.
        return context != null && nativeInit(context, context.getAssets());
    }

    private static native boolean nativeInit(Context context, AssetManager assetManager);
}
