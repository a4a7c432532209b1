/*
 * Describes a source by key, address, length and MIME type, and derives cache keys from addresses.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

public class SourceInfo {
    public final String key;
    public  String url;
    public  int length;
    public final String mime;

    public SourceInfo(String key,String url, int length, String mime) {
        this.key = key;
        this.url = url;
        this.length = length;
        this.mime = mime;
    }

    /**
     * Delegates with url in the key slot and null as the address, so key holds the given address
     * and url stays null.
     */
    public SourceInfo(String url, int length, String mime) {
        this(url,null, length, mime);
    }

    public static String buildCacheKey(String url) {
        // Prefer the address carried in the "url" query parameter when there is one
        String newUrl = null;
        String queryUrl = Uri.parse(url).getQueryParameter("url");

        if(!TextUtils.isEmpty(queryUrl)){
            newUrl = queryUrl;
        }else{
            newUrl = url;
        }
        return BitrateJsonParser.buildKey(newUrl);
    }

    @Override
    public String toString() {
        return "SourceInfo{" +
                "url='" + url + '\'' +
                ", length=" + length +
                ", mime='" + mime + '\'' +
                '}';
    }
}
