/*
 * Serves session and upload settings from a Base64-encoded JSON string stored under cloudControl.
 * getConfig parses it again only when the stored string differs from the last one seen. The two
 * time settings are kept in whole seconds and returned in milliseconds.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

public class StoredSessionConfig implements SessionConfig {

    private final StorageManager configStore;

    private String cachedConfig;
    private JsonUtil.JsonAccessor config;

    public StoredSessionConfig(StorageManager storageManager) {
        configStore = storageManager;
        config = JsonUtil.parse("");
    }

    /**
     * Comparing against the last raw string lets repeated calls reuse the parsed accessor, and it
     * picks up a new stored value on the next call.
     */
    private JsonUtil.JsonAccessor getConfig() {
        String configContent = configStore.get(PrefKey.cloudControl);
        if (!StringUtil2.equalsSafe(configContent, cachedConfig)) {
            cachedConfig = configContent;
            config = JsonUtil.parse(new String(Base64.decode(configContent, 0)));
        }
        return config;
    }

    @Override
    public int getIntSetting(int defaultValue) {
        // The millisecond default is cut to whole seconds before lookup and scaled back, so a
        // default of 30500 looks up 30 and, with no stored value, returns 30000.
        return getConfig().optInt("session_time",
                (int) (defaultValue / 1000.0f)) * 1000;
    }

    @Override
    public int getMaxCount(int defaultValue) {
        return getConfig().optInt("up_time",
                (int) (defaultValue / 1000.0f)) * 1000;
    }

    @Override
    public int getMinCount(int defaultValue) {
        // A plain count, with no unit conversion.
        return getConfig().optInt("up_number", defaultValue);
    }


    @Override
    public boolean getFlag(String label) {
        // A label matches only when it appears wrapped in double quotes inside the raw setting
        // text, so label a matches ["a","b"] but not ["ab"].
        String flags = getConfig().optString("sdk_debug_event", null);
        return !TextUtils.isEmpty(flags) && flags.contains(String.format("\"%s\"", label));
    }
}
