/*
 * String helpers for joining arrays, comparing with empty equal to null, and building or parsing
 * URL query strings in UTF-8.
 */
package unnamed;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class StringUtil2 {

    public static String join(String[] ss, String separator) {
        if (ss == null) return "";
        // Capacity is a rough estimate; a null array gives "", and null elements appear as "null".
        StringBuilder s = new StringBuilder(Math.max(16, (separator.length() + 1) * ss.length));
        // A one-character separator is appended as a char; 0 means append the full string, which
        // also covers a separator that is itself '\0'.
        char sep = (separator.length() == 1) ? separator.charAt(0) : 0;
        for (int i = 0; i < ss.length; i++) {
            if (i != 0) {
                if (sep != 0) {
                    s.append(sep);
                } else {
                    s.append(separator);
                }
            }
            s.append(ss[i]);
        }
        return s.toString();
    }

    public static String joinChar(String[] ss, char separator) {
        if (ss == null) return "";
        StringBuilder s = new StringBuilder(Math.max(16, ss.length));
        for (int i = 0; i < ss.length; i++) {
            if (i != 0) {
                s.append(separator);
            }
            s.append(ss[i]);
        }
        return s.toString();
    }

    public static boolean equalsSafe(String a, String b) {
        // null and "" compare equal, so equalsSafe(null, "") is true.
        return (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) || TextUtils.equals(a, b);
    }

    public static String encodeQuery(Map<String, String> params){
        StringBuilder builder = new StringBuilder();
        // Pairs with an empty key or value are skipped, order follows the map's iteration, and
        // URLEncoder turns spaces into '+'.
        for (String key : params.keySet()) {
            if (!TextUtils.isEmpty(key)) {
                String val = params.get(key);
                if (!TextUtils.isEmpty(val)) {
                    if (builder.length() > 0) {
                        builder.append("&");
                    }
                    try {
                        builder.append(URLEncoder.encode(key, "UTF-8"));
                        builder.append("=");
                        builder.append(URLEncoder.encode(val, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        Logger3.error("StringUtil", "This method requires UTF-8 encoding support");
                    }
                }
            }
        }
        return builder.toString();
    }

    public static Map<String,String> parseQuery(String query){
        Map<String, String> params = new HashMap<>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            // Only the first two '=' parts are used, so "a=b=c" yields a→b; a pair without a value
            // such as "flag" is dropped, a repeated key keeps its last value, and an empty query
            // gives an empty map.
            String[] kv = pair.split("=");
            if (kv.length >= 2) {
                try {
                    params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1],"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Logger3.error("StringUtil", "This method requires UTF-8 encoding support");
                }
            }
        }
        return params;
    }
}
