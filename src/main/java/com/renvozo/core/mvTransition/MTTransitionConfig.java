package com.renvozo.core.mvTransition;

import android.content.Context;

/**
 *  1) Android Studio 界面加载资源加载so
 *  2) 使用 init(Context context)
 */

public class MTTransitionConfig {
    /**
     * Stays null until init is called. While null, the library loader falls back to the plain
     * system loader.
     */
    protected static Context sContext = null;

    public static void init(Context context) {
        sContext = context;
    }
}
