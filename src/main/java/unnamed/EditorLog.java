/*
 * Static logging front for the editor: each log call prefixes the given file name with a fixed tag
 * and passes the entry to one shared Logger4, but only while the enabled flag is set. setEnabled
 * flips that flag and also adds or removes that same logger in LogRegistry.
 */
package unnamed;

public class EditorLog {
    private static String tagPrefix= "MTMV[MTMVEditor]";
    private static boolean enabled = true;

    private static final Logger4 logger = new Logger4();

    /**
     * 设置日志是否开启
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
        if (enable) {
            LogRegistry.addLogger(getLogger());
        } else {
            LogRegistry.removeLogger(getLogger());
        }
    }

    /**
     * info 日志
     */
    public static void logInfo(String fileName, String content) {
        if (enabled) {
            String tag = tagPrefix + fileName;
            logger.info(tag, content);
        }

    }

    /**
     * 调试日志
     */
    public static void logDebug(String fileName, String content) {
        if (enabled) {
            String tag = tagPrefix + fileName;
            logger.debug(tag, content);
        }
    }

    /**
     * 错误日志
     */
    public static void logError(String fileName, Throwable throwable) {
        if (enabled) {
            String tag = tagPrefix + fileName;
            // No message text is passed, only the throwable, so the tag and the exception carry
            // the whole entry.
            logger.error(tag, null, throwable);
        }
    }

    public static Logger4 getLogger() {
        return logger;
    }
}
