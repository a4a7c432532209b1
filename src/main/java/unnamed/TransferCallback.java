package unnamed;

/**
 * Results of the platform API requests run by TaskExecutorHolder, one request after another:
 * onProgress and onResult (or onError) for each, then onAllComplete. Called on the worker thread.
 */
public abstract class TransferCallback {

    /**
     * The tag is the request's url, taskId its index in the batch, and progress the percent of
     * requests done.
     */
    public void onProgress(String tag, long taskId, int progress) {
    }

    /**
     * @return whether the reply counts as a success
     */
    public boolean onResult(String tag, long taskId, String result) {
        // TaskExecutorHolder.run does not read this value.
        return false;
    }

    public void onError(String tag, long taskId, int errorCode, Exception e) {
    }

    public void onAllComplete() {
    }
}
