/*
 * Runs posted tasks in order on one background thread that the constructor starts.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerWorker {
    protected HandlerThread thread;
    protected volatile Handler handler;

    public HandlerWorker() {
        thread = new HandlerThread("web_handler_thread");
        thread.start();
        // getLooper waits until the new thread's looper exists.
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }
}
