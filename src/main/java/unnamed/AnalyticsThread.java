package unnamed;

import android.os.HandlerThread;

/**
 * The analytics worker thread, started on first use; the SDK's tasks and AnalyticsService's
 * messages run on its looper.
 */
public final class AnalyticsThread extends HandlerThread {
    private static AnalyticsThread instance;

    private AnalyticsThread() {
        super("Teemo-Worker");
    }

    /**
     * Synchronized, so concurrent first calls create and start one thread only; nothing here ever
     * quits it.
     */
    public static synchronized AnalyticsThread getInstance() {
        if (instance == null) {
            instance = new AnalyticsThread();
            instance.start();
        }
        return instance;
    }
}
