/*
 * Exposes a frame object and timestamp, with a listener for creation, change and destruction.
 */
package unnamed;

public interface FrameTarget {
    interface Listener {
        void onCreated(FrameTarget target);

        void onChanged(FrameTarget target);

        void onDestroyed(FrameTarget target);
    }

    void setListener(FrameTarget.Listener listener);

    long getTimestamp();

    Object getFrame();
}
