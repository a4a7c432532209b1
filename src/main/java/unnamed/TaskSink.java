package unnamed;

/**
 * Takes runnables to run: in order, ahead of the others or after a delay.
 */
interface TaskSink {
    void post(Runnable r);

    /**
     * Runs before the runnables already waiting.
     */
    void postAtFront(Runnable r);

    void postDelayed(Runnable r, long delay);

    void remove(Runnable r);
}
