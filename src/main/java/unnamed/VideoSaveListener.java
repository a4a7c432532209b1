package unnamed;

/**
 * Save progress and result of an edited video.
 */
public interface VideoSaveListener {
    void onSaveProgress(long processedTimeInMs, long totalTimeInMs);

    void onSaveResult(boolean success);
}
