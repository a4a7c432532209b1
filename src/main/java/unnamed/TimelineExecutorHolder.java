/*
 * Lazily creates one shared executor, using double-checked locking over a volatile field so that
 * all callers get the same instance. A core size of 0, a maximum of 1 and an unbounded queue mean
 * tasks run one at a time, in submission order, on at most one named thread, which exits after 60
 * idle seconds.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TimelineExecutorHolder {

    private static volatile ExecutorService executor = null;

    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (TimelineExecutorHolder.class) {
                if (executor == null) {
                    executor = new ThreadPoolExecutor(0, 1,
                            60L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("MVEditor-createTimeline"));
                }
            }
        }
        return executor;
    }
}
