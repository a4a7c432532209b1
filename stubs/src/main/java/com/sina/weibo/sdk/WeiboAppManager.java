/*
 * Stand-in for the Weibo SDK's WeiboAppManager (the SDK is not served by a registry): looks the
 * Weibo app (com.sina.weibo) up in the package manager.
 */
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.WbAppInfo;

public class WeiboAppManager {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Context context;

    private WeiboAppManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static WeiboAppManager getInstance(Context context) {
        return new WeiboAppManager(context);
    }

    /**
     * Null when the Weibo app is not installed.
     */
    public WbAppInfo getInstallInfo() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(WEIBO_PACKAGE, 0);
            return new WbAppInfo(WEIBO_PACKAGE, info.enabled);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
