/*
 * Empty static prepare, release and log hooks; calling them has no effect.
 */
package unnamed;

import android.content.Context;

public class ViewHelper {

    public static void prepare(Context context) {
    }

    public static void release() {
    }

    public static void log(String msg) {
    }
}
