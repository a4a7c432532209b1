package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Background tasks on a shared pool, and posts to the main thread.
 */
public class ThreadUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Core and maximum are both 4, and the queue is unbounded: at most 4 tasks run at once, others
     * wait.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(4, 4, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    static {
        // Idle threads end after 60 s, so an unused pool holds no threads.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    /**
     * A task that runs under its name: the worker thread carries it while doWork runs.
     */
    public abstract static class NamedRunnable implements Runnable {
        private final String name;

        public NamedRunnable(String name) {
            this.name = name;
        }

        @Override
        public final void run() {
            Thread thread = Thread.currentThread();
            String oldName = thread.getName();
            thread.setName(name);
            try {
                doWork();
            } finally {
                // Restored in finally, so a pooled thread never keeps a task's name after it
                // throws.
                thread.setName(oldName);
            }
        }

        public abstract void doWork();
    }

    /**
     * Holds its target weakly, so a finished task does not keep a closed screen alive.
     */
    public abstract static class ReferenceTask<T> extends NamedRunnable {
        private final WeakReference<T> reference;

        public ReferenceTask(String name, T target) {
            super(name);
            this.reference = new WeakReference<>(target);
        }

        public T getReference() {
            // Null once the target is collected; doWork has to check for it.
            return reference.get();
        }
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * Drops a task that has not started yet.
     */
    public static void remove(Runnable task) {
        // Only matches the same Runnable object passed to execute; a task already running is not
        // affected.
        EXECUTOR.remove(task);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Always posts, also when called on the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // Runs on the main thread after the delay.
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void removeFromUiThread(Runnable runnable) {
        MAIN_HANDLER.removeCallbacks(runnable);
    }

    public static String currentThreadName() {
        return Thread.currentThread().getName();
    }
}
