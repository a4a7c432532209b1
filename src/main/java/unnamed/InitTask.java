package unnamed;

/**
 * Starts the analytics context off the main thread, then runs what waits for it.
 */
class InitTask implements Runnable {
    private final TeemoContext context;
    private final Runnable onStarted;

    InitTask(TeemoContext context, Runnable onStarted) {
        this.context = context;
        this.onStarted = onStarted;
    }

    @Override
    public void run() {
        context.start();
        // onStarted runs whether or not the context is ready, so nothing waiting on it is held
        // back.
        if (!context.isReady()) {
            Logger3.error("InitTask", "App key, password, RSA key or et version missing: events are stored but not uploaded.");
        }
        onStarted.run();
    }
}
