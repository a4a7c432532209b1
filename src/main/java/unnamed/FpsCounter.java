/*
 * Counts calls to computeFps, one per frame. Once at least a second has built up, it takes the
 * count as the frame rate, hands it to the listener and starts a new window. The listener runs
 * through the given handler while that handler is still reachable, and directly on the calling
 * thread otherwise.
 */
package unnamed;

import android.os.Handler;

import java.lang.ref.WeakReference;

public final class FpsCounter {

    /**
     * Starts at 0, so the first call adds the whole current clock time and at once reports a rate
     * of 0.
     */
    private long lastCallMillis = 0;

    private long accumulatedMillis = 0;

    private long frameCount = 0;

    private long fps;

    private Listener listener;

    private WeakReference<Handler> handlerRef;

    public FpsCounter(Listener listener, Handler handler) {
        this.listener = listener;
        handlerRef = new WeakReference<>(handler);
    }

    public long computeFps() {
        long now = System.currentTimeMillis();
        accumulatedMillis += (now - lastCallMillis);
        if (accumulatedMillis >= 1000) {
            fps = frameCount;
            if (listener != null) {
                Handler handler = handlerRef.get();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFpsChanged(fps);
                        }
                    });
                } else {
                    listener.onFpsChanged(fps);
                }
            }
            // The call that closes a window is not counted. For example, calls 33 ms apart reach
            // 1023 ms on the 31st, after 30 counted calls, so the rate is 30.
            frameCount = 0;
            accumulatedMillis = 0;
        } else {
            frameCount++;
        }
        lastCallMillis = now;
        return fps;
    }

    public interface Listener {
        void onFpsChanged(long fps);
    }

}
