/*
 * Declares the logging calls and hands out one lazily created AndroidLogger; the static enabled
 * flag is the switch AndroidLogger checks before it prints anything.
 */
package unnamed;

public abstract class AbstractLogger {
    /**
     * Starts false, so nothing prints until something sets it true.
     */
    protected volatile static boolean enabled=false;
    private static AbstractLogger instance;

    public static AbstractLogger getInstance() {
        if (instance == null) {
            instance = new AndroidLogger();
        }
        return instance;
    }

    // level: debug < info < warn < error
    public abstract void debug(String text, Object... params);

    public abstract void info(String text, Object... params);

    public abstract void warn(String text, Object... params);

    public abstract void warnWithException(Throwable throwable, String text, Object... params);

    public abstract void error(String text, Object... params);

    public abstract void logException(Throwable e);

}
