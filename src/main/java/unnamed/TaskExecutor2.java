package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

/**
 * Runs the analytics SDK's tasks one after another on the analytics thread.
 */
public final class TaskExecutor2 {
    private static TaskExecutor2 instance;
    private final Handler handler;

    private TaskExecutor2(Looper looper) {
        handler = new Handler(looper);
    }

    /**
     * Synchronized, so only one instance and one handler are created across threads.
     */
    public static synchronized TaskExecutor2 getInstance() {
        if (instance == null) {
            instance = new TaskExecutor2(AnalyticsThread.getInstance().getLooper());
        }
        return instance;
    }

    /**
     * Runs the task at once when called on the analytics thread, else queues it there.
     */
    public void execute(Runnable task) {
        // Running inline lets the task overtake tasks already queued on the analytics thread.
        if (Looper.myLooper() == handler.getLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void remove(Runnable task) {
        handler.removeCallbacks(task);
    }

    /**
     * The handler runs each time the analytics thread's queue goes idle, for as long as it returns
     * true.
     */
    public static void addIdleHandler(final MessageQueue.IdleHandler idleHandler) {
        getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Looper.myQueue() gives the calling thread's queue, which is why this is posted
                // to the analytics thread first.
                Looper.myQueue().addIdleHandler(idleHandler);
            }
        });
    }
}
