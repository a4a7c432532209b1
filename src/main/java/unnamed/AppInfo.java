/*
 * Reports the device's language and country, its GMT offset, and, for the running app, its version
 * name, the MD5 of its first signing certificate, and whether the current process is the main one.
 * Package, process and signature results are kept in the static Cache fields. getPackageInfo2 is
 * the only place that queries PackageManager, and each successful call refreshes the package name,
 * version code and version name, so getVersionName and getSignatureHash fill the same cache.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class AppInfo {

    /**
     * 获取当前国家或地区及其语言信息
     *
     * @return {language, country}
     */
    public static String[] getLocaleInfo() {
        Locale locale = Locale.getDefault();

        String language = locale.getLanguage();
        String country = locale.getCountry();

        // Empty parts become "Non", so callers always get two non-empty entries.
        language = TextUtils.isEmpty(language) ? "Non" : language;
        country = TextUtils.isEmpty(country) ? "Non" : country;

        String[] result = {language, country};
        return result;
    }


    /**
     * 获取GMT时区偏移
     *
     * @return gmt, sample: 'GMT+8'
     */
    public static String getGmtOffset() {
        // Stays null only if the default zone lookup returns null.
        String offset = null;
        TimeZone timeZone = TimeZone.getDefault();
        if (timeZone != null) {
            int offsetMills = timeZone.getRawOffset();
            // Conversion truncates toward zero, so +5:30 (19,800,000 ms) gives "GMT+5" and -3:30
            // gives "GMT-3". The raw offset ignores daylight saving.
            int offsetHours = (int) TimeUnit.HOURS.convert(offsetMills, TimeUnit.MILLISECONDS);
            char sign = '+';
            if (offsetHours < 0) {
                sign = '-';
                offsetHours = -offsetHours;
            }

            offset = "GMT" + sign + offsetHours;
        }
        return offset;
    }

    /**
     * 获取VersionName
     *
     * @param context 上下文
     * @return versionName
     */
    public static String getVersionName(Context context) {
        // A lookup with no flags fills Cache.versionName as a side effect. If it fails, the name
        // stays null and the next call tries again.
        if (TextUtils.isEmpty(Cache.versionName)) {
            getPackageInfo2(context, 0);
        }

        String versionName = Cache.versionName;
        return versionName;
    }

    public static String getSignatureHash(Context context) {
        String hash;
        if (!TextUtils.isEmpty(Cache.signatureHash)) {
            hash = Cache.signatureHash;
        } else {
            // This lookup also refreshes the cached version name and code.
            PackageInfo packageInfo = getPackageInfo2(context, PackageManager.GET_SIGNATURES);

            if (packageInfo != null) {
                Signature[] signatures = packageInfo.signatures;
                if (signatures != null && signatures.length >= 1) {
                    // Only the first signature is hashed. An empty result is not cached, so the
                    // next call recomputes it.
                    hash = Md5Util.md5Hex(signatures[0].toByteArray());
                    if (!TextUtils.isEmpty(hash)) {
                        Cache.signatureHash = hash;
                    } else {
                        hash = null;
                    }
                } else {
                    hash = null;
                }
            } else {
                hash = null;
            }
        }

        return hash;
    }

    /**
     * @param context 上下文
     * @return 当前进程是否是主进程
     */
    public static boolean isMainProcess(Context context) {
        // The process name is found once, by matching this pid against the running processes. If
        // nothing matches, it stays null and the search repeats on the next call.
        if (TextUtils.isEmpty(Cache.processName)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                // Returns false without caching anything.
                return false;
            }

            List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
            if (processList == null) {
                return false;
            }

            int myPid = android.os.Process.myPid();

            for (ActivityManager.RunningAppProcessInfo procInfo : processList) {
                if (procInfo.pid == myPid) {
                    Cache.processName = procInfo.processName;
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(Cache.packageName)) {
            Cache.packageName = context.getPackageName();
        }

        // True only when the process name equals the package name. A process with a suffixed name,
        // such as "pkg:remote", gives false.
        return StringUtil2.equalsSafe(Cache.packageName, Cache.processName);
    }


    private static PackageInfo getPackageInfo2(Context context, int flag) {
        PackageInfo result = null;
        try {
            String pkn = context.getPackageName();
            result = context.getPackageManager().getPackageInfo(pkn, flag);
            // Caching runs only after getPackageInfo succeeds. Any exception leaves Cache
            // unchanged and returns null.
            Cache.cachePackageInfo(result);
        } catch (Exception ignored) {

        }
        return result;
    }

    /**
     * Plain static fields with no locking, filled lazily and kept for the life of the process.
     */
    static class Cache {
        static String packageName;
        static String processName;

        static String versionName;
        static int versionCode;

        static String signatureHash;

        static void cachePackageInfo(PackageInfo packageInfo) {
            if (packageInfo != null) {
                Cache.packageName = packageInfo.packageName;
                Cache.versionCode = packageInfo.versionCode;
                Cache.versionName = packageInfo.versionName;
            }
        }
    }
}
