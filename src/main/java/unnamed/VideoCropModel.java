/*
 * Implements the crop model by delegating almost every call to one VideoCropController built for
 * the video path, and listens to that controller's save events. The constructor registers itself
 * as the controller's save listener and obtains the shared filter configuration provider.
 * loadVideo fetches the filter configuration through ThreadUtils.execute and reports it through
 * the ModelCallback, which also receives the forwarded save events. Nothing is reported until
 * setCallback has been called.
 */
package unnamed;

import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

public class VideoCropModel implements VideoCropController.SaveCallback,VideoCropContract.Model {
    private String videoPath;
    private String lastPath;
    private boolean prepared;
    private ModelCallback callback;
    private BasicFilterConfigProvider filterRepository;
    private VideoCropController editor;
    private String cacheDir;

    public VideoCropModel(String videoPath){
        this.videoPath = videoPath;
        cacheDir = PathUtils.getCropDir();
        editor = new VideoCropController(videoPath);
        editor.setSaveListener(this);
        filterRepository = BasicFilterConfigProvider.getInstance(BaseApplication.getInstance2());
    }

    /**
     * Receives the model's results: loadVideo's calls come from the runnable given to
     * ThreadUtils.execute, and the rest from controller events.
     */
    public interface ModelCallback {
        void onVideoPath(String videoPath);
        void onFilterDataLoaded(BasicFilterConfig videoProject);
        void onRenderReady(boolean ready);
        void onPlayModeChanged(int mode);
        void onFilterSelected(int filter);
        void onLoadStart();
        void onPrepared();
    }

    @Override
    public void setCallback(ModelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadVideo() {
        // onLoadStart is reported before the configuration is fetched and onFilterDataLoaded after
        // it; each is skipped if no callback is set at that moment.
        ThreadUtils.execute(new ThreadUtils.NamedRunnable("VideoCropModel_LoadVideo") {
            @Override
            public void doWork() {
                if (callback != null) {
                    callback.onLoadStart();
                }
                BasicFilterConfig configuration = filterRepository.ensureConfiguration();
                if (callback != null) {
                    callback.onFilterDataLoaded(configuration);
                }
            }
        });
    }

    @Override
    public boolean resume() {
        return editor.isReady();
    }

    @Override
    public void startPlayback() {
        editor.startPlayback();
    }

    @Override
    public void onPause(Object sourceId, boolean keepMVLifeCycle) {
        editor.onStateChanged(sourceId, keepMVLifeCycle);
    }

    @Override
    public void release() {
        editor.release();
    }

    /**
     * prepared is true from save start until completion or failure.
     */
    @Override
    public void onSaveStart(){
        prepared = true;
        if (callback != null) {
            callback.onPrepared();
        }
    }

    @Override
    public void onSaveComplete(){
        prepared = false;
        if (callback != null) {
            callback.onVideoPath(lastPath);
        }
    }

    @Override
    public void onSaveFailed(int errorCode){
        prepared = false;
        if (callback != null) {
            callback.onPlayModeChanged(errorCode);
        }
    }

    @Override
    public void onSaveProgress(int currPos){
        if (callback != null) {
            callback.onFilterSelected(currPos);
        }
    }

    /**
     * The ready value comes from the controller's stored renderReady flag.
     */
    @Override
    public void onRenderReady(boolean ready) {
        if (callback != null) {
            callback.onRenderReady(ready);
        }
    }

    /**
     * Order matters: the controller first stores the activity, container and clamped output
     * values, and createEditor reads them to build the editor. The returned editor is not kept
     * here; the controller holds it.
     */
    @Override
    public void configure(FragmentActivity activity, ViewGroup container, int width, int height,
                          long bitrate, float fps, RectF cropRect){
        editor.configure(activity, container, width, height, bitrate, fps, cropRect);
        editor.createEditor();
    }

    @Override
    public void launchEditor() {
        editor.launchEditor();
    }

    @Override
    public void setTrimRange(long start, long end) {
        editor.setTrimRange(start, end);
    }

    @Override
    public void setPlayMode(int mode) {
        editor.setPlayMode(mode);
    }

    @Override
    public void seekTo(long targetMs, boolean seekToForce) {
        editor.seekTo(targetMs, seekToForce);
    }

    @Override
    public void setFilterData(BasicFilterConfig videoProject) {
        editor.setFilterData(videoProject);
    }

    @Override
    public void setFilter(int filter) {
        editor.setFilter(filter);
    }

    @Override
    public int getPlaybackState() {
        return editor.getPlaybackState();
    }

    @Override
    public void setPreparedListener(VideoCropController.PreparedListener listener) {
        editor.setPreparedListener(listener);
    }

    @Override
    public void setCropRect(RectF cropRect) {
        editor.setCropRect(cropRect);
    }

    @Override
    public RectF getCropRect() {
        return editor.getCropRect();
    }

    @Override
    public void setRenderReady(boolean ready) {
        editor.setRenderReady(ready);
    }

    @Override
    public boolean isRenderReady() {
        return editor.isRenderReady();
    }
}
