/*
 * Returns latitude and longitude as a two-element array parsed from stored strings. The first
 * valid pair is kept in a static field, so later calls return that same array without reading the
 * preferences again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LocationCache {
    private static double[] cachedLocation = null;

    public static double[] getLocation(Context context) {
        if (cachedLocation != null) {
            return cachedLocation;
        }

        SharedPreferences baiduPrefs = context.getSharedPreferences("baidu", Context.MODE_PRIVATE);
        String latitudeString = baiduPrefs.getString("latitude", null);
        String longitudeString = baiduPrefs.getString("longitude", null);
        // A missing or empty coordinate gives null, while text that is not a number makes
        // parseDouble throw NumberFormatException.
        if (TextUtils.isEmpty(latitudeString) || TextUtils.isEmpty(longitudeString))
            return null;

        double[] location = new double[]{Double.parseDouble(latitudeString), Double.parseDouble(longitudeString)};
        if (isValidLocation(location[0], location[1])) {
            cachedLocation = location;
            return cachedLocation;
        }

        // 当前获取不到有效的地址
        return null;
    }

    /**
     * Rejects the pair (1, 1) and either coordinate equal to Double.MIN_VALUE, the smallest
     * positive double; rejected pairs are not cached, so the next call reads the preferences
     * again.
     */
    private static boolean isValidLocation(double latitude, double longitude) {
        return !((latitude == 1 && longitude == 1) || latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE);
    }
}
