/*
 * Shared helpers for the upload service: a lock-guarded, duplicate-free list of pending record
 * beans, error-code checks, one token-caching rule, and a lazily created FileRecorder.
 * QiniuUploadManager uses that recorder to save chunk progress, and deleteRecord clears entries
 * from it.
 */
package unnamed;

import com.renvozo.mtuploader.bean.MtTokenBean;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UploadUtils {
    private static final Object lock = new Object();
    private static final List<MtUploadBean> pendingRecords = new ArrayList<>();
    private static volatile Recorder recorder;
    private static final Object recorderLock = new Object();

    /**
     * Duplicates are detected with contains, so equal beans are stored only once.
     */
    public static void addRecord(MtUploadBean uploadBean) {
        synchronized (lock) {
            if (!pendingRecords.contains(uploadBean)) {
                pendingRecords.add(uploadBean);
            }
        }
    }

    public static void addRecords(List<MtUploadBean> uploadBeanList) {
        synchronized (lock) {
            for (MtUploadBean bean : uploadBeanList) {
                if (!pendingRecords.contains(bean)) {
                    pendingRecords.add(bean);
                }
            }
        }
    }

    /**
     * Returns whether the bean was present; forgetRecord does the same removal without reporting a
     * result.
     */
    public static boolean removeRecord(MtUploadBean uploadBean) {
        synchronized (lock) {
            boolean remove = false;
            if (!pendingRecords.isEmpty()) {
                remove = pendingRecords.remove(uploadBean);
            }
            return remove;
        }
    }

    public static void forgetRecord(MtUploadBean uploadBean) {
        synchronized (lock) {
            if (!pendingRecords.isEmpty()) {
                pendingRecords.remove(uploadBean);
            }
        }
    }

    /**
     * Returns true only for the five codes listed.
     */
    public static boolean isRetryableError(int errorCode) {
        return errorCode == -1 || errorCode == -1001 || errorCode == -1003 || errorCode == -1004 || errorCode == -1005;
    }

    public static boolean isUnauthorized(int statusCode) {
        return statusCode == 401;
    }

    /**
     * Only code -2 caches the token, via MtTokenUtil.cacheToken; the next requestToken for the
     * same bean then consumes it instead of calling the server.
     */
    public static void handleTokenResult(int code, MtUploadBean uploadBean, MtTokenBean tokenBean) {
        if (code == -2) {
            MtTokenUtil.cacheToken(uploadBean, tokenBean);
        }
    }

    public static Recorder getRecorder() {
        // Double-checked creation on the volatile field. If FileRecorder throws IOException, the
        // field stays null and the next call tries again, so callers must handle a null result.
        if (recorder == null) {
            synchronized (recorderLock) {
                if (recorder == null) {
                    try {
                        String recorderDir = MainApplication.getAppContext().getFilesDir() + "/QiniuAndroid";
                        MtLogger.info("MtUploadUtils", "recorderDir:" + recorderDir);
                        recorder = new FileRecorder(recorderDir);
                    } catch (IOException e) {
                        MtLogger.error("MtUploadUtils", e);
                    }
                }
            }
        }
        return recorder;
    }

    public static void deleteRecord(MtUploadBean recordInfo) {
        if (recorder == null) {
            getRecorder();
        }

        // Progress is deleted under both key prefixes passed to TokenKeyUtil.buildKey, so a record
        // saved under either one is removed; when no recorder exists, nothing happens.
        if (recorder != null) {
            String keyQiNiu = TokenKeyUtil.buildKey("qiniu", recordInfo);
            recorder.del(keyQiNiu);

            String keyMeiTu = TokenKeyUtil.buildKey("meitu", recordInfo);
            recorder.del(keyMeiTu);
        }
    }

    public static void deleteRecords(List<MtUploadBean> recordInfoList) {
        if (recordInfoList != null && !recordInfoList.isEmpty()) {
            for (MtUploadBean uploadBean : recordInfoList) {
                deleteRecord(uploadBean);
            }
        }
    }

}
