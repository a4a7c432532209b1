/*
 * Window helpers that make an activity draw under the system bars and answer notch questions
 * through a shared NotchStrategyProvider. The provider is built in the static initializer when the
 * class loads. Its strategy is chosen on the first notch query and reused afterwards.
 * applyNotchFullscreen and applyNotchOverlay share applyFullscreenFlags and differ only in whether
 * the content is padded down by the status bar height.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class ImmersiveUtils {
    private static NotchStrategyProvider notchProvider = null;

    public static boolean hasNotch() {
        // Below API 24 the answer is always false and the strategy is never consulted;
        // getNotchHeight has no such check.
        if (Build.VERSION.SDK_INT < 24) {
            return false;
        }
        PartyLog.info("NotchScreenCompat", "hasNotchInScreen->");
        boolean hasNotch = notchProvider.getStrategy().hasNotch();
        return hasNotch;
    }

    public static void applyNotchFullscreen(Window window) {
        applyFullscreenFlags(window, false);
    }

    public static void setFullscreenUi(Window window) {
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(5890);
        }
    }

    public static void clearCutoutFullscreen(Window window) {
        if (window != null) {
            window.clearFlags(134217728);
            window.getDecorView().setSystemUiVisibility(5890);
        }
    }

    public static void applyNotchOverlay(Window window) {
        applyFullscreenFlags(window, true);
    }

    /**
     * Does nothing on a null window or below API 21; overlay true skips the content padding step.
     */
    private static void applyFullscreenFlags(Window window, boolean overlay) {
        if (window != null && Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(1024);
            window.clearFlags(67108864);
            window.clearFlags(134217728);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(0);
            window.setNavigationBarColor(0);
            if (!overlay) {
                ViewGroup viewGroup = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
                if (viewGroup != null && viewGroup.getChildCount() > 0) {
                    int statuBarHeight = DisplayUtils.getStatusBarHeight(BaseApplication.getInstance2());
                    View content = viewGroup.getChildAt(0);
                    // Padding is added only when the top padding is 0, so a second call does not
                    // push the content down twice.
                    if (content != null && content.getPaddingTop() == 0) {
                        content.setPadding(content.getPaddingLeft(), statuBarHeight, content.getPaddingRight(), content.getPaddingBottom());
                        PartyLog.info("NotchScreenCompat", "statuBarHeight->" + statuBarHeight + " and setPadding");
                    }
                }
            }
            window.getDecorView().setSystemUiVisibility(5890);
        }
    }

    static {
        notchProvider = new NotchStrategyProvider();
    }

    public static int getNotchHeight() {
        return notchProvider.getStrategy().getNotchHeight();
    }


}
