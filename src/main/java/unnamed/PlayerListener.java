package unnamed;

/**
 * A PlaybackCallback that ignores everything, for listeners that need only some events.
 */
public abstract class PlayerListener implements PlaybackCallback {
    /**
     * Every method here does nothing, so a subclass overrides only the events it needs.
     */
    @Override
    public void onPlayState(int playState) {
    }

    @Override
    public void onPrepareResult(int result) {
    }

    @Override
    public void onProgress(int progress, long position) {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onStatus(int status, String message) {
    }

    @Override
    public void onError(int what, int extra) {
    }

    @Override
    public void onInfo(int what, int extra) {
    }
}
