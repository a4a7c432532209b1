/*
 * Asks the native core for a recommended output resolution for a video of the given size and
 * returns it as {width, height}. When the native call yields a null pair or a null half, it logs
 * and returns null, so callers must check for null before indexing.
 */
package unnamed;

import android.util.Pair;

import com.renvozo.mtmvcore.application.MTMVCoreApplication;

public class VideoSizeUtil {

    /**
     * 使用核心算法计算最优分辨率
     *
     * @param inputWidth  视频宽
     * @param inputHeight 视频高
     * @return 计算后的最优分辨率,原分辨率的width width[0], height[1]
     */
    public static int[] getVideoBestOutputSize(int inputWidth, int inputHeight) {
        EditorLog.logInfo("MVEditorCoreUtil", "getVideoBestOutputSize");
        Pair<Integer, Integer> sizePair = MTMVCoreApplication.CalculateBestVideoOutputSize(inputWidth, inputHeight);
        if (sizePair!= null && sizePair.first != null && sizePair.second != null) {
            int[] ints = new int[]{sizePair.first, sizePair.second};
            EditorLog.logInfo("MVEditorCoreUtil", "best outputSize width:" + ints[0] + " height:" + ints[1]);
            return ints;
        } else {
            EditorLog.logInfo("MVEditorCoreUtil", "native sizePair value is null, get false");
            return null;
        }
    }
}
