/*
 * Picks a camera preview size for the device. getDefaultPreviewSize sets a target size from total
 * memory and screen height. chooseBestPreviewSize looks for a supported size whose aspect ratio is
 * within 0.05 of the target's, trying sizes no larger than the target first, then larger ones, and
 * otherwise falls back to 640x480 or the largest supported size.
 */
package unnamed;

import com.renvozo.library.camera.MTCamera;

import java.util.ArrayList;
import java.util.List;

public class CameraPreviewSizes {

    /**
     * Filled from LogTag's class, so it holds the same text as LogTag.logTag.
     */
    public static final String logTag;
    static {
        Class<?> clazz = LogTag.class;
        logTag = clazz.getSimpleName();
    }

    public static MTCamera.PreviewSize chooseBestPreviewSize(List<MTCamera.PreviewSize> supportList) {
        MTCamera.PreviewSize defaultSize = getDefaultPreviewSize();
        MTCamera.PreviewSize largestBackupSize = new MTCamera.PreviewSize(0, 0);
        MTCamera.PreviewSize optimalSize = null;
        ArrayList<MTCamera.PreviewSize> priorSizes = new ArrayList<MTCamera.PreviewSize>();
        boolean hasMatchRatio = false;
        int i = supportList.size() - 1;
        // Walks the list from its end. A size larger in area than the target goes to the front of
        // priorSizes, which keeps the list's order there; the first smaller-or-equal size with a
        // close ratio is taken at once. For example, with target 960x540 (ratio 1.78) and the list
        // 1920x1080, 1280x720, 960x540, 640x480: 640x480 (ratio 1.33) fails the ratio test, then
        // 960x540 has equal area and a matching ratio and is returned.
        while (i >= 0) {
            MTCamera.PreviewSize size = supportList.get(i);
            if (size.width * size.height > largestBackupSize.width * largestBackupSize.height) {
                largestBackupSize = size;
            }
            if (size.height * size.width > getArea(defaultSize)) {
                priorSizes.add(0, supportList.get(i));
            } else if (isRatioClose(((float) size.width) / size.height, (1.0f * defaultSize.width) / defaultSize.height)) {
                hasMatchRatio = true;
                optimalSize = supportList.get(i);
                break;
            }
            i--;
        }
        if (optimalSize == null || !hasMatchRatio) {
            i = priorSizes.size() - 1;
            while (i >= 0) {
                MTCamera.PreviewSize size = priorSizes.get(i);
                if (size.width * size.height > largestBackupSize.width * largestBackupSize.height) {
                    largestBackupSize = size;
                }
                if (isRatioClose(((float) size.width) / size.height, (1.0f * defaultSize.width) / defaultSize.height)) {
                    hasMatchRatio = true;
                    optimalSize = size;
                    break;
                }
                i--;
            }
        }
        // With no ratio match at all, 640x480 is returned unless its area exceeds that of the
        // largest supported size, in which case that largest size is returned.
        if (optimalSize == null || !hasMatchRatio) {
            optimalSize = new MTCamera.PreviewSize(640, 480);
            if (optimalSize.width * optimalSize.height > largestBackupSize.width * largestBackupSize.height) {
                return largestBackupSize;
            } else {
                return optimalSize;
            }
        }
        return optimalSize;
    }

    private static int getArea(MTCamera.Size size) {
        return size.width * size.height;
    }

    public static boolean isRatioClose(float ratio1, float ratio2) {
        return Math.abs(ratio1 - ratio2) < 0.05f;
    }

    public static MTCamera.PreviewSize getDefaultPreviewSize() {
        int memory = StorageUtil.getTotalMemory();
        boolean isSmall = StorageUtil.isMemoryBelow1Gb(memory);
        boolean isMediumLow = StorageUtil.isMemoryMidRange(memory);
        boolean lower720P = true;
        // Only a device that is neither below 1 GB nor mid-range, and whose screen height exceeds
        // 720, gets 1280x720.
        if (!isMediumLow && DisplayUtils.getScreenHeight() > 720) {
            lower720P = false;
        }
        MTCamera.PreviewSize previewSize;
        if (isSmall) {
            previewSize = new MTCamera.PreviewSize(864, 480);
        } else if (lower720P) {
            previewSize = new MTCamera.PreviewSize(960, 540);
        } else {
            previewSize = new MTCamera.PreviewSize(1280, 720);
        }
        return previewSize;
    }
}
