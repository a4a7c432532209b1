/*
 * Routes error logs. Outside the alpha channel they go only to PartyLog. Alpha builds also write
 * to logcat and append the full stack trace, or the bare message when no throwable is given, to
 * the crash or ANR log file chosen by crashOrAnr.
 */
package unnamed;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionLogger {

    public static void logError(String tag, String msg, Throwable tr, boolean crashOrAnr) {
        if (!AppConfigure.isAlphaChannel()) {
            PartyLog.verboseFormat(tag, msg, tr);
            return;
        }

        Log.e(tag, msg, tr);
        String content = tr != null ? stackTraceToString(tr) : msg;
        String logPath = crashOrAnr ? PathUtils.getCrashLogPath() : PathUtils.getAnrLogPath();
        LogUtils.appendLog(tag, content, logPath);
    }

    public static String stackTraceToString(Throwable exception) {
        StringWriter stringWriter = new StringWriter(256);
        PrintWriter printWriter = new PrintWriter(stringWriter, false);
        exception.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }
}
