package com.renvozo.makeup;

import com.renvozo.core.MteApplication;

import unnamed.LibraryLoader;

/**
 * Base of the makeup engine's Java classes: the static block loads its native libraries the
 * first time any subclass is used.
 */
public class MteMakeup3XNativeBaseClass {
    static {
        // Runs once, on the first use of any subclass; MteApplication must already hold a context
        // by then.
        loadMakeup3XLibrary();
    }

    public static void loadMakeup3XLibrary() {
        // mttypes is loaded before Makeup3X; keep this order.
        LibraryLoader.loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
        LibraryLoader.loadLibrary(MteApplication.getInstance().getContext(), "Makeup3X");
    }
}
