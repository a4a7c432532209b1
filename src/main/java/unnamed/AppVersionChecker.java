/*
 * Compares the installed package version code with the one stored in a private preferences file
 * and updates that file. It returns 1 on the first run, 2 when the version has changed since the
 * last call, and 0 when it is unchanged or any exception occurs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.util.Debug.Debug;

public class AppVersionChecker {
    private static String KEY_FIRST_RUN = "isFirstRun";
    private static String KEY_VERSION_CODE = "versioncode";
    private static String KEY_OLD_VERSION_CODE = "oldversioncode";

    public static int checkAppVersion(Context context) {
        return checkAppVersionInPrefs(context, "software_information");
    }

    private static int checkAppVersionInPrefs(Context context, String preferenceName) {
        try {
            // Mode 0 is MODE_PRIVATE, so the stored values are visible only to this app.
            SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceName, 0);
            int versioncode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // A missing flag reads as true, so the first call stores the current code, clears the
            // flag and reports 1.
            if (sharedpreferences.getBoolean(KEY_FIRST_RUN, true)) {
                editor.putBoolean(KEY_FIRST_RUN, false);
                editor.putInt(KEY_VERSION_CODE, versioncode);
                editor.apply();
                return 1;
            }
            if (sharedpreferences.getInt(KEY_VERSION_CODE, 0) != versioncode) {
                // The previously stored code is kept under the old-version key before being
                // overwritten; 1420 is used only if no code was stored.
                editor.putInt(KEY_OLD_VERSION_CODE, sharedpreferences.getInt(KEY_VERSION_CODE, 1420));
                editor.putInt(KEY_VERSION_CODE, versioncode);
                editor.apply();
                return 2;
            }
        } catch (Exception e) {
            Debug.c(e);
        }
        return 0;
    }
}
