/*
 * Holds one recommended effect for the whole process and downloads its video to a cache file.
 * Callers store the effect with setEffectInfo, then call startDownload. The shared download
 * callback filters for this task and, on a final state, records the outcome and posts a
 * VideoLoadEvent. release cancels the task, unregisters the callback and drops the instance.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import org.greenrobot.eventbus.EventBus;


public class EffectRecommendHelper {
    private Integer downloadTaskId;
    private static final String videoCacheDir = PathUtils.getFilesSubDir("EffectRecommendVideo");
    private String videoUri;
    private String savePath;
    /**
     * Written from the download callback and read by the fragment; volatile makes the writes
     * visible across threads.
     */
    private volatile boolean loadSuccess;
    private volatile boolean loadFinished;
    private String effectDesc;
    private String effectId;
    private static EffectRecommendHelper instance = null;

    /**
     * Creates the instance lazily under the class lock, checking again inside so two racing
     * callers get the same object.
     */
    public static EffectRecommendHelper getInstance() {
        if (instance == null) {
            synchronized (EffectRecommendHelper.class) {
                if (instance == null) {
                    instance = new EffectRecommendHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Does not create the instance. It is false until something has called getInstance and stored
     * a URI, and false while offline.
     */
    public static boolean isAvailable() {
        return instance != null && instance.hasVideoUri()
                && NetworkUtils.isNetworkAvailable(BaseApplication.getInstance());
    }

    public void setEffectInfo(String videoUri, String effectDesc, String effectId) {
        // Ignored if any value is empty. The first complete set wins; later calls leave it
        // untouched while a URI is stored.
        if (TextUtils.isEmpty(videoUri) || TextUtils.isEmpty(effectDesc)
                || TextUtils.isEmpty(effectId)) {
            return;
        }
        if (!hasVideoUri()) {
            this.videoUri = videoUri;
            this.effectDesc = effectDesc;
            this.effectId = effectId;
        }
    }

    public boolean hasVideoUri() {
        return videoUri != null;
    }

    private void onDownloadResult(boolean isLoadSuc) {
        PartyLog.debug("EffectPushHelper", "onDownloadResult called isLoadSuc:" + isLoadSuc);
        this.loadFinished = true;
        this.loadSuccess = isLoadSuc;
        EventBus.getDefault().post(new VideoLoadEvent(videoUri, savePath, loadSuccess));
    }

    private DownloadManager2.DownloadCallback downloadListener = new DownloadManager2.DownloadCallback() {
        @Override
        public void onTaskUpdate(int taskId, int state, String error, int errorCode, long currentSize, long totalSize, int progress, Object extra) {
            // The callback sees every task, so it acts only on this helper's task id. State 6
            // counts as success and 8 as failure; other states are only logged.
            if (downloadTaskId != null && taskId == downloadTaskId) {
                PartyLog.debugFormat("EffectPushHelper", "onDownloadStateChanged->state:%d msg:%s percent:%d total:%d",
                        state, error, progress, totalSize);
                if (state == 6) {
                    onDownloadResult(true);
                } else if (state == 8) {
                    onDownloadResult(false);
                }
            }
        }
    };

    public void startDownload() {
        if (!isDownloadStarted()) {
            // Requires setEffectInfo to have stored a URI. The MD5 of the URI names the file, so
            // the same URI always maps to the same path. Repeat calls do nothing once a task id
            // exists.
            String saveFileName = Md5Util.md5Hex(videoUri.getBytes());
            String savePath = videoCacheDir + File.separator + saveFileName + ".mp4";
            // The callback is registered before the task is started.
            DownloadManager2.registerCallback(downloadListener);
            downloadTaskId = DownloadManager2.download(videoUri, savePath);
            this.savePath = savePath;
            PartyLog.debugFormat("EffectPushHelper", "startLoad called videoUri:%s savePath:%s", videoUri, savePath);
        }
    }

    public static void release() {
        if (instance != null) {
            DownloadManager2.cancel(instance.downloadTaskId, instance.savePath);
            DownloadManager2.unregisterCallback(instance.downloadListener);
            instance = null;
        }
    }

    public boolean isDownloadStarted(){
        return downloadTaskId != null;
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public String getSavePath(){
        return savePath;
    }

    public String getVideoUri(){
        return videoUri;
    }

    public String getEffectDesc(){
        return effectDesc;
    }

    public String getEffectId(){
        return effectId;
    }
}
