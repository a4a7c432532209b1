/*
 * Forwards messages to android.util.Log by priority, but only while enabled is true; error logs
 * under one fixed tag.
 */
package unnamed;

import android.util.Log;

public class MpLog {
    private static boolean enabled = false;

    public static final void error(String msg) {
        println("MP_SDK_LOG", 6, msg);
    }

    public static final void println(String tag, int priority, String msg) {
        if(enabled) {
            // Priorities 2 to 6 map to verbose, debug, info, warn and error; any other value is
            // dropped.
            switch(priority) {
                case 2:
                    Log.v(tag, msg);
                    break;
                case 3:
                    Log.d(tag, msg);
                    break;
                case 4:
                    Log.i(tag, msg);
                    break;
                case 5:
                    Log.w(tag, msg);
                    break;
                case 6:
                    Log.e(tag, msg);
            }
        }

    }
}
