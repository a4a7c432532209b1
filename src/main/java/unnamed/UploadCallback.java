/*
 * Receives an upload's lifecycle events from MtUploader, each tagged with that upload's id.
 */
package unnamed;

public interface UploadCallback {
    void onUploadError(String id, int  keyCode, String msg);

    void onUploadSuccess(String id, String msg);

    void onUploadProgress(String id, int progress);

    void onUploadStart(String id);

    void onUploadRetry(String id, int keyCode);

    void onUploadFailed(String id, int keyCode, String msg);
}
