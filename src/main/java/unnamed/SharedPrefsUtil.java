package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the preferences file in which a platform keeps its session.
 */
public class SharedPrefsUtil {

    public static SharedPreferences create(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
