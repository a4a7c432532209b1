/*
 * Callbacks for a task identified by a string id; start, progress, completion, failure and cancel
 * all report their status as strings.
 */
package unnamed;

public interface TaskCallback {
    void onError(int errorCode);
    void onComplete(String id, String isSuccess);
    void onFailure(String id, String error);
    void onCancel(String id, String isSuccess);
    void onProgress(String id, String processRate);
    void onStart(String id, String isSuccess);
}
