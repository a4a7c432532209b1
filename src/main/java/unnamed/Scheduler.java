package unnamed;

/**
 * Holds posted runnables until they are handed on to a sink.
 */
interface Scheduler {
    /**
     * Passes the held runnables on to sink.
     */
    void drainTo(TaskSink sink);
}
