/*
 * Saves the picture and preview sizes a camera supports into a private preferences file, using one
 * key per kind of size and per facing. Each list becomes a sorted set of "widthxheight" strings,
 * written with apply and replacing any set already stored under that key. A null context makes
 * both save methods do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.camera.MTCamera;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CameraSizePrefs {
    private static SharedPreferences getSettingsPrefs(Context context) {
        // Returns null for a null context, and both callers check for that and skip the write.
        return context == null ? null : context.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    }

    /**
     * info: 照片尺寸 & 预览尺寸
     * Format: "宽x高", like "1920x1080"
     * Data structure: Set<String>
     */
    static final String INFO_KEY__SUPPORTED_PICTURE_SIZES_OF_BACK = "supported_picture_sizes_of_back";
    static final String INFO_KEY__SUPPORTED_PREVIEW_SIZES_OF_BACK = "supported_preview_sizes_of_back";

    static final String INFO_KEY__SUPPORTED_PICTURE_SIZES_OF_FRONT = "supported_picture_sizes_of_front";
    static final String INFO_KEY__SUPPORTED_PREVIEW_SIZES_OF_FRONT = "supported_preview_sizes_of_front";

    public static void saveSupportedPictureSizes(Context context,
                                                 MTCamera.Facing facing, List<MTCamera.PictureSize> sizes) {
        SharedPreferences prefs = getSettingsPrefs(context);
        if (prefs != null) {
            // Any facing other than FRONT, including null, is stored under the back-camera key.
            String saveKey = facing == MTCamera.Facing.FRONT ?
                    INFO_KEY__SUPPORTED_PICTURE_SIZES_OF_FRONT : INFO_KEY__SUPPORTED_PICTURE_SIZES_OF_BACK;
            // TreeSet drops duplicate sizes and orders the strings as text, not by number, so
            // "1280x720" sorts before "640x480".
            Set<String> supportedSizes = new TreeSet<>();
            for (MTCamera.Size size : sizes) {
                // Each entry is stored as width x height from width and height, e.g. "1920x1080".
                supportedSizes.add(size.width + "x" + size.height);
            }
            // apply queues the write in the background and reports no failure, unlike commit,
            // which blocks and returns a result.
            prefs.edit().putStringSet(saveKey, supportedSizes).apply();
        }
    }

    public static void saveSupportedPreviewSizes(Context context,
                                                 MTCamera.Facing facing, List<MTCamera.PreviewSize> sizes) {
        SharedPreferences prefs = getSettingsPrefs(context);
        if (prefs != null) {
            String saveKey = facing == MTCamera.Facing.FRONT ?
                    INFO_KEY__SUPPORTED_PREVIEW_SIZES_OF_FRONT : INFO_KEY__SUPPORTED_PREVIEW_SIZES_OF_BACK;
            Set<String> supportedSizes = new TreeSet<>();
            for (MTCamera.PreviewSize size : sizes) {
                supportedSizes.add(size.width + "x" + size.height);
            }
            prefs.edit().putStringSet(saveKey, supportedSizes).apply();
        }
    }
}
