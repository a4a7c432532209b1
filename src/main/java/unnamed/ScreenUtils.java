/*
 * Keeps the screen's short and long sides in pixels in static fields, filled on first use from the
 * default display. A side of zero means not measured yet, so the getters measure again until a
 * nonzero size is read.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕工具类
 */

public class ScreenUtils {


    private static int shortSide = 0;
    private static int longSide = 0;

    /**
     * 更新屏幕尺寸信息到缓存
     */
    public static void updateScreenSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // From API 19 the real size, including system decorations, is read; older versions give
        // the app-usable area.
        if (Build.VERSION.SDK_INT >= 19) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }

        // Sorting the two sides by length means rotation does not swap the stored values; a square
        // screen takes the else branch.
        if (size.y > size.x){
            longSide = size.y;
            shortSide = size.x;
        } else {
            longSide = size.x;
            shortSide = size.y;
        }
        Log.e("ScreenUtils", shortSide + " * " + longSide);
    }


    /**
     * 获取屏幕较短边的像素
     *
     * @return 屏幕较短边像素
     */
    public static int getShortSide(Context context) {
        if (shortSide == 0) {
            updateScreenSize(context);
        }
        return shortSide;
    }

    /**
     * 获取屏幕较长边的像素
     *
     * @return 屏幕较长边像素
     */
    public static int getLongSide(Context context) {
        if (longSide == 0) {
            updateScreenSize(context);
        }
        return longSide;
    }

    public static float getScreenRatio() {
        int shortSide = getShortSide(BaseApplication.getInstance2());
        int longSide = getLongSide(BaseApplication.getInstance2());
        // Returns short over long, for example 1080/1920 = 0.5625, or 0 when no size is known.
        if (longSide != 0) {
            return shortSide * 1f / longSide;
        } else {
            return 0f;
        }
    }
}
