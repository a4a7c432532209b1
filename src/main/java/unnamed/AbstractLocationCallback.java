package unnamed;

/**
 * Callback that holds the listener currently registered for it; LocationManager sets this each
 * time it installs a new listener.
 */
public abstract class AbstractLocationCallback implements LocationCallback {
    public LocationListenerBase listener;

    public void setListener(LocationListenerBase listener) {
        this.listener = listener;
    }
}
