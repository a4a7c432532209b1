/*
 * Keeps typed settings in a JSON object loaded from a ConfigFile and writes it back lazily. start
 * loads the file into prefs and hands itself to TaskExecutor2.addIdleHandler. Every put marks the
 * store modified, and queueIdle saves only when that flag is set, so several puts between idle
 * passes cost one write. Each save raises the stored PREFS_VERSION, which subclasses and
 * StorageManager compare to decide which copy is newer. overlayJson and overlayFrom merge another
 * store's keys in, optionally keeping the local version.
 */
package unnamed;

import android.os.MessageQueue;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseStorage implements MessageQueue.IdleHandler, Initializable, KeyValueStorage {
    protected ConfigFile storage;
    protected JsonUtil.JsonAccessor prefs;
    /**
     * Cleared only after a successful write, so queueIdle skips unchanged stores and retries saves
     * that failed.
     */
    private boolean modified = false;

    BaseStorage(ConfigFile configFile) {
        storage = configFile;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return prefs.optString(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return prefs.optInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return prefs.optLong(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.optBoolean(key, defValue);
    }


    @Override
    public KeyValueStorage putString(String key, String value) {
        prefs.putString(key, value);
        modified = true;
        return this;
    }


    @Override
    public KeyValueStorage putInt(String key, int value) {
        prefs.putInt(key, value);
        modified = true;
        return this;
    }


    @Override
    public KeyValueStorage putLong(String key, long value) {
        prefs.putLong(key, value);
        modified = true;
        return this;
    }


    @Override
    public KeyValueStorage putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
        modified = true;
        return this;
    }

    public long getVersion() {
        return prefs.optLong("PREFS_VERSION", 0L);
    }

    @Override
    public void start() {
        loadJson();
        // Loading first means prefs is set before any idle pass can reach saveJson.
        TaskExecutor2.addIdleHandler(this);
    }

    @Override
    public boolean isLoaded() {
        return prefs != null;
    }

    @Override
    public boolean queueIdle() {
        if (modified){
            saveJson();
        }
        // Returning true keeps the handler registered for later idle passes.
        return true;
    }

    protected void loadJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(storage.read());
            Logger3.info("JsonStorage", "Successful load json:" + storage.getPath());
        } catch (IOException e1) {
            Logger3.error("JsonStorage", "Failed read json file:" + storage.getPath());
        } catch (JSONException e2) {
            Logger3.error("JsonStorage", "Failed init json:" + storage.getPath());
        } finally {
            // Both failure paths leave jsonObject null, so a missing or corrupt file gives an
            // empty store and never null prefs.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
        }
        prefs = JsonUtil.wrap(jsonObject);
    }

    protected void saveJson() {
        ConfigFile file = storage;
        JsonUtil.JsonAccessor accessor = prefs;
        // The version is raised before serializing so the file carries the new number: a store at
        // version 4 writes 5.
        accessor.putLong("PREFS_VERSION", getVersion()+1);
        JSONObject object = accessor.toJson();
        try {
            file.write(object.toString());
            modified = false;
            Logger3.debug("JsonStorage", "Successful save json:" + file.getPath());
        } catch (IOException e) {
            Logger3.error("JsonStorage", "Failed save json:" + file.getPath());
        }
    }

    protected void overlayJson(JSONObject overlay, boolean includeVersion) {
        Iterator<String> iterator = overlay.keys();
        JSONObject destObj = this.prefs.toJson();
        int errorCount = 0;
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Unless includeVersion is set, PREFS_VERSION is skipped so the local version survives
            // the merge.
            if (includeVersion || !"PREFS_VERSION".equals(key)) {
                try {
                    destObj.put(key, overlay.get(key));
                    modified = true;
                } catch (JSONException e) {
                    // A failed key is counted and logged, and the loop goes on with the remaining
                    // keys.
                    errorCount++;
                    Logger3.warn("JsonStorage", "Failed put json on overlayJsonValue:" + key);
                }
            }
        }
        Logger3.info("JsonStorage", "OverlayJsonValue end! errorCount:" + errorCount);
    }

    protected void overlayFrom(BaseStorage src, boolean includeVersion){
        JSONObject overlay = src.prefs.toJson();
        overlayJson(overlay, includeVersion);
    }

    ConfigFile getStorage(){
        return storage;
    }
}
