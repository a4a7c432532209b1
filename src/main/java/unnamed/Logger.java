/*
 * Static entry point for logging: each method forwards to the one AbstractLogger taken when this
 * class initializes. Going through here matters, because AndroidLogger builds its caller tag by
 * counting a fixed number of stack frames, and one of those frames is a method of this class.
 */
package unnamed;

public class Logger {
    private static final AbstractLogger delegate;

    static {
        delegate = AbstractLogger.getInstance();
    }

    public static void debug(String text, Object... params) {
        delegate.debug(text, params);
    }

    public static void info(String text, Object... params) {
        delegate.info(text, params);
    }

    public static void warn(String text, Object... params) {
        delegate.warn(text, params);
    }

    public static void warnWithException(Throwable tr, String text, Object... params) {
        delegate.warnWithException(tr, text, params);
    }

    public static void error(String text, Object... params) {
        delegate.error(text, params);
    }

    public static void logException(Throwable e) {
        delegate.logException(e);
    }


}
