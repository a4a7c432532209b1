package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar style of a window. The boolean results tell whether the style could be applied, so
 * callers apply it again when the window regains focus.
 */
public class StatusBarUtils {

    /**
     * Light (white) status bar icons: clears the light status bar flag (API 23 on).
     */
    public static boolean clearLightStatusBar(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decorView = window.getDecorView();
        // Only the light flag is cleared; the other system UI flags are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    public static boolean hideStatusBar(Window window) {
        if (window == null) {
            return false;
        }
        // FLAG_FULLSCREEN works on every API level, so no version check is needed.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return true;
    }

    /**
     * Shows the status bar again after hideStatusBar or a full-screen notch layout.
     */
    public static void restore(Window window) {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Resets every system UI flag, including layout and light bar flags set elsewhere.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static void setStatusBarColor(Window window, int color) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color is drawn only while this flag is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looked up by name among the framework's resources. 0 when the device defines none.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
