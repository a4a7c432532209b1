package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the stream addresses: the form of a url that names the video itself, the cache key
 * of a video, the bitrate map of an address, and download speeds.
 */
public class BitrateJsonParser {

    /**
     * The url without its query and fragment, which carry signatures and the like that change
     * between addresses of the same video.
     */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // Scheme, host and path stay, so two signed addresses of the same file give the same
        // string.
        return uri.buildUpon().clearQuery().fragment(null).build().toString();
    }

    /**
     * The name a video is cached under: the md5 of its normalized url.
     */
    public static String buildKey(String url) {
        // String.valueOf turns a null url into the text "null" instead of throwing. getBytes uses
        // the platform charset.
        return Md5Util.md5Hex(String.valueOf(normalizeUrl(url)).getBytes());
    }

    /**
     * Kilobytes per second (bytes per millisecond); 0 when no time was spent.
     */
    public static int computeSpeed(long bytes, long costMillis) {
        // Integer division rounds down. For example, 2,048,000 bytes in 1000 ms gives 2048.
        return costMillis <= 0 ? 0 : (int) (bytes / costMillis);
    }

    public static HashMap<String, String> fromJsonString(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return fromJsonObject(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Each key (a bitrate and codec) with its address.
     */
    public static HashMap<String, String> fromJsonObject(JSONObject object) {
        if (object == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns a non-string value into its text.
            map.put(key, object.optString(key));
        }
        return map;
    }
}
