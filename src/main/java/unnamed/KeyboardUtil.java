/*
 * Hides the soft keyboard and estimates whether it is showing. Up to API 20 it looks for a visible
 * process named after the default input method's package. On later versions it reads the keyboard
 * window height through reflection and treats more than 100 pixels as showing. The view argument
 * of isSoftKeyboardShowing is not read.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;
import java.util.List;

public class KeyboardUtil {

    public static void hideSoftKeyboard(Activity activity) {
        // Both checks are needed because the window token comes from the focused view.
        if (activity == null || activity.getCurrentFocus() == null)
            return;

        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static boolean isSoftKeyboardShowing(View view) {
        boolean result = false;

        Application app = BaseApplication.getInstance2();
        if (Build.VERSION.SDK_INT <= 20) {
            String defaultInputMethod = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            // The setting holds a component name such as "com.example.ime/.ImeService"; the part
            // before "/" ("com.example.ime") is the package, used here as the process name to
            // match.
            String inputMethodPackage = defaultInputMethod.substring(0, defaultInputMethod.indexOf("/"));

            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                // same as inputMethodPackage
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE && processInfo.processName.equals(inputMethodPackage))
                    return true;
            }

            // Reached only when no matching visible process was found, so this returns false.
            return result;
        }

        try {
            InputMethodManager imm = (InputMethodManager) app.getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The method is looked up by name at run time; if it is missing or the call fails, the
            // catch below leaves result false.
            Method method = imm.getClass().getMethod("getInputMethodWindowVisibleHeight");
            method.setAccessible(true);
            int height = (Integer) method.invoke(imm);
            PartyLog.debug("KeyboardUtil", "height == " + height);
            result = height > 100;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
