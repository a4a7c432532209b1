package unnamed;

/**
 * Told when a seek of the player has completed.
 */
public interface OnPlayerStateListener {
    /**
     * Called once per completed seek; no position is passed.
     */
    void onSeekComplete();
}
