/*
 * Formats byte sizes and milliseconds as short text, and parses digit-only strings to int with a
 * fallback value.
 */
package unnamed;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class NumberFormatUtil {

    /**
     * 将字节的值格式化为可读取的 K, M, G, T
     *
     * @param bytes 以字节为单位
     */
    public static final String formatSize(double bytes) {
        double kb = bytes / 1024;
        DecimalFormat d = null;
        try {
            d = (DecimalFormat) NumberFormat.getInstance(Locale.CHINA);
            d.applyPattern("0.0");
        } catch (Exception e) {
            e.printStackTrace();
            d = new DecimalFormat("0.0");
        }
        double b = kb / 1024;
        double m = kb / 1024 / 1024;
        double g = kb / 1024 / 1024 / 1024;
        // Each value is one unit larger than its name: b is MB, m is GB and g is TB. A unit is
        // chosen only when its value is strictly above 1. So 5242880 bytes gives kb 5120 and b
        // 5.0, printed "5.0M", while exactly 1048576 bytes gives b 1.0 and stays "1024.0K".
        return g > 1 ? d.format(g) + "T" : m > 1 ? d.format(m)
                + "G" : b > 1 ? d.format(b) + "M" : d.format(kb) + "K";
    }

    public static String formatSeconds(int msec) {
        return String.format(Locale.getDefault(), "%.1f", msec / 1000f);
    }

    public static boolean isNumeric(String str) {
        return !TextUtils.isEmpty(str) && Pattern.compile("[0-9]*").matcher(str).matches();
    }

    public static int parseIntOrZero(String str) {
        return parseIntOrDefault(str, 0);
    }

    public static int parseIntOrDefault(String str, int defaultValue) {
        // Only a non-empty run of digits is parsed, so "-5" gives the default. A digit string
        // above int range still reaches Integer.valueOf and throws NumberFormatException.
        return isNumeric(str) ? Integer.valueOf(str) : defaultValue;
    }

    public static int parseInt(String str) {
        return Integer.valueOf(str);
    }
}
