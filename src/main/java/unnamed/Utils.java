package unnamed;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.Closeable;

/**
 * Small helpers of the video cache.
 */
public class Utils {

    /**
     * The mime type the url's extension names, or null.
     */
    public static String getMimeType(String url) {
        // An empty extension skips the lookup and gives null; an unknown extension also gives
        // null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return TextUtils.isEmpty(extension) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static void closeQuietly(Closeable closeable) {
        IoUtils2.closeQuietly(closeable);
    }
}
