/*
 * Runs one upload per call. The bean's callback hears the start at once, then percent progress
 * from Qiniu's progress handler, and then one of success or failure from the completion handler.
 * The key and token come from the caller. A subclass must set uploadManager before upload is
 * called, and tokenKeyUtil must be set before getKeyGenerator is used.
 */
package unnamed;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.renvozo.mtuploader.bean.MtUploadBean;

import org.json.JSONObject;

/**
 * Puts a file to the upload service with Qiniu's upload protocol and reports to the bean's
 * callback: start, progress in percent, then the service's reply (success) or its status code and
 * error (failure). An upload stopped through UploadUtils.addRecord is cancelled.
 */
public abstract class BaseUploadManager implements UploadErrorCallback {
    protected UploadManager uploadManager;
    private TokenKeyUtil tokenKeyUtil;

    protected void setTokenKeyUtil(TokenKeyUtil tokenKeyUtil) {
        this.tokenKeyUtil = tokenKeyUtil;
    }

    protected KeyGenerator getKeyGenerator() {
        return tokenKeyUtil.getKeyGenerator();
    }

    @Override
    public void upload(final MtUploadBean bean, String key, String token) {
        final UploadCallback callback = bean.getCallback();
        callback.onUploadStart(bean.getId());
        UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // Qiniu reports a fraction from 0 to 1, which is truncated rather than rounded:
                // 0.375 gives (int) 37.5 = 37.
                callback.onUploadProgress(bean.getId(), (int) (percent * 100));
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Qiniu polls this while the upload runs, and the upload stops as soon as
                // removeRecord returns true for this bean.
                return UploadUtils.removeRecord(bean);
            }
        });
        uploadManager.put(bean.getFile(), key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    callback.onUploadSuccess(bean.getId(), response == null ? null : response.toString());
                } else {
                    // On failure the callback gets Qiniu's status code and error text instead of a
                    // reply body.
                    callback.onUploadFailed(bean.getId(), info.statusCode, info.error);
                }
            }
        }, options);
    }
}
