/*
 * Thin static wrappers over SharedPreferences, with each call naming the preference file, key and
 * default. Writes use apply, so the in-memory value changes at once and the disk write happens
 * later.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static void putString(Context context, String preferenceName, String key, String value) {
        // Mode 0 is Context.MODE_PRIVATE. apply does not report failure and returns before the
        // data reaches disk.
        context.getSharedPreferences(preferenceName, 0).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String preferenceName, String key, String defaultValue) {
        // Returns defaultValue when the key is absent.
        return context.getSharedPreferences(preferenceName, 0).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String preferenceName, String key, boolean value) {
        context.getSharedPreferences(preferenceName, 0).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String preferenceName, String key, boolean defaultValue) {
        return context.getSharedPreferences(preferenceName, 0).getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String preferenceName, String key, int value) {
        context.getSharedPreferences(preferenceName, 0).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String preferenceName, String key, int defaultValue) {
        return context.getSharedPreferences(preferenceName, 0).getInt(key, defaultValue);
    }

    public static void putLong(Context context, String preferenceName, String key, long value) {
        context.getSharedPreferences(preferenceName, 0).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String preferenceName, String key, long defaultValue) {
        return context.getSharedPreferences(preferenceName, 0).getLong(key, defaultValue);
    }

    /**
     * Checking contains first skips opening an editor and scheduling a write when there is nothing
     * to remove.
     */
    public static void removeKey(Context context, String preferenceName, String key) {
        SharedPreferences sp = context.getSharedPreferences(preferenceName, 0);
        if (sp.contains(key)) {
            sp.edit().remove(key).apply();
        }
    }
}
