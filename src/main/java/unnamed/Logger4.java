package unnamed;

import android.util.Log;

/**
 * Logcat output of the MV editor's log (EditorLog): one line under the caller's tag.
 */
public class Logger4 {
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * The throwable's stack trace is logged with the message.
     */
    public void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
