/*
 * Picks and owns the settings stores for the current process, and reads and writes typed PrefKey
 * values through them. In the main process start pairs a MainProcessStorage with a SharedStorage
 * and routes changes to the shared file into an overlay onto the main store. Other processes use a
 * SubProcessStorage that ignores writes. get reads from the process's own store in any process,
 * while put writes only in the main process, also copying keys marked persist into the shared
 * store. isLoaded stays false until start has assigned mainStorage.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageManager extends ConfigBase implements Initializable {

    private TeemoContext host;

    private KeyValueStorage mainStorage;

    private KeyValueStorage sharedStorage;

    public StorageManager(TeemoContext host) {
        this.host = host;
    }

    public <T> T get(PrefKey<T> key) {
        // unchecked casts: the value type is only known through key.type
        T value = null;
        ensureInitialized();
        if (String.class.equals(key.type)) {
            value = (T) mainStorage.getString(key.key, (String) key.defaultValue);
        } else if (Integer.class.equals(key.type)) {
            value = (T) Integer.valueOf(mainStorage.getInt(key.key, (Integer) key.defaultValue));
        } else if (Long.class.equals(key.type)) {
            value = (T) Long.valueOf(mainStorage.getLong(key.key, (Long) key.defaultValue));
        } else if (Boolean.class.equals(key.type)) {
            value = (T) Boolean.valueOf(mainStorage.getBoolean(key.key, (Boolean) key.defaultValue));
        } else {
            throw new IllegalArgumentException("Illegal ues:" + key.type
                    .getSimpleName());
        }
        return value;
    }

    public <T> StorageManager put(PrefKey<T> key, T value) {
        // Outside the main process put does nothing and still returns this for chaining.
        if (host.isMainProcess()) {
            ensureInitialized();
            String prefKey = key.key;
            boolean isPersist = key.persist;
            if (String.class.equals(key.type)) {
                writeString(prefKey, (String) value, isPersist);
            } else if (Integer.class.equals(key.type)) {
                writeInt(prefKey, (Integer) value, isPersist);
            } else if (Long.class.equals(key.type)) {
                writeLong(prefKey, (Long) value, isPersist);
            } else if (Boolean.class.equals(key.type)) {
                writeBoolean(prefKey, (Boolean) value, isPersist);
            } else {
                throw new IllegalArgumentException("Illegal ues:" + key.type
                        .getSimpleName());
            }
        }
        return this;
    }

    private void writeString(String key, String value, boolean persist) {
        mainStorage.putString(key, value);
        // Only persist keys reach the shared store; the others stay in the main process's own
        // file.
        if (persist) {
            sharedStorage.putString(key, value);
        }
    }

    private void writeInt(String key, Integer value, boolean persist) {
        mainStorage.putInt(key, value);
        if (persist) {
            sharedStorage.putInt(key, value);
        }
    }

    private void writeLong(String key, Long value, boolean persist) {
        mainStorage.putLong(key, value);
        if (persist) {
            sharedStorage.putLong(key, value);
        }
    }

    private void writeBoolean(String key, Boolean valueOf, boolean persist) {
        mainStorage.putBoolean(key, valueOf);
        if (persist) {
            sharedStorage.putBoolean(key, valueOf);
        }
    }

    @Override
    public void start() {
        KeyValueStorage tempStorage;
        TeemoContext context = host;
        if (context.isMainProcess()) {
            MainProcessStorage storage = new MainProcessStorage(context);
            // The proxy exists before the SharedStorage so the constructor can register it, and it
            // gets its real target only once both stores exist for OverlayListener.
            FileChangedListenerProxy listener = new FileChangedListenerProxy();
            SharedStorage shared = new SharedStorage(context, listener);
            listener.setListener(new OverlayListener(storage, shared));
            // Main storage starts first, so its recorded shared version is loaded before the
            // comparison below.
            storage.start();
            shared.start();
            sharedStorage = shared;
            long version = shared.getVersion();
            PrefKey<Long> versionKey = PrefKey.prefsVersion;
            // A shared version ahead of the one last merged means the shared file changed while
            // the app was not running: for example, recorded 3 and shared 5 triggers a merge now.
            if (storage.getLong(versionKey.key
                    , versionKey.defaultValue) < version) {
                Logger3.info("StorageManager"
                        , "SharedStorage file changed in app closed state, await sync.");
                // Calling the proxy directly skips SharedStorage's reload, which start has just
                // done.
                listener.onFileChanged(shared.getStorage());
            }
            tempStorage = storage;
        } else {
            tempStorage = new SubProcessStorage(context);
            tempStorage.start();
        }
        mainStorage = tempStorage;
        super.start();
    }

    @Override
    public boolean isLoaded() {
        return mainStorage != null && mainStorage.isLoaded();
    }

    public SharedPreferences getPrefs() {
        // A platform SharedPreferences file, separate from the JSON stores above.
        return host.getAppContext().getSharedPreferences("TeemoPrivatizedPrefs", Context.MODE_PRIVATE);
    }

    class OverlayListener implements ConfigFile.OnFileChangedListener {

        private final BaseStorage target;

        private final BaseStorage source;

        public OverlayListener(BaseStorage target, BaseStorage source) {
            this.target = target;
            this.source = source;
        }

        @Override
        public void onFileChanged(ConfigFile configFile) {
            Logger3.info("StorageManager", "SharedStorage file changed, try overlay.");
            // Merges every shared key except PREFS_VERSION, leaving the main store's own version
            // alone. It then records the shared version under PREFS_V_SHARED so the next start
            // sees them equal: a shared store at 9 leaves 9 recorded.
            target.overlayFrom(this.source, false);
            BaseStorage baseTarget = target;
            PrefKey<Long> versionKey = PrefKey.prefsVersion;
            baseTarget.putLong(versionKey.key, this.source.getVersion());
        }
    }
}
