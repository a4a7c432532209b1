package unnamed;

/**
 * What a video view reports while it plays.
 */
public interface PlaybackCallback {
    /**
     * The player's play state (5 playing).
     */
    void onPlayState(int playState);

    /**
     * 0 preparing, 1 prepared, -1 failed.
     */
    void onPrepareResult(int result);

    /**
     * @param progress percent played
     * @param position milliseconds played
     */
    void onProgress(int progress, long position);

    /**
     * Called when a seek has finished, not when it is requested.
     */
    void onSeekComplete();

    /**
     * A problem of the view itself: 1 no path, 2 bad data source, 3 no player, 4 no surface yet,
     * 5 prepare failed.
     */
    void onStatus(int status, String message);

    /**
     * what and extra come from the player, while onStatus reports problems of the view.
     */
    void onError(int what, int extra);

    void onInfo(int what, int extra);
}
