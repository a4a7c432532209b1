/*
 * Wraps FileDownloader behind static calls: init configures it, the download overloads create and
 * start tasks, and pause, cancel and isDownloaded act on the returned ids. A lazily created
 * singleton holds a default listener and a callback list. Downloads started without an explicit
 * listener report through that default listener, which shows a toast and forwards each update to
 * every registered callback. setGlobalListener swaps that listener, and downloads started
 * afterwards use the new one.
 */
package unnamed;

import android.app.Application;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.renvozo.partynow.framework.component.download.MTUnzipTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 下载管理工具
 */
public class DownloadManager2 {

    /**
     * Created on the first getInstance call. That first creation also turns off FileDownloader
     * logging.
     */
    private static DownloadManager2 instance = null;
    /**
     * contains() compares by equals, so the same callback object is never registered twice.
     */
    private volatile List<DownloadCallback> callbacks = new ArrayList<>();

    private DownloadManager2() {}

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
            // 关闭下载器日志
            FileDownloadLog.NEED_LOG = false;
        }
        return instance;
    }

    /**
     * Registering a callback that is already present does nothing.
     */
    private void addCallback(DownloadCallback callback) {
        if (callbacks != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
            PartyLog.debug("MTDownloader", "onDownloadStateChanged() add callback");
        }
    }

    public static void registerCallback(DownloadCallback callback) {
        getInstance().addCallback(callback);
    }

    public static void unregisterCallback(DownloadCallback callback) {
        getInstance().removeCallback(callback);
    }

    /**
     * Removing a callback that was never added does nothing.
     */
    private void removeCallback(DownloadCallback callback) {
        if (callbacks != null && callbacks.contains(callback)) {
            callbacks.remove(callback);
            PartyLog.debug("MTDownloader", "onDownloadStateChanged() remove callback");
        }
    }


    /**
     * 初始化下载器
     */
    public static void init(Application application, int threadNum) {
        // The connect and read timeouts are both 60000 ms. threadNum caps how many downloads use
        // the network at once. The library expects this setup during the Application's onCreate,
        // before any task is created.
        FileDownloadUrlConnection.Creator connectionCreator = new FileDownloadUrlConnection.Creator(
            new FileDownloadUrlConnection.Configuration().readTimeout(60000).connectTimeout(60000));
        FileDownloader.setupOnApplicationOnCreate(application).connectionCreator(connectionCreator).maxNetworkThreadCount(threadNum)
            .commit();
    }

    /**
     * The listener is attached only when it is non-null. Attaching the unzip bean makes
     * DownloadListener2 unzip the file on block completion. The returned id is the handle for
     * pause, cancel and isDownloaded.
     */
    public static int download(String url, String path, boolean forceReDownload, MTUnzipTag unzipBean, DownloadListener2 listener) {
        BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(path).setForceReDownload(forceReDownload);
        if (listener != null) {
            task.setListener(listener);
        }
        if (unzipBean != null) {
            task.setTag(R.id.mtdownload_unzip_tag, unzipBean);
        }
        task.start();
        return task.getId();
    }

    public static int download(String url, String path, DownloadListener2 listener) {
        return download(url, path, false, null, listener);
    }

    public static int download(String url, String path, boolean forceReDownload, MTUnzipTag unzipBean) {
        // Uses the manager's current listener, so updates reach the callbacks added through
        // registerCallback unless setGlobalListener has replaced it.
        return download(url, path, forceReDownload, unzipBean, getInstance().listener);
    }

    public static int download(String url, String path, MTUnzipTag unzipBean) {
        // Downloads that carry an unzip bean are always forced to download again.
        return download(url, path, true, unzipBean);
    }

    public static int download(String url, String path) {
        return download(url, path, false, null);
    }

    public static void pause(int id) {
        FileDownloader.getImpl().pause(id);
    }

    /**
     * Stops a download and deletes what it fetched; a null id means none was started.
     */
    public static void cancel(Integer id, String path) {
        if (id != null) {
            // The running task is paused before clear drops its stored progress and the file at
            // path.
            FileDownloader.getImpl().pause(id);
            FileDownloader.getImpl().clear(id, path);
        }
    }

    public static void setGlobalListener(DownloadListener2 listener) {
        getInstance().listener = listener;
    }

    public static boolean isDownloaded(int id, String path) {
        // Compares the library's raw status byte, not the DownloadHelper2 index.
        return FileDownloader.getImpl().getStatus(id, path) == FileDownloadStatus.completed;
    }

    private DownloadListener2 listener = new DownloadListener2() {
        @Override
        public void onTaskUpdate(int taskId, int status, String error, int code, long soFarBytes,
            long totalBytes, int percent, Object bean) {
            // The toast shows the task id, percent, status name and error, for example "task@3:
            // {40% progress }".
            ToastUtils
                .show(String.format(Locale.getDefault(), "task@%d: {%d%% %s %s}", taskId, percent,
                    DownloadHelper2.getStatusName(status), error));
            // A copy of the list is taken before the loop, so callbacks removed during dispatch
            // do not shift the remaining ones out of this update.
            if (callbacks != null) {
                List<DownloadCallback> snapshot = new ArrayList<>(callbacks);
                int size = snapshot.size();
                DownloadCallback callback = null;
                for (int i = 0; i < size; i++) {
                    callback = snapshot.get(i);
                    // Null entries in the list are skipped.
                    if (callback != null) {
                        callback
                            .onTaskUpdate(taskId, status, error, code, soFarBytes, totalBytes, percent,
                                bean);
                    }
                }
            }
        }
    };

    /**
     * Receives the same arguments as DownloadListener2.onTaskUpdate. The status uses the
     * getStatusName numbering, and bean is the task's tag.
     */
    public interface DownloadCallback {

        void onTaskUpdate(int taskId, int status, String error, int code, long soFarBytes,
            long totalBytes, int percent, Object bean);

    }

}
