package unnamed;

import android.content.SharedPreferences;

/**
 * The settings the older analytics SDK kept in the prefs file named by the app key; absent keys
 * and an absent file give the default.
 */
class ConfigStorage {
    private final SharedPreferences prefs;

    ConfigStorage(OldDataUploader uploader) {
        // The prefs file is chosen by the uploader's channel. When prefs is null, every getter
        // returns its default.
        prefs = TeemoConfig.StoragePaths.getSharedPrefs(uploader.getContext(), uploader.getChannel());
    }

    long getLong(String key, long defaultValue) {
        return prefs != null ? prefs.getLong(key, defaultValue) : defaultValue;
    }

    String getString(String key, String defaultValue) {
        return prefs != null ? prefs.getString(key, defaultValue) : defaultValue;
    }
}
