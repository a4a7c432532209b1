/*
 * Holds app-wide switches: whether cropping uses ffmpeg, and a notch-screen config string, both
 * persisted through PrefsUtils under the SwitchManager store. A double-checked singleton loads the
 * crop switch when it is built, passing the device-blacklist result as the default.
 * refreshFromServer starts a background sync through SwitchesRequest when a network is available.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class SwitchManager {

    private static volatile SwitchManager instance;

    private AtomicBoolean cropWithFfmpeg = new AtomicBoolean();
    private volatile String notchScreenConfig;

    private SwitchManager() {
        // The blacklist check only supplies the default value passed to PrefsUtils.
        cropWithFfmpeg.set(PrefsUtils.getBoolean2("SwitchManager", "crop_with_ffmpeg", isInCropBlackList()));
    }

    public static SwitchManager getInstance() {
        if (null == instance) {
            synchronized (SwitchManager.class) {
                if (null == instance) {
                    instance = new SwitchManager();
                }
            }
        }
        return instance;
    }

    /**
     * 联网获取更新配置信息
     */
    public void refreshFromServer() {
        // Checked again on the worker, because the network may drop before the task runs.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2())) {
            PartyLog.debug("SwitchManager", "Network not working.");
            return;
        }
        ThreadUtils.execute(new ThreadUtils.NamedRunnable("SwitchManager") {
            @Override
            public void doWork() {
                if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2())) {
                    new SwitchesRequest().syncSwitches();
                }
            }
        });
    }

    public void setCropWithFfmpeg(boolean cropWithFfmpeg) {
        this.cropWithFfmpeg.set(cropWithFfmpeg);
        PrefsUtils.putBoolean2("SwitchManager", "crop_with_ffmpeg", this.cropWithFfmpeg.get());
    }

    public boolean isCropWithFfmpeg() {
        return this.cropWithFfmpeg.get();
    }

    private static final String[] cropBlackList = {
            "XIAOMI & MI 5C", "OPPO & A31"
    };

    public static boolean isInCropBlackList() {
        // The name is uppercased, so list entries must be uppercase and match exactly; a Xiaomi MI
        // 5C becomes "XIAOMI & MI 5C".
        String device = (Build.MANUFACTURER + " & " + Build.MODEL).toUpperCase();
        boolean black = Arrays.asList(cropBlackList).contains(device);
        PartyLog.debug("SwitchManager", "inCropBlackList() called " + " device = " + device + " black = " + black);
        return black;
    }

    public void setNotchScreenConfig(String config) {
        // An equal non-null value skips the write, while null is always stored.
        if (config != null && config.equals(notchScreenConfig)) {
            return;
        }
        notchScreenConfig = config;
        PrefsUtils.putString2("SwitchManager", "notch_screen_config", notchScreenConfig);
    }

    public String getNotchScreenConfig() {
        // An empty in-memory value rereads prefs, so an empty stored config is reread on every
        // call.
        if (TextUtils.isEmpty(notchScreenConfig)) {
            notchScreenConfig = PrefsUtils.getString3("SwitchManager", "notch_screen_config", "");
        }
        return notchScreenConfig;
    }
}
