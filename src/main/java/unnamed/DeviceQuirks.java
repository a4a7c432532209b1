/*
 * Answers device-specific questions by comparing Build.MODEL with fixed model lists, using exact,
 * case-sensitive contentEquals, so a model string with other casing or extra text does not match.
 * The texture check gives false below API 18 or for a blocked model, and true otherwise. The list
 * check uses its flag to choose the rotation list or the no-rotation list, and reports whether the
 * current model is in that list.
 */
package unnamed;

import android.os.Build;

public class DeviceQuirks {
    private static String[] textureBlockedModels = {
            "GT-N7100"
    };
    private static String[] yuvRotationModels = {
            "U9180", "Nexus 6P", "Nexus 6",
    };
    private static String[] yuvNoRotateModels = {
            "Nexus 5X",
    };

    public static boolean isTextureSupported() {
        boolean supported = true;

        // Below API level 18 the answer is false without looking at the model.
        if (Build.VERSION.SDK_INT >= 18) {
            //such models are blocked
            for (int i = 0; i < textureBlockedModels.length; i++) {
                if (textureBlockedModels[i].contentEquals(Build.MODEL)) {
                    supported = false;
                    break;
                }
            }
        } else {
            supported = false;
        }

        return supported;
    }

    // checks Build.MODEL against the rotation list or the no-rotation list
    public static boolean matchesModelList(boolean isNeedRotate) {
        boolean result = false;
        if (isNeedRotate) {
            for (int i = 0; i < yuvRotationModels.length; i++) {
                if (yuvRotationModels[i].contentEquals(Build.MODEL)) {
                    result = true;
                    break;
                }
            }
        } else {
            for (int i = 0; i < yuvNoRotateModels.length; i++) {
                if (yuvNoRotateModels[i].contentEquals(Build.MODEL)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }


}
