/*
 * Rejects a picture size when Build.MODEL exactly equals a key in the model map and the requested
 * size equals that key's size. With the four entries given, 1920x1080 is blocked on the four
 * listed models and everything else is allowed.
 */
package unnamed;

import android.os.Build;

import com.renvozo.library.camera.MTCamera;

import java.util.HashMap;
import java.util.Map;

public class ResolutionBlacklist {
    /**
     * Keyed by model, so each model blocks at most one size; a second put for the same model
     * replaces the first.
     */
    private static final Map<String, MTCamera.PictureSize> modelResolutions = new HashMap<>();

    static {
        modelResolutions.put("GT-I9192", new MTCamera.PictureSize(1920, 1080));
        modelResolutions.put("HUAWEI MT7-TL10", new MTCamera.PictureSize(1920, 1080));
        modelResolutions.put("MHA-AL00", new MTCamera.PictureSize(1920, 1080));
        modelResolutions.put("PRA-AL00", new MTCamera.PictureSize(1920, 1080));
    }

    public static boolean isResolutionAllowed(MTCamera.PictureSize resolution) {
        for (Map.Entry<String, MTCamera.PictureSize> entry : modelResolutions.entrySet()) {
            String model = entry.getKey();
            MTCamera.PictureSize value = entry.getValue();
            // Case-sensitive model match, the same as in PreviewSizeBlacklist and unlike the flash
            // and focus checks.
            if (model.equals(Build.MODEL) && value.equals(resolution)) {
                return false;
            }
        }
        return true;
    }
}
