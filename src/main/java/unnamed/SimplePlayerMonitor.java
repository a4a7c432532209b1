/*
 * A default listener for playback, save and view callbacks that only writes one debug log line per
 * state change under a fixed tag. Both progress callbacks do nothing, so progress is received only
 * by overriding them.
 */
package unnamed;

public class SimplePlayerMonitor implements PlayListener, SaveListener, ViewListener {
    @Override
    public void onViewRenderReady() {
        PartyLog.debug("SimplePlayerMonitor", "onPlayerViewRenderReady->");
    }

    @Override
    public void onSaveProgress(long progress, long maxProgress) {
    }

    @Override
    public void onSaveStart() {
        PartyLog.debug("SimplePlayerMonitor", "onPlayerSaveStart");
    }

    /**
     * The error code is only logged; no retry or cleanup happens here.
     */
    @Override
    public void onSaveFailed(int error) {
        PartyLog.debug("SimplePlayerMonitor", "onPlayerSaveFailed->errorCode:" + error);
    }

    @Override
    public void onSaveComplete() {
        PartyLog.debug("SimplePlayerMonitor", "onPlayerSaveComplete->");
    }

    @Override
    public void onPlayPrepared() {
        PartyLog.debug("SimplePlayerMonitor", "onPlayerPrepared->");
    }

    @Override
    public void onPlayStart2() {
        PartyLog.debug("SimplePlayerMonitor", "onPlayStart:");
    }

    @Override
    public void onPlayPause2() {
        PartyLog.debug("SimplePlayerMonitor", "onPlayPause:");
    }

    @Override
    public void onPlayEnd2() {
        PartyLog.debug("SimplePlayerMonitor", "onPlayEnd->");
    }

    @Override
    public void onPlayProgress(long progress, long max) {
    }

}
