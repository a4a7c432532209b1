/*
 * Collects device facts as short strings, grouped into nested static helpers for battery, CPU,
 * identifiers, display, memory and storage, and network. Many methods first call
 * PermissionHelper.hasPermission and return a fallback when it reports false, then query a system
 * service, a sticky broadcast, or a file under /proc or /sys. Most failures are absorbed rather
 * than thrown: caught exceptions become the same fallback, either a fixed Chinese label or a
 * caller-supplied defaultUnknown. The only static mutable state is the cached battery Intent and
 * its timestamp in BatteryInfo, which all five battery getters read through one refresh routine.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * 设备信息获取工具类
 * <p>提供电池、网络、内存、CPU、显示、设备标识等系统信息的获取方法
 */
public interface DeviceInfo2 {

    /**
     * 电池信息获取工具
     * <p>获取电量、状态、健康度、电压、温度等电池相关信息
     */
    final class BatteryInfo {
        /**
         * Last ACTION_BATTERY_CHANGED intent obtained, shared by every battery getter and reused
         * until it is null or more than 10 seconds old.
         */
        private static Intent batteryIntent;
        /**
         * Wall-clock milliseconds of the last refresh attempt; it is set even when the refresh
         * yields null, and the null check on batteryIntent still forces a retry on the next call.
         */
        private static long lastIntentTime;

        /**
         * Returns the cached battery intent, refreshing it when absent or stale. Because
         * ACTION_BATTERY_CHANGED is sticky, registerReceiver returns the current battery intent at
         * once, so the receiver is unregistered right away and only makes the registration valid.
         * Example: calls at 0 s and 4 s share one intent, and a call at 11 s fetches a new one. If
         * the clock moves backwards the difference is negative, so the old intent is kept.
         */
        private static Intent getBatteryIntent(Context context) {
            if (batteryIntent == null || System.currentTimeMillis() - lastIntentTime > 10000) {
                lastIntentTime = System.currentTimeMillis();
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        batteryIntent = intent;
                    }
                };
                // Assigning the return value means the cache holds the sticky intent even if
                // onReceive never runs; a null return, meaning no sticky broadcast exists yet,
                // leaves the cache null.
                batteryIntent = context.registerReceiver(receiver, filter);
                context.unregisterReceiver(receiver);
                Logger3.debugFormat("BatteryUtil", "getNowIntent:%s", batteryIntent);
            }

            // Callers get the shared cached instance, so one Intent can serve several getters
            // within the same window.
            return batteryIntent;
        }

        public static String getBatteryStatus(Context context) {
            Intent batteryIntent = getBatteryIntent(context);
            // Null means no battery broadcast was available; each getter maps that case to its own
            // fallback label.
            if (batteryIntent == null) {
                return "未知状态";
            }

            // A missing status extra defaults to BATTERY_STATUS_UNKNOWN, so it takes the same
            // branch as an explicit unknown.
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            switch (status) {
                // The default label sits on the unknown case, so any status not listed here, such
                // as BATTERY_STATUS_NOT_CHARGING, also returns 未知状态.
                default:
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    return "未知状态";

                case BatteryManager.BATTERY_STATUS_CHARGING:
                    return "充电状态";

                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    return "放电状态";

                case BatteryManager.BATTERY_STATUS_FULL:
                    return "满电状态";
            }
        }

        public static String getBatteryHealth(Context context) {
            Intent batteryIntent = getBatteryIntent(context);
            if (batteryIntent == null) {
                return "未知状态";
            }

            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
            switch (status) {
                // Values outside the listed constants share the unknown label with unspecified
                // failure.
                default:
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    return "未知状态";

                case BatteryManager.BATTERY_HEALTH_GOOD:
                    return "状态良好";

                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    return "电池过热";

                case BatteryManager.BATTERY_HEALTH_DEAD:
                    return "电池没电";

                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    return "电压过高";

                case BatteryManager.BATTERY_HEALTH_COLD:
                    return "电池过冷";
            }
        }

        public static String getBatteryLevel(Context context) {
            Intent batteryIntent = getBatteryIntent(context);
            if (batteryIntent == null) {
                return "未知电量";
            }

            int rawLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level is a fraction of the scale; for example, level 57 with scale 100 gives 0.57.
            float level = (float) rawLevel / scale;

            // The percent pattern multiplies by 100 and rounds to a whole number, so 0.574 becomes
            // 57%.
            DecimalFormat decimalFormat = new DecimalFormat("##0%");
            return decimalFormat.format(level);
        }

        public static String getBatteryTemperature(Context context) {
            Intent batteryIntent = getBatteryIntent(context);
            if (batteryIntent == null) {
                return "未知温度";
            }

            int rawLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            // The extra is in tenths of a degree Celsius, so 312 becomes 31.2 and is shown to one
            // decimal place as 31.2℃.
            float temperature = rawLevel / 10.0F;

            DecimalFormat decimalFormat = new DecimalFormat("##0.0");
            return decimalFormat.format(temperature) + "℃";
        }

        public static String getBatteryVoltage(Context context) {
            Intent batteryIntent = getBatteryIntent(context);
            if (batteryIntent == null) {
                return "未知电压";
            }

            //获取电池电压
            int rawLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            // The voltage extra is in millivolts and is returned unscaled, so 3850 gives 3850mV; a
            // missing extra gives -1mV.
            return rawLevel + "mV";
        }
    }

    /**
     * CPU信息获取工具
     * <p>获取CPU频率、核心数、型号等信息
     */
    final class CpuInfo {

        /**
         * Reads the maximum frequency of cpu0 from sysfs. A missing permission, a missing file and
         * an unreadable value all return the same 未知频率 label, so callers cannot tell these cases
         * apart.
         */
        public static String getMaxCpuFreq(Context context) {
            BufferedReader br = null;

            try {
                String result = "未知频率";
                if (!PermissionHelper.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    return result;
                }
                // Only cpu0 is read, so on devices whose cores have different limits the result
                // reflects that core alone.
                File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
                if (!file.exists()) {
                    return result;
                }

                FileInputStream fs = new FileInputStream(file);
                InputStreamReader ir = new InputStreamReader(fs, "UTF-8");
                br = new BufferedReader(ir);

                String text = br.readLine();
                // The file holds kHz, and dividing by 1,000,000 gives GHz: 2841600 becomes 2.8416
                // and is shown as 2.8GHz. G, H and z are not DecimalFormat symbols and print
                // literally. A null or non-numeric line throws NumberFormatException, which the
                // catch turns into the fallback.
                return new DecimalFormat("0.0GHz").format(Long.parseLong(text) / 1000000F);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // br is still null here when the method returned before opening the file; once
                // assigned, closing it also closes the wrapped reader and stream.
                IoUtils2.closeQuietly(br);
            }

            return "未知频率";
        }

        public static String getMinCpuFreq(Context context) {
            BufferedReader br = null;

            try {
                String result = "未知频率";
                if (!PermissionHelper.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    return result;
                }
                File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
                if (!file.exists()) {
                    return result;
                }

                FileInputStream fs = new FileInputStream(file);
                InputStreamReader ir = new InputStreamReader(fs, "UTF-8");
                br = new BufferedReader(ir);

                String text = br.readLine();
                // Same kHz-to-GHz conversion as the maximum, so 300000 becomes 0.3GHz.
                return new DecimalFormat("0.0GHz").format(Long.parseLong(text) / 1000000F);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils2.closeQuietly(br);
            }

            return "未知频率";
        }

        /**
         * Derives a core count from the kernel's highest supported CPU index, with the same
         * permission, file and parse fallbacks as the frequency readers.
         */
        public static String getKernelCoreCount(Context context) {
            BufferedReader br = null;
            try {
                String result = "未知数目";
                if (!PermissionHelper.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    return result;
                }

                File file = new File("/sys/devices/system/cpu/kernel_max");
                if (!file.exists()) {
                    return result;
                }

                FileInputStream fs = new FileInputStream(file);
                InputStreamReader ir = new InputStreamReader(fs, "UTF-8");
                br = new BufferedReader(ir);

                String text = br.readLine();
                // kernel_max holds a zero-based index, so adding one turns it into a count: 7
                // gives 8核.
                return (Integer.parseInt(text) + 1) + "核";
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils2.closeQuietly(br);
            }

            return "未知数目";
        }

        /**
         * Takes the value of the first "model name", "Hardware" or "Processor" line of
         * /proc/cpuinfo.
         */
        public static String getCpuModel(Context context) {
            BufferedReader br = null;

            try {
                String result = "未知型号";
                if (!PermissionHelper.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    return result;
                }

                File file = new File("/proc/cpuinfo");

                if (!file.exists()) {
                    return result;
                }

                FileInputStream fs = new FileInputStream(file);
                InputStreamReader ir = new InputStreamReader(fs, "UTF-8");
                br = new BufferedReader(ir);

                String text;
                // If no line matches before end of file, the loop ends and the method falls
                // through to 未知型号.
                while ((text = br.readLine()) != null) {
                    // Lines with no colon-plus-whitespace leave a one-element array and are skipped.
                    String[] parts = text.split(":\\s+", 2);
                    String key = parts[0].trim();
                    if (parts.length == 2 && ("model name".equals(key) || "Hardware".equals(key) || "Processor".equals(key))) {
                        // The value is returned exactly as it follows the separator, so trailing
                        // whitespace is not trimmed.
                        return parts[1];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils2.closeQuietly(br);
            }

            return "未知型号";
        }

        public static String getCpuAbis() {
            final String[] abis;
            // SUPPORTED_ABIS exists from API 21 and lists ABIs in preference order; older releases
            // expose only the primary and secondary ABI fields.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                abis = Build.SUPPORTED_ABIS;
            } else {
                abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
            }

            // Arrays.toString renders the list in brackets, e.g. [arm64-v8a, armeabi-v7a].
            return Arrays.toString(abis);
        }

    }

    /**
     * 手机标识信息获取工具
     * <p>获取SIM卡序列号、ICCID、IMSI、设备ID、安卓ID等
     */
    final class PhoneIdInfo {

        /**
         * Returns defaultUnknown when the permission is missing, when the manager or value is
         * null, or when the call throws, because the empty catch swallows SecurityException and
         * any other exception.
         */
        public static String getSimSerialNumber(Context context, String defaultUnknown) {
            try {
                if (!PermissionHelper.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                    return defaultUnknown;
                }

                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String result = tm.getSimSerialNumber();
                    if (result != null) {
                        return result;
                    }
                }
            } catch (Exception e) {
            }

            return defaultUnknown;
        }

        /**
         * Uses the same guard and fallback pattern as getSimSerialNumber, but returns the
         * subscriber ID.
         */
        public static String getSubscriberId(Context context, String defaultUnknown) {
            try {
                if (!PermissionHelper.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                    return defaultUnknown;
                }

                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String result = tm.getSubscriberId();
                    if (result != null) {
                        return result;
                    }
                }
            } catch (Exception e) {
            }

            return defaultUnknown;
        }

        public static String getDeviceId2(Context context, String defaultUnknown) {
            try {
                if (!PermissionHelper.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                    return defaultUnknown;
                }

                // Unlike the two getters above, tm is not null-checked here; a null manager throws
                // NullPointerException, which the catch turns into defaultUnknown.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String result = tm.getDeviceId();
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
            }

            return defaultUnknown;
        }

        public static String getAndroidId(Context context, String defaultUnknown) {
            String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // TextUtils.isEmpty treats both null and an empty string as absent, so either case
            // falls back to defaultUnknown; the parameter is reused to hold the result.
            defaultUnknown = TextUtils.isEmpty(m_szAndroidID) ? defaultUnknown : m_szAndroidID;
            return defaultUnknown;
        }

        /**
         * Builds a 15-character digit string: the prefix 35, then the last digit of the length of
         * each of 13 Build fields in the order listed. Because % binds tighter than +, each length
         * % 10 is appended as one digit rather than summed. A BOARD of length 7 and a BRAND of
         * length 12 start the string as 3572. It needs no permission and depends only on the
         * build.
         */
        public static String getBuildFingerprintId() {
            return "35" + Build.BOARD.length() % 10
                    + Build.BRAND.length() % 10
                    + Build.CPU_ABI.length() % 10
                    + Build.DEVICE.length() % 10
                    + Build.DISPLAY.length() % 10
                    + Build.HOST.length() % 10
                    + Build.ID.length() % 10
                    + Build.MANUFACTURER.length() % 10
                    + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10
                    + Build.TAGS.length() % 10
                    + Build.TYPE.length() % 10
                    + Build.USER.length() % 10;
        }

        /**
         * Before API 26, Build.SERIAL is returned with no permission check; from API 26 the
         * permission is checked first. The lint suppressions cover the permission and
         * hardware-identifier warnings for these calls.
         */
        @SuppressLint({"MissingPermission", "HardwareIds"})
        public static String getSerialNumber(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return Build.SERIAL;
            }

            // 无权限
            if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }

            // From API 26 getSerial needs READ_PHONE_STATE, and from API 29 it throws for normal
            // apps; in either case the method returns "".
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                return "";
            }
        }

        public static boolean isDeviceRooted(Context context) {
            // 无WRITE_EXTERNAL_STORAGE权限
            if (!PermissionHelper.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                return false;
            }

            // Root is judged only by an su binary in /system/bin or /system/xbin; without the
            // permission above, the method answers false whatever files exist.
            return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
        }
    }

    /**
     * 设备显示信息获取工具
     * <p>获取屏幕分辨率等显示相关信息
     */
    final class DisplayInfo {

        /**
         * 获取屏幕分辨率(如1920x1080)
         *
         * @param context 上下文
         * @return 返回"高度x宽度"格式的字符串,无法获取时返回0x0
         */
        public static String getScreenResolution(Context context) {
            // A null context, window manager or display each give 0x0 instead of throwing.
            if (context == null) {
                return "0x0";
            }
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return "0x0";
            }
            Display display = windowManager.getDefaultDisplay();
            if (display == null) {
                return "0x0";
            }
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // heightPixels comes first and widthPixels second, matching the documented 高度x宽度
            // order, so a portrait screen 1080 wide and 2340 high returns 2340x1080.
            int mWidth = metrics.heightPixels;
            int mHeight = metrics.widthPixels;
            return mWidth + "x" + mHeight;
        }
    }

    /**
     * 设备内存信息获取工具
     * <p>获取RAM大小、存储空间等内存相关信息
     */
    final class MemoryInfo {
        public static String[] getMemInfo(Context context) {
            // Both slots start as 未知大小 and keep that label for any line that is absent or was not
            // read.
            String[] memInfos = new String[]{"未知大小", "未知大小"};
            BufferedReader br = null;

            try {
                if (!PermissionHelper.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    return memInfos;
                }

                File file = new File("/proc/meminfo");
                if (!file.exists()) {
                    return memInfos;
                }

                FileInputStream fs = new FileInputStream(file);
                InputStreamReader ir = new InputStreamReader(fs, "UTF-8");
                br = new BufferedReader(ir);
                // Only the first two lines are read; in /proc/meminfo these are conventionally
                // MemTotal and MemFree.
                String text = br.readLine();
                if (text != null) {
                    // The text after the first colon and its whitespace is kept with its unit, so
                    // MemTotal:        5795768 kB gives 5795768 kB.
                    memInfos[0] = text.split(":\\s+", 2)[1];
                }
                text = br.readLine();
                if (text != null) {
                    memInfos[1] = text.split(":\\s+", 2)[1];
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return memInfos;

        }

        /**
         * 获取data存储空间大小
         *
         * @param context 上下文
         * @return 返回string数组，下标为0的值代表总容量,单位kb下标为1的值代表可用容量单位kb
         */
        public static String[] getDataStorageSize(Context context) {
            String[] sizes = {"未知大小", "未知大小"};
            // Both storage permissions must be granted, or the two fallback labels are returned
            // unchanged.
            if (!PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    !PermissionHelper.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                return sizes;
            }
            try {
                File path = Environment.getDataDirectory();
                StatFs stat = new StatFs(path.getAbsolutePath());
                // The int results are widened to long on assignment, so the later multiplication
                // is done in long.
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                long availableBlocks = stat.getAvailableBlocks();
                // Sizes are in KB: 4096-byte blocks times 2,000,000 blocks is 8,192,000,000 bytes,
                // which divided by 1024 gives 8000000. The available count covers only blocks
                // usable by apps.
                sizes[0] = "" + totalBlocks * blockSize / 1024;
                sizes[1] = "" + availableBlocks * blockSize / 1024;
            } catch (IllegalArgumentException iae) {
                // StatFs throws IllegalArgumentException for a path it cannot stat; both slots
                // then keep 未知大小.
                iae.printStackTrace();
            }
            return sizes;
        }

        /**
         * 获取SD卡存储空间大小
         *
         * @param context 上下文
         * @return 返回string数组，下标为0的值代表总容量,单位kb下标为1的值代表可用容量单位kb
         */
        public static String[] getExternalStorageSize(Context context) {
            String[] sizes = {"未知大小", "未知大小"};
            if (!PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    !PermissionHelper.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                return sizes;
            }
            // Only a mounted volume is measured; any other state, including read-only, reports
            // 没有SD卡 in both slots.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                try {
                    File path = Environment.getExternalStorageDirectory();
                    StatFs stat = new StatFs(path.getAbsolutePath());
                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    long availableBlocks = stat.getAvailableBlocks();
                    sizes[0] = "" + totalBlocks * blockSize / 1024;
                    sizes[1] = "" + availableBlocks * blockSize / 1024;
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                }
            } else {
                sizes[0] = "没有SD卡";
                sizes[1] = "没有SD卡";
            }
            return sizes;
        }
    }

    /**
     * 网络工具类
     * <p>提供网络连接状态、WiFi信息、网络类型等获取方法
     */
    final class NetworkUtil {

        /**
         * True only when the context is non-null, both permissions are granted and an active
         * network reports connected; every other path, including a thrown exception, leaves false.
         */
        public static boolean isNetworkConnected(Context context) {
            boolean isConnected = false;
            try {
                if (context != null &&
                        PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) &&
                        PermissionHelper.hasPermission(context, Manifest.permission.INTERNET)) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm != null) {
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        isConnected = activeNetwork != null && activeNetwork.isConnected();
                    }
                }
            } catch (Exception e) {
                // 忽略异常
            }
            return isConnected;
        }

        public static String getWifiMacAddress(Context context, String defaultUnknown) {
            try {
                // A null context or a missing permission returns defaultUnknown before any service
                // lookup.
                if (context == null || !PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                    return defaultUnknown;
                }

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null) {
                    return defaultUnknown;
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null) {
                    return defaultUnknown;
                }

                // Any non-null address from the platform is passed through unchanged; null falls
                // through to defaultUnknown.
                String result = wifiInfo.getMacAddress();
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
            }

            return defaultUnknown;
        }

        public static String getNetworkType(Context context, String defaultUnknown) {
            try {
                if (context == null ||
                        !PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) ||
                        !PermissionHelper.hasPermission(context, Manifest.permission.INTERNET)) {
                    return defaultUnknown;
                }

                ConnectivityManager cm =
                        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    return defaultUnknown;
                }
                NetworkInfo info = cm.getActiveNetworkInfo();
                // A missing or disconnected active network gives the fixed NoNetwork label instead
                // of defaultUnknown, so callers can tell no connection apart from an unclassified
                // one.
                if (info == null || !info.isConnected()) {
                    return "NoNetwork";
                }

                // Only mobile and Wi-Fi are classified; other types such as Ethernet or VPN leave
                // the switch and return defaultUnknown.
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        // Mobile connections are labelled by radio subtype, so NETWORK_TYPE_LTE
                        // gives 4G.
                        return mapSubtypeToGeneration(info.getSubtype(), defaultUnknown);

                    case ConnectivityManager.TYPE_WIFI:
                        return "WIFI";
                }
            } catch (Exception e) {
            }
            return defaultUnknown;
        }

        public static String getWifiIpAddress(Context context, String defaultUnknown) {
            try {
                if (context == null || !PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                    return defaultUnknown;
                }

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null) {
                    return defaultUnknown;
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null) {
                    return defaultUnknown;
                }

                // getIpAddress packs IPv4 with the first octet in the low byte, so 0x0101A8C0
                // yields 192.168.1.1. Masking with 0xFF after each arithmetic shift drops the sign
                // extension when the top octet is 128 or more.
                int address = wifiInfo.getIpAddress();
                // Zero means no address is assigned and is reported as defaultUnknown.
                if (address == 0) {
                    return defaultUnknown;
                }

                // <uses-permission android:name="android.permission.ACCESS_WIFI_STATE"/>
                String ip = ((address & 0xFF) + "."
                        + ((address >> 8) & 0xFF) + "."
                        + ((address >> 16) & 0xFF) + "."
                        + (address >> 24 & 0xFF));
                return ip;
            } catch (Exception e) {
            }

            return defaultUnknown;
        }

        /**
         * 将网络子类型映射到网络代际
         *
         * @param subType 网络子类型
         * @param defaultUnknown 默认未知值
         * @return 网络代际: 2G/3G/4G 或默认值
         */
        private static String mapSubtypeToGeneration(int subType, String defaultUnknown) {
            // Subtypes not listed here, such as NETWORK_TYPE_UNKNOWN or newer radio types, fall
            // out of the switch to defaultUnknown.
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
            }
            return defaultUnknown;
        }

        public static String getOperatorName(Context context, String defaultUnknown) {
            try {
                if (PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // The operator name is read only once the SIM is ready; any other SIM state,
                    // or a null manager, falls through to defaultUnknown.
                    if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        String result = telephonyManager.getNetworkOperatorName();
                        if (result != null) {
                            return result;
                        }
                    }
                }
            } catch (Exception e) {
            }

            return defaultUnknown;
        }


    }
}
