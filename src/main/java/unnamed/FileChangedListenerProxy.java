package unnamed;

/**
 * Stands in for a listener that is made after the file it listens to.
 */
class FileChangedListenerProxy implements ConfigFile.OnFileChangedListener {
    private ConfigFile.OnFileChangedListener listener;

    void setListener(ConfigFile.OnFileChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFileChanged(ConfigFile configFile) {
        if (listener != null) {
            listener.onFileChanged(configFile);
        }
    }
}
