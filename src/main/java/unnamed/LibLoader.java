package unnamed;

/**
 * How the player loads its native libraries (MTMediaPlayer.loadLibrariesOnce): one by name.
 */
public interface LibLoader {
    /**
     * Called once for each library the player needs, by name.
     */
    void loadLibrary(String libName);
}
