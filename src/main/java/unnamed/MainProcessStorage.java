/*
 * Primary settings store of the main process, mirrored to a backup file. On start it loads the
 * primary file, then adopts the backup's keys, version included, when the backup's PREFS_VERSION
 * is higher. After each save it copies the primary file over the backup.
 */
package unnamed;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class MainProcessStorage extends BaseStorage implements KeyValueStorage {
    private final ConfigFile backupStorage;

    MainProcessStorage(TeemoContext context) {
        super(context.getPrefsFile());
        backupStorage = context.getConfigFile();
    }

    @Override
    public void start() {
        super.start();
        ConfigFile backupFile = backupStorage;
        if (backupFile != null) {
            try {
                JSONObject backupJson = new JSONObject(backupFile.read());
                // For example, a backup at 7 and a primary at 5 overlays the backup, while equal
                // versions keep the primary. A backup lacking PREFS_VERSION makes getLong throw
                // JSONException, which is logged.
                if (backupJson.getLong("PREFS_VERSION") > getVersion()) {
                    overlayJson(backupJson, true);
                }
            } catch (JSONException e) {
                Logger3.error("MainProcessStorage", "Failed with backup json:" + backupFile.getPath());
            } catch (IOException e2) {
                Logger3.error("MainProcessStorage", "Failed read backup file:" + backupFile.getPath());
            }
        }
    }

    @Override
    protected void saveJson() {
        super.saveJson();
        ConfigFile backupFile = backupStorage;
        if (backupFile != null) {
            try {
                backupFile.copyFrom(this.storage);
            } catch (IOException e) {
                Logger3.error("MainProcessStorage", "Failed overlay to backup file:" + backupFile.getPath());
            }
        }
    }
}
