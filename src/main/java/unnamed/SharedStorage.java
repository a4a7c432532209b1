/*
 * Settings store backed by the shared prefs file, which may be absent. With a null file every
 * getter returns its default, puts are ignored, the version reads -1, start does nothing and
 * isLoaded reports true, so callers need no null checks. With a file present it listens for
 * changes to that file, reloads its JSON, and then forwards the event to the listener given at
 * construction.
 */
package unnamed;

class SharedStorage extends BaseStorage implements ConfigFile.OnFileChangedListener, KeyValueStorage {
    private final ConfigFile.OnFileChangedListener listener;

    SharedStorage(TeemoContext context, ConfigFile.OnFileChangedListener configFileChangedListener) {
        super(context.getSharePrefsFile());
        this.listener = configFileChangedListener;
        // Registering here, before start, means changes are caught from the moment the store
        // exists.
        if (storage != null) {
            storage.setOnFileChangedListener(this);
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        return storage != null ? super.getString(key, defaultValue) : defaultValue;
    }

    @Override
    public int getInt(String key, int defValue) {
        return storage != null ? super.getInt(key, defValue) : defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        return storage != null ? super.getLong(key, defValue) : defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return storage != null ? super.getBoolean(key, defValue) : defValue;
    }

    @Override
    public KeyValueStorage putString(String key, String value) {
        return storage != null ?  super.putString(key, value) : this;
    }

    @Override
    public KeyValueStorage putInt(String key, int value) {
        return storage != null ?  super.putInt(key, value) : this;
    }

    @Override
    public KeyValueStorage putLong(String key, long value) {
        return storage != null ?  super.putLong(key, value) : this;
    }

    @Override
    public KeyValueStorage putBoolean(String key, boolean value) {
        return storage != null ?  super.putBoolean(key, value) : this;
    }

    @Override
    public long getVersion() {
        // With no file, -1 keeps StorageManager from syncing: a main store holding the default 0
        // gives 0 < -1, which is false.
        return storage != null ? super.getVersion() : -1L;
    }

    @Override
    public void start() {
        if (storage != null) {
            super.start();
        }
    }

    @Override
    public boolean isLoaded() {
        return storage == null || super.isLoaded();
    }

    @Override
    public void onFileChanged(ConfigFile configFile) {
        Logger3.info("SharedStorage", "Start reload on file changed:" + configFile.getPath());
        // The reload comes before forwarding, so the listener reads the new contents through this
        // store.
        loadJson();
        if (listener != null) {
            listener.onFileChanged(configFile);
        }
    }
}
