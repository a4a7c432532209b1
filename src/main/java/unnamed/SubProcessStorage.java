/*
 * Read-only view of the prefs file for processes other than the main one. Every put returns this
 * without writing or marking the store modified, so puts never trigger a save. Each change to the
 * file reloads the JSON, so reads follow the main process's writes.
 */
package unnamed;

class SubProcessStorage extends BaseStorage implements ConfigFile.OnFileChangedListener, KeyValueStorage {
    SubProcessStorage(TeemoContext context){
        super(context.getPrefsFile());
        storage.setOnFileChangedListener(this);
    }

    @Override
    public KeyValueStorage putString(String key, String value) {
        return this;
    }

    @Override
    public KeyValueStorage putInt(String key, int value) {
        return this;
    }

    @Override
    public KeyValueStorage putLong(String key, long value) {
        return this;
    }

    @Override
    public KeyValueStorage putBoolean(String key, boolean value) {
        return this;
    }

    @Override
    public void onFileChanged(ConfigFile configFile) {
        Logger3.info("SubProcessStorage", "Start reload on file changed:" + configFile.getPath());
        loadJson();
    }
}
