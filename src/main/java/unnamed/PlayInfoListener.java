package unnamed;

/**
 * Told each time the player has rendered an update.
 */
public interface PlayInfoListener {
    /**
     * Called on every rendered update, so it runs often.
     */
    void onRenderUpdate();
}
