package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands values on to a listener on the main thread, the latest one only: values enqueued before
 * the listener got the last one replace it (a burst of scroll positions gives one seek).
 */
public class LongValueDispatcher {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OnValueListener listener;
    private long pendingValue;
    private boolean pending;
    private boolean stopped;

    private final Runnable dispatch = new Runnable() {
        @Override
        public void run() {
            long value;
            synchronized (LongValueDispatcher.this) {
                // A stop between post and run drops the pending value.
                if (!pending || stopped) {
                    return;
                }
                pending = false;
                value = pendingValue;
            }
            // Called outside the lock, so other threads can enqueue while the listener runs.
            listener.onValue(value);
        }
    };

    public LongValueDispatcher(OnValueListener listener) {
        this.listener = listener;
    }

    public synchronized void enqueue(long value) {
        if (stopped) {
            return;
        }
        pendingValue = value;
        // Only one post is outstanding. Later values overwrite pendingValue, so enqueue 1, 2, 3
        // before it runs gives one onValue(3).
        if (!pending) {
            pending = true;
            handler.post(dispatch);
        }
    }

    public synchronized void stop() {
        // stopped is never cleared; after stop every value is ignored.
        stopped = true;
        pending = false;
        handler.removeCallbacks(dispatch);
    }

    public interface OnValueListener {
        void onValue(long value);
    }
}
