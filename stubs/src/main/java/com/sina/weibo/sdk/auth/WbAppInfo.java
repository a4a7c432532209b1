/*
 * Stand-in for the Weibo SDK's WbAppInfo (the SDK is not served by a registry): the Weibo app
 * found on the device.
 */
package com.sina.weibo.sdk.auth;

public class WbAppInfo {
    private final String packageName;
    private final boolean enabled;

    public WbAppInfo(String packageName, boolean enabled) {
        this.packageName = packageName;
        this.enabled = enabled;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isInstalled() {
        return enabled;
    }
}
