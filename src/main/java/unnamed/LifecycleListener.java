package unnamed;

/**
 * Told on the GL thread when the host pauses, resumes and is disposed.
 */
public interface LifecycleListener {
    /**
     * pause and resume come in pairs before dispose.
     */
    void pause();

    void resume();

    void dispose();
}
