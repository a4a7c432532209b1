/*
 * Turns each FileDownloader callback into one call to the abstract onTaskUpdate with a status from
 * 1 to 9 and a percent. Callbacks that receive byte counts go through notifyProgress. The other
 * callbacks go through notifyState, which reads the counts from the task. Both then reach
 * dispatchUpdate. When the task carries an MTUnzipTag, dispatchUpdate reserves part of the percent
 * range for unzipping and runs the unzip when status 5 arrives.
 */
package unnamed;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.renvozo.partynow.framework.component.download.MTUnzipTag;

public abstract class DownloadListener2 extends FileDownloadListener {

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // The status numbers passed here match the indices named by DownloadHelper2.getStatusName.
        notifyProgress(task, 1, soFarBytes, totalBytes);
    }

    @Override
    protected void started(BaseDownloadTask task) {
        notifyState(task, 2, "");
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        notifyProgress(task, 3, soFarBytes, totalBytes);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        notifyProgress(task, 4, soFarBytes, totalBytes);
    }

    @Override
    protected void blockComplete(BaseDownloadTask task) {
        notifyState(task, 5, "");
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        notifyState(task, 6, "");
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        notifyProgress(task, 7, soFarBytes, totalBytes);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable ex) {
        // A null exception is reported with an empty error string.
        notifyState(task, 8, ex != null ? ex.getMessage() : "");
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        // getStatusName has no case for status 9, so that status is named "null" there.
        notifyState(task, 9, "");
    }

    @Override
    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        // Retries are only logged and never reach onTaskUpdate.
        super.retry(task, ex, retryingTimes, soFarBytes);
        PartyLog.debug("MTDownloaderListener",
            "retry() called with: task = [" + task + "], ex = [" + ex + "], retryingTimes = ["
                + retryingTimes + "], soFarBytes = [" + soFarBytes + "]");
    }

    /**
     * Reads the byte counters from the task itself. It uses the large-file getters when
     * isLargeFile is set and the small-file getters otherwise.
     */
    private void notifyState(BaseDownloadTask task, int status, String error) {
        int taskId = task.getId();
        int taskCode = task.getStatus();
        long soFarBytes;
        long totalBytes;
        if (task.isLargeFile()) {
            soFarBytes = task.getLargeFileSoFarBytes();
            totalBytes = task.getLargeFileTotalBytes();
        } else {
            soFarBytes = task.getSmallFileSoFarBytes();
            totalBytes = task.getSmallFileTotalBytes();
        }

        int percent;
        // A total of 0 or less, such as an unknown size, gives 0 percent instead of dividing by
        // zero.
        if (totalBytes <= 0) {
            percent = 0;
        } else {
            // The math is done in float and truncated, so 750 of 1000 bytes gives 0.75 * 100 = 75.
            percent = (int) (soFarBytes * 1.0f / totalBytes * 100);
        }

        dispatchUpdate(taskId, status, error, taskCode, soFarBytes, totalBytes, percent, task);
    }

    /**
     * The int counts from the callback are widened to long, and the percent is computed the same
     * way as in notifyState.
     */
    private void notifyProgress(BaseDownloadTask task, int status, long soFarBytes, long totalBytes) {
        int taskId = task.getId();
        int taskCode = task.getStatus();

        int percent;
        if (totalBytes <= 0) {
            percent = 0;
        } else {
            percent = (int) (soFarBytes * 1.0f / totalBytes * 100);
        }

        dispatchUpdate(taskId, status, "", taskCode, soFarBytes, totalBytes, percent, task);
    }

    private void dispatchUpdate(int taskId, int status, String error, int code, long soFarBytes,
        long totalBytes, int percent, BaseDownloadTask task) {
        // The tag under R.id.mtdownload_unzip_tag is what DownloadManager2.download attaches when
        // an unzip bean is given.
        Object tag = task.getTag(R.id.mtdownload_unzip_tag);
        if (tag != null && tag instanceof MTUnzipTag) {
            final MTUnzipTag unzipBean = (MTUnzipTag) tag;
            int currentPct = percent;
            // The download part is scaled to (1 - ratio) of the bar. With a ratio of 0.2, 50%
            // downloaded is reported as 40.
            currentPct = (int) (currentPct * (1.0f - unzipBean.getRatio()));
            // Status 6 (completed) always reports 100, whatever the scaling.
            if (status == 6) {
                currentPct = 100;
            }
            // Status 5 starts the unzip. Every unzip report keeps status 5 and puts a stage
            // message in the error slot. The bean state moves from 0 (start) to 1 (unzipping),
            // then to 2 (success) or 3 (failure).
            if (status == 5) {
                final String zipPath = unzipBean.getZipPath();
                final String extractPath = unzipBean.getExtraPath();
                unzipBean.setState(0);
                onTaskUpdate(taskId, status, "start_unzip", code, soFarBytes, totalBytes, currentPct,
                    unzipBean);
                // The start value is copied into a final local so the lambda can use it. Each
                // progress value is multiplied by the ratio and added to it.
                final int start = currentPct;
                boolean result = ZipExtractor.unzip(zipPath, extractPath, progress -> {
                    unzipBean.setState(1);
                    onTaskUpdate(taskId, status, "unziping", code, soFarBytes, totalBytes,
                        start + (int) (progress * unzipBean.getRatio()), unzipBean);
                });
                // The name aside, this value is a percent: the scaled download part plus the whole
                // unzip share. For example, 80 + (int)(100 * 0.2) = 100.
                int newStatus = currentPct + (int) (100 * unzipBean.getRatio());
                if (result) {
                    // The zip file is deleted only after a successful unzip, and only when the
                    // bean asks for it.
                    if (unzipBean.isDelete()) {
                        FileUtils3.deleteFile(zipPath);
                    }
                    unzipBean.setState(2);
                    onTaskUpdate(taskId, status, "unzip_success", code, soFarBytes, totalBytes,
                        newStatus, unzipBean);
                } else {
                    unzipBean.setState(3);
                    onTaskUpdate(taskId, status, "unzip_failed", code, soFarBytes, totalBytes, newStatus,
                        unzipBean);
                }
            } else {
                onTaskUpdate(taskId, status, error, code, soFarBytes, totalBytes, currentPct, unzipBean);
            }
        } else {
            // Without an unzip tag, the unscaled percent is passed on, along with the raw tag,
            // which may be null.
            onTaskUpdate(taskId, status, error, code, soFarBytes, totalBytes, percent, tag);
        }
    }

    /**
     * 通知下载任务状态
     */
    public abstract void onTaskUpdate(int taskId, int status, String error, int code, long soFarBytes,
        long totalBytes, int percent, Object bean);

}
