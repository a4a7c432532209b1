package unnamed;

/**
 * The activity or fragment side: it takes the callbacks (ActivityCallbacks or FragmentCallbacks)
 * it hands its lifecycle events on to.
 */
public interface ActivityCallback {
    /**
     * Receives the callbacks to hand this activity's or fragment's lifecycle events to.
     */
    void attachListener(LifecycleCallbacks<?> callbacks);
}
