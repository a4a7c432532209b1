/*
 * Thin static wrappers around SharedPreferences. Every call looks up the named preferences file in
 * private mode through the application context, then reads one typed value or writes one through a
 * single-entry editor. A missing key yields the given default. Writers use apply on API 9 and
 * above and commit below it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * SharedPreferences 工具类
 *
 */

public class PrefsUtils {

    /** 内部实现时统一使用applicationContext */
    public static SharedPreferences getPreferences(String prefs) {

        return MainApplication.getAppContext().getApplicationContext().getSharedPreferences(prefs, Context.MODE_PRIVATE);

    }

    public static boolean getBoolean2(String confs, String key, boolean defaultValue) {
        return getPreferences(confs).getBoolean(key, defaultValue);
    }

    public static int getInt3(String confs, String key) {
        // A missing key reads as -1.
        return getPreferences(confs).getInt(key, -1);
    }


    public static boolean getBooleanWithDefault(String confs, String key, boolean defaultValue) {
        // Same lookup and default handling as getBoolean2.
        return getPreferences(confs).getBoolean(key, defaultValue);
    }



    public static int getInt2(String confs, String key, int defaultValue) {
        return getPreferences(confs).getInt(key, defaultValue);
    }

    public static long getLong2(String confs, String key, long defaultValue) {
        return getPreferences(confs).getLong(key, defaultValue);
    }

    public static String getString3(String confs, String key, String defaultValue) {
        return getPreferences(confs).getString(key, defaultValue);
    }

    public static void putBoolean2(String confs, String key, boolean value) {
        // Each put builds a fresh editor for one key, so several values written in a row are saved
        // as separate edits rather than as one batch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // apply不会阻塞
            getPreferences(confs).edit().putBoolean(key, value).apply();
        } else {
            getPreferences(confs).edit().putBoolean(key, value).commit();
        }
    }



    public static void putInt2(String confs, String key, int value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // apply不会阻塞
            getPreferences(confs).edit().putInt(key, value).apply();
        } else {
            getPreferences(confs).edit().putInt(key, value).commit();
        }
    }

    public static void putLong2(String confs, String key, long value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // apply不会阻塞
            getPreferences(confs).edit().putLong(key, value).apply();
        } else {
            getPreferences(confs).edit().putLong(key, value).commit();
        }
    }

    public static void putString2(String confs, String key, String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // apply不会阻塞
            getPreferences(confs).edit().putString(key, value).apply();
        } else {
            getPreferences(confs).edit().putString(key, value).commit();
        }
    }

}
