package unnamed;

/**
 * Lifecycle events an owner (activity or fragment) hands on to a component bound to it.
 */
public interface LifecycleCallbacks<T> {
    /**
     * owner is the activity or fragment that is resuming or pausing.
     */
    void onResume(Object owner);

    void onPause(Object owner);
}
