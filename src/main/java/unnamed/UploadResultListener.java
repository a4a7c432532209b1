/*
 * Callback that receives each upload post's elapsed milliseconds and its HTTP response.
 */
package unnamed;

public interface UploadResultListener {

    void onUploadResult(long span, HttpClient2.Response2 rsp);

}
