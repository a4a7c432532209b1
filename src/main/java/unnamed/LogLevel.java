package unnamed;

/**
 * Analytics log levels, numbered as android.util.Log's; a level outside 3 to 7 turns the output off.
 */
public enum LogLevel {
    VERBOSE(2), DEBUG(3), ERROR(6);

    /**
     * The same numbers as android.util.Log's: VERBOSE 2, DEBUG 3, ERROR 6.
     */
    final int level;

    LogLevel(int level) {
        this.level = level;
    }
}
