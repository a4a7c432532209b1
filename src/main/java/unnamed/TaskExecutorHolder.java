package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the platform API requests off the main thread: execute queues them on one worker, so
 * batches run one after another; executeAsync gives each batch a thread of its own.
 */
public class TaskExecutorHolder {
    private static final TaskExecutorHolder instance = new TaskExecutorHolder();

    private final ExecutorService serial = Executors.newSingleThreadExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static TaskExecutorHolder getInstance() {
        return instance;
    }

    public void execute(TransferCallback callback, HttpParam... params) {
        // Every call queues behind the earlier ones; each request in a batch waits for the
        // previous request.
        serial.execute(() -> run(callback, params));
    }

    public void executeAsync(TransferCallback callback, HttpParam... params) {
        pool.execute(() -> run(callback, params));
    }

    /**
     * Each request reports its reply (HTTP error bodies included) to onResult, or a transport
     * failure to onError with code -1; progress is the share of requests done, in percent.
     */
    private static void run(TransferCallback callback, HttpParam[] params) {
        for (int i = 0; i < params.length; i++) {
            HttpParam param = params[i];
            try {
                HttpResponse response = HttpClient.getInstance().execute(param.toRequest());
                // Example: with 4 requests, progress reads 25, 50, 75, 100. A failed request gets
                // no onProgress.
                callback.onProgress(param.url, i, (i + 1) * 100 / params.length);
                // The returned success flag is not read here.
                callback.onResult(param.url, i, response.getBodyString());
            } catch (Exception e) {
                callback.onError(param.url, i, -1, e);
            }
        }
        // Called even when every request failed; with no params it is the only call.
        callback.onAllComplete();
    }
}
