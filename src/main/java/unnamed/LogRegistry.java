package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The loggers that are switched on (EditorLog.setEnabled adds and removes its logger).
 */
public class LogRegistry {
    /**
     * Copy-on-write, so the list can be read while loggers are added or removed.
     */
    private static final List<Logger4> loggers = new CopyOnWriteArrayList<>();

    public static void addLogger(Logger4 logger) {
        // Keeps each logger once, so one remove takes it out.
        if (!loggers.contains(logger)) {
            loggers.add(logger);
        }
    }

    public static void removeLogger(Logger4 logger) {
        loggers.remove(logger);
    }
}
