package unnamed;

/**
 * A host that runs one ApplicationListener in a GL view: runnables posted here run on the GL
 * thread before the next frame.
 */
public interface GLApplication {
    ApplicationListener getApplicationListener();

    void postRunnable(Runnable runnable);

    void logInfo(String tag, String message);

    void logInfo(String tag, String message, Throwable exception);

    void logError(String tag, String message);
}
