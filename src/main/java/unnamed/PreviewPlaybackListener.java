/*
 * Passes player callbacks on to an optional VideoPreviewPresenter, after the base monitor has
 * handled each one. Every forward is skipped while no presenter is set. The callback names do not
 * match one to one: the pause callback calls the presenter's onResume, and render-ready calls
 * hideProgress.
 */
package unnamed;

public class PreviewPlaybackListener extends SimplePlayerMonitor {

    /**
     * Null until setPresenter is called, and every callback checks it before forwarding, so events
     * that arrive earlier reach only the base monitor.
     */
    private VideoPreviewPresenter presenter;

    @Override
    public void onPlayPrepared() {
        super.onPlayPrepared();
        if (presenter != null) {
            presenter.onPlayerPrepared();
        }
    }

    @Override
    public void onViewRenderReady() {
        super.onViewRenderReady();
        if (presenter != null) {
            presenter.hideProgress();
        }
    }
    @Override
    public void onPlayStart2() {
        super.onPlayStart2();
        if (presenter != null) {
            presenter.onPlayerReady();
        }
    }
    @Override
    public void onPlayPause2() {
        super.onPlayPause2();
        if (presenter != null) {
            presenter.onResume();
        }
    }
    @Override
    public void onPlayEnd2() {
        super.onPlayEnd2();
        if (presenter != null) {
            presenter.resetPlayback();
        }
    }

    @Override
    public void onPlayProgress(long currentPosition, long endPosition) {
        super.onPlayProgress(currentPosition, endPosition);
        if (presenter != null) {
            presenter.onProgressUpdate(currentPosition, endPosition);
        }
    }

    /**
     * Passing null turns forwarding off again; the base class handling still runs.
     */
    public void setPresenter(VideoPreviewPresenter presenter) {
        this.presenter = presenter;
    }
    
}
