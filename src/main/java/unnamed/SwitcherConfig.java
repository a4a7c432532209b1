/*
 * Holds the remote on/off switches parsed from the JSON stored under PrefKey.switcher, with
 * built-in defaults for missing entries. loadConfig parses that JSON, or builds a default object
 * when none is stored. readSwitch re-reads the stored string on every call and reparses only when
 * it differs from the last loaded text. A change written to storage therefore shows on the next
 * read.
 */
package unnamed;

import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.content.Switcher;

import org.json.JSONObject;

/**
 * switcher配置信息
 */
public class SwitcherConfig extends ConfigBase implements Initializable, ObservableSource<SwitcherConfig.SwitcherListener> {
    /*
    开关监听者注册表
     */
    private ObserverRegistry<SwitcherListener> listener;
    /**
     * switcher本地配置存储对象
     */
    private final StorageManager prefs;
    /**
     * switcher配置信息
     */
    private volatile JsonUtil.JsonAccessor switcherConfig;
    /**
     * switcher配置文件json串
     */
    private volatile String switcherJson;

    /**
     * 网络开关的缺省值，仅在配置中没有该项时使用
     */
    private final boolean networkEnabled;

    /**
     * networkEnabled supplies the default for the NETWORK switch only.
     */
    SwitcherConfig(StorageManager prefs, boolean networkEnabled) {
        this.prefs = prefs;
        this.networkEnabled = networkEnabled;
    }

    /**
     * 缺省开关
     */

    private boolean isSwitchEnabled(Switcher switcher) {
        // Only NETWORK has a configurable default; every other switch defaults to off.
        if (switcher == Switcher.NETWORK) {
            return networkEnabled;
        }
        return false;
    }

    boolean readSwitch(Switcher switcher) {
        ensureInitialized();
        refreshIfChanged();
        // A key missing from the JSON falls back to the default: without a network entry the
        // result is networkEnabled, and without a location entry it is false.
        return switcherConfig.optBoolean(switcher.getName(), isSwitchEnabled(switcher));
    }

    boolean isConfigMissing() {
        return switcherConfig == null;
    }

    private void refreshIfChanged() {
        String config = prefs.get(PrefKey.switcher);
        // An empty stored value never replaces the loaded config, and an identical string skips
        // reparsing.
        if (TextUtils.isEmpty(config) || StringUtil2.equalsSafe(config, switcherJson)) {
            return;
        }
        loadConfig();
    }

    /**
     * 加载配置文件
     *
     */
    void loadConfig() {
        String config = prefs.get(PrefKey.switcher);
        // With nothing stored, the default object lists four switches, and only NETWORK can be
        // true.
        if (TextUtils.isEmpty(config)) {
            JsonUtil.JsonAccessor accessor = JsonUtil.wrap(new JSONObject());
            accessor.putBoolean(Switcher.NETWORK.getName(), isSwitchEnabled(Switcher.NETWORK));
            accessor.putBoolean(Switcher.LOCATION.getName(), isSwitchEnabled(Switcher.LOCATION));
            accessor.putBoolean(Switcher.WIFI.getName(), isSwitchEnabled(Switcher.WIFI));
            accessor.putBoolean(Switcher.APP_LIST.getName(), isSwitchEnabled(Switcher.APP_LIST));
            // Keeps the default text, so a later stored value with the same text is not reparsed.
            switcherJson = accessor.toString();
            switcherConfig = accessor;
        } else {
            switcherJson = config;
            switcherConfig = JsonUtil.parse(switcherJson);
        }
    }

    @Override
    public void start() {
        loadConfig();
        // loadConfig runs before the base start, so a config is present once start returns.
        super.start();
    }

    @Override
    public boolean isReady() {
        // Ready as soon as loadConfig has assigned an accessor.
        return !isConfigMissing();
    }

    @Override
    public void subscribe(ObserverRegistry<SwitcherListener> listener) {
        this.listener = listener;
    }

    /**
     * 开关监听
     *
     */
    public static interface SwitcherListener {

    }
}
