/*
 * Holds a native GID record behind a long handle. One constructor builds the record from an
 * AnalyticsConfig's context, app key, previous device info and two permission checks; the other
 * builds it from a Base64 string. The getters read the record through static native calls. A
 * handle of 0 means there is no record, and the getters then return an empty or zero value without
 * calling native code. finalize releases the record through nDispose.
 */
package com.renvozo.library.analytics.data.gid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import unnamed.AnalyticsConfig;
import unnamed.NativeLibraryLoader;
import unnamed.PermissionHelper;

public class GidInfo {
    private long handle;

    static {
        NativeLibraryLoader.load();
    }

    /**
     * Leaves handle at 0 when the config or its context is null. The two permission flags tell
     * native code whether it may read phone state and Wi-Fi state.
     */
    GidInfo(AnalyticsConfig deviceInfo, String previousDeviceInfo) {
        if (deviceInfo != null && deviceInfo.getContext() != null) {
            String appKey = deviceInfo.getAppKey();
            Context context = deviceInfo.getContext();
            boolean allowReadPhoneState = PermissionHelper.hasPermission(context, "android.permission.READ_PHONE_STATE");
            boolean allowReadWifi = PermissionHelper.hasPermission(context, "android.permission.ACCESS_WIFI_STATE");
            this.handle = nInitByContext(context, appKey, previousDeviceInfo, allowReadPhoneState, allowReadWifi);
        }
    }

    public GidInfo(String gidEntity) {
        // A null or empty string passes null to the native initializer. Otherwise the string is
        // decoded with Base64 flags 0, the same flags getBinaryBytes encodes with, so its output
        // can be fed back here.
        this.handle = nInitByEncodeBytes(!TextUtils.isEmpty(gidEntity) ? Base64.decode(gidEntity, 0) : null);
    }

    public String getId() {
        return this.handle == 0 ? "" : nGetId(this.handle);
    }

    public int getStatus() {
        return this.handle == 0 ? 0 : nGetStatus(this.handle);
    }

    public long getUpdateAt() {
        return this.handle == 0 ? 0L : nGetUpdateAt(this.handle);
    }

    public String getBinaryBytes() {
        if (this.handle == 0) {
            return "";
        }
        byte[] entity = nGetBinaryBytes(this.handle);
        // A null or empty native result becomes an empty string, the same value returned when
        // there is no handle.
        return (entity == null || entity.length == 0) ? "" : Base64.encodeToString(entity, 0);
    }

    /**
     * Package-private so GidNetWrapper can pass the raw handle to its own native calls.
     */
    long getHandle() {
        return this.handle;
    }

    @Override
    protected void finalize() throws Throwable {
        if (this.handle != 0) {
            this.handle = nDispose(this.handle);
        }
        super.finalize();
    }

    private static native int nDispose(long handle);

    private static native byte[] nGetBinaryBytes(long handle);

    private static native String nGetId(long handle);

    private static native int nGetStatus(long handle);

    private static native long nGetUpdateAt(long handle);

    private static native long nInitByContext(Context context, String appKey, String deviceInfo, boolean readPhoneState, boolean readWifiState);

    private static native long nInitByEncodeBytes(byte[] entity);
}
