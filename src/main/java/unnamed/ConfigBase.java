package unnamed;

/**
 * Base of a config started on the init thread: readers on other threads wait in ensureInitialized
 * until start has run.
 */
public abstract class ConfigBase implements Initializable {
    private boolean started;

    @Override
    public synchronized void start() {
        started = true;
        // Wakes every reader waiting in ensureInitialized.
        notifyAll();
    }

    @Override
    public synchronized boolean isLoaded() {
        return started;
    }

    /**
     * Blocks until start has run. On interrupt it restores the flag and returns, so the caller may
     * go on unstarted.
     */
    protected synchronized void ensureInitialized() {
        while (!started) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
