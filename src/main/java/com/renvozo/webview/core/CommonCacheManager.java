/*
 * Exposes the SDK's CacheManager through static methods. Each method forwards its call and returns
 * the result unchanged, and the class keeps no state of its own.
 */
package com.renvozo.webview.core;

import com.tencent.smtt.sdk.CacheManager;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public class CommonCacheManager {
    @Deprecated
    public static File getCacheFileBaseDir() {
        return CacheManager.getCacheFileBaseDir();
    }

    @Deprecated
    public static boolean cacheDisabled() {
        return CacheManager.cacheDisabled();
    }

    public static Object getCacheFile(String url, Map<String, String> postParams) {
        return CacheManager.getCacheFile(url, postParams);
    }

    public static InputStream getCacheFile(String url, boolean forcePull) {
        return CacheManager.getCacheFile(url, forcePull);
    }
}
