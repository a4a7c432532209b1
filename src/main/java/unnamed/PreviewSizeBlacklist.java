/*
 * Rejects a preview size when Build.MODEL exactly equals a listed model and the requested size
 * equals that entry's size, found by a linear scan of model and size pairs. With the entries as
 * given, only two sizes on one model are rejected; every other model and size gets true.
 */
package unnamed;

import android.os.Build;

import com.renvozo.library.camera.MTCamera;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreviewSizeBlacklist {
    // A list rather than a map, so one model can block several sizes.
    private static final List<Map.Entry<String, MTCamera.PreviewSize>> modelPreviewSizes = new ArrayList<>();

    static {
        modelPreviewSizes.add(new AbstractMap.SimpleEntry<>("ASUS_T00F", new MTCamera.PreviewSize(640, 480)));
        modelPreviewSizes.add(new AbstractMap.SimpleEntry<>("ASUS_T00F", new MTCamera.PreviewSize(320, 240)));
    }

    public static boolean isPreviewSizeAllowed(MTCamera.PreviewSize resolution) {
        for (Map.Entry<String, MTCamera.PreviewSize> entry : modelPreviewSizes) {
            String model = entry.getKey();
            MTCamera.PreviewSize value = entry.getValue();
            // Model matching here is case-sensitive, unlike the flash and focus lists, so a model
            // string differing only in case is not blocked.
            if (model.equals(Build.MODEL) && value.equals(resolution)) {
                return false;
            }
        }
        return true;
    }
}
