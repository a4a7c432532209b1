/*
 * Static device facts for reports. Permission, channel and connectivity checks are handed to
 * PermissionHelper, StringUtil and DeviceInfo2.NetworkUtil, while the kernel version, ROM display
 * name and Bluetooth address are read directly from the system.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * Device facts for the analytics reports.
 */
public final class DeviceUtil {

    public static boolean hasPermission(Context context, String permission) {
        return PermissionHelper.hasPermission(context, permission);
    }

    /**
     * The channel the analytics SDK was set up with.
     */
    public static String getChannelId(Context context) {
        return StringUtil.getChannel(null);
    }

    public static String getKernelVersion() {
        // On Android the JVM property os.version holds the Linux kernel version string, or null if
        // the property is unset.
        return System.getProperty("os.version");
    }

    public static boolean isOnline(Context context) {
        return DeviceInfo2.NetworkUtil.isNetworkConnected(context);
    }

    public static String getRomName() {
        return Build.DISPLAY;
    }

    /**
     * defaultValue without the BLUETOOTH permission, without an adapter or an address.
     */
    @SuppressLint("MissingPermission")
    public static String getBluetoothMac(Context context, String defaultValue) {
        if (!hasPermission(context, Manifest.permission.BLUETOOTH)) {
            return defaultValue;
        }
        // getDefaultAdapter returns null on a device without Bluetooth, so null is checked before
        // reading the address.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String address = adapter != null ? adapter.getAddress() : null;
        return TextUtils.isEmpty(address) ? defaultValue : address;
    }
}
