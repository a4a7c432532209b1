/*
 * Process-wide editor settings held in one eagerly created instance: a switch that turns editor
 * logging on or off, and a stored log level.
 */
package unnamed;

public class MVEditorGlobalConfig {
    /**
     * log日志的级别
     */
    private int logLevel = 7;

    /**
     * 设置是否输出Debug日志
     */
    public void setDebuggable(boolean logDebuggable) {
        EditorLog.setEnabled(logDebuggable);
        EditorLog.logInfo("MVEditorGlobalConfig",
            "logDebuggable:" + logDebuggable);
    }

    /**
     * Stores the level as given with no range check; the default is 7.
     */
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public int getLogLevel() {
        return logLevel;
    }

    //------------------单例------------------
    private MVEditorGlobalConfig() {
    }

    private static final MVEditorGlobalConfig instance = new MVEditorGlobalConfig();

    public static MVEditorGlobalConfig getInstance() {
        return instance;
    }
    //------------------单例------------------
}
