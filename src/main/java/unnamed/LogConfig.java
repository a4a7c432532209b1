package unnamed;

/**
 * Turns the push kit's log output on and off.
 */
public class LogConfig {

    /**
     * Installs the logger as the kit's output, which turns its logging on.
     */
    public static void setLogger(PushLogger.Logger logger) {
        // Same as enableLog.
        enableLog(logger);
    }

    public static void enableLog(PushLogger.Logger logger) {
        logger.setEnabled(true);
    }

    public static void disableLog(PushLogger.Logger logger) {
        logger.setEnabled(false);
    }
}
