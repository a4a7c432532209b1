package com.renvozo.core.mvtexttemplate;

import android.content.Context;

/**
 *  1) Android Studio 界面加载资源加载so
 *  2) 使用 init(Context context)
 */

public class MTTextConfig {
    /**
     * Same role as MTTransitionConfig.sContext, but for this package's loader.
     */
    protected static Context sContext = null;

    public static void init(Context context) {
        sContext = context;
    }

}
