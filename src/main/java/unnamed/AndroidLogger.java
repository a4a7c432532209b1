/*
 * Writes log calls to the platform log under the tag "mtwebview", and only while enabled is true.
 * Every public method funnels into one of the two printLog overloads, which format the text,
 * prefix it with the calling class and method, and in the throwable overload append the stack
 * trace.
 */
package unnamed;

import android.util.Log;

public class AndroidLogger extends AbstractLogger {

    @Override
    public void debug(String text, Object... params) {
        printLog(Log.DEBUG, text, params);
    }

    @Override
    public void info(String text, Object... params) {
        printLog(Log.INFO, text, params);
    }

    @Override
    public void warn(String text, Object... params) {
        printLog(Log.WARN, text, params);
    }

    @Override
    public void warnWithException(Throwable tr, String text, Object... params) {
        printLog(tr, Log.WARN, text, params);
    }

    @Override
    public void error(String text, Object... params) {
        printLog(Log.ERROR, text, params);
    }

    @Override
    public void logException(Throwable e) {
        printLog(e, Log.ERROR, "error occurred.");
    }

    /**
     * The text goes through String.format with params, so a literal % must be written %%; e.g.
     * debug("x=%d", 3) reached from Foo.bar logs "[Foo#bar] x=3".
     */
    protected void printLog(int level, String text, Object... params) {
        if (enabled) {
            Log.println(level, "mtwebview", String.format("[%s] %s", callerTag(), String.format(text, params)));
        }
    }

    protected void printLog(Throwable tr, int level, String text, Object... params) {
        if (enabled) {
            // The stack trace goes on the next line of the same log entry.
            Log.println(level, "mtwebview", String.format("[%s] %s", callerTag(), String.format(text, params))
                    + "\n" + Log.getStackTraceString(tr));
        }
    }


    private String callerTag() {
        // Index 4 counts frames from callerTag (0) through printLog, this class's public method
        // and a Logger static method to the code that called Logger; a call that skips Logger tags
        // a different frame.
        StackTraceElement caller = new Throwable().getStackTrace()[4];
        String className = simplifyClassName(caller.getClassName());
        String method_fmt = "%s#%s";
        return String.format(method_fmt, className, caller.getMethodName());
    }

    private String simplifyClassName(String className) {
        // e.g. "a.b.Outer$Inner" becomes "Outer$Inner"; a name with no dot is returned unchanged.
        int lastIdx = className.lastIndexOf(".");
        if (lastIdx != -1) {
            return className.substring(lastIdx + 1);
        }
        return className;
    }

}
