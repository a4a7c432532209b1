/*
 * Sends log lines to Android logcat with "[TeemoLog]-" added in front of the tag. Levels 3 to 6
 * map to debug, info, warn and error.
 */
package unnamed;

import android.util.Log;

class LogcatLogger implements LogSink {
    static int level = 7;

    @Override
    public void log(int level, String tag, String msg) {
        if (level < LogcatLogger.level) return;

        // A level that passes the check but lies outside 3..6, such as the default 7, matches no
        // case, so nothing is printed.
        switch (level) {
            case 3:
                Log.d("[TeemoLog]-" + tag, msg);
                break;
            case 4:
                Log.i("[TeemoLog]-" + tag, msg);
                break;
            case 5:
                Log.w("[TeemoLog]-" + tag, msg);
                break;
            case 6:
                Log.e("[TeemoLog]-" + tag, msg);
                break;
        }
    }

    @Override
    public int getLevel() {
        return level;
    }
}
