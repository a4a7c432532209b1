/*
 * Holds app-wide configuration as a lazily created singleton. On first access it reads a channel
 * name from a bundled XML asset, falling back to "alpha". That channel then suffixes every
 * preference key, so each channel keeps its own log, host, strict-mode and GPS settings. It also
 * throttles one kind of request to once an hour using an uptime timestamp, and reports device and
 * build details. Creating the instance reads assets through BaseApplication.getInstance2(), so the
 * application instance must be set before the first call.
 */
package unnamed;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Xml;

import com.renvozo.library.util.Debug.Debug;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

import org.xmlpull.v1.XmlPullParser;

public class AppConfigure {

    private static final String BUILD_TIME = "20180606163731";

    /**
     * Default kept when the asset is missing, can't be read or has no matching tag; isAlphaChannel
     * and isDebugLogEnabled key off this value.
     */
    private String channel = "alpha";
    /**
     * Uptime in ms of the last marked request. A value of 0 means none yet, which canRequestNow
     * treats as allowed. Atomic so callers on different threads see the latest mark.
     */
    private AtomicLong lastRequestTime = new AtomicLong();

    /**
     * Holder idiom: the JVM initializes Holder, and so runs the constructor, only on the first
     * getInstance call, once and thread-safely.
     */
    static class Holder {
        static final AppConfigure INSTANCE = new AppConfigure();
    }

    private AppConfigure() {
        init();
    }

    private void init() {
        loadChannelConfig();
    }

    public void resetRequestTime() {
        lastRequestTime.set(0);
    }

    public void markRequestTime() {
        lastRequestTime.set(SystemClock.uptimeMillis());
    }

    /**
     * Example: last=5000 and now=65000 give a difference of 60000 ms, under 3600000 (one hour), so
     * the result is false. After resetRequestTime, last is 0 and the result is true whatever the
     * time.
     */
    public boolean canRequestNow() {
        long last = lastRequestTime.get();
        long timeDifference = SystemClock.uptimeMillis() - last;

        boolean can = true;
        if (!(timeDifference >= 3600000 || last <= 0)) {
            can = false;
            PartyLog.debug("ApplicationConfigure", "getARCategoryOnLineData too frequently " + "time diff=" + timeDifference + " last=" + last);
        }
        return can;
    }

    /**
     * Opens the asset, wraps it in an 80960-byte buffer and parses it as UTF-8. Any failure is
     * logged and leaves channel at its current value. Both streams are closed in finally, each
     * guarded so one failed close doesn't skip the other.
     */
    private void loadChannelConfig() {
        InputStream is = null;
        InputStream bis = null;
        try {
            is = BaseApplication.getInstance2().getAssets().open("channel/appconfig.xml");
            bis = new BufferedInputStream(is, 80960);

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(bis, "UTF-8");
            parseChannelXml(parser);
        } catch (Exception e) {
            Debug.b(e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Debug.a(e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Debug.a(e);
                }
            }
        }
    }

    /**
     * Walks every event to the end. At each start tag whose first attribute's value is
     * "channel_id", the element's text becomes the channel, so a later match overwrites an earlier
     * one. A parse error stops the walk but keeps any channel already read.
     */
    private void parseChannelXml(XmlPullParser parser) {
        int event;
        try {
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (parser.getAttributeCount() > 0 && "channel_id".equals(parser.getAttributeValue(0))) {
                            channel = parser.nextText();
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Debug.a(e);
        }
    }

    public static AppConfigure getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Uses the Android ID from DeviceInfo2, substituting "NA" when it is null or empty.
     */
    public static String getDeviceName() {
        String deviceName = DeviceInfo2.PhoneIdInfo.getAndroidId(MainApplication.getAppContext(), null);
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "NA";
        }
        return deviceName;
    }

    public String getChannel() {
        return channel;
    }

    public String getVersionWithChannel() {
        return AppUtils.getPackageName2() + "_" + getChannel();
    }

    public String getDefaultChannelName() {
        return "PartyNow_Channel";
    }

    public static boolean isAlphaChannel() {
        return "alpha".equals(getInstance().getChannel());
    }

    /**
     * Defaults to true when no value is stored under the current channel's key.
     */
    public static boolean isLogOutputEnabled() {
        boolean enabled = true;
        enabled = PrefsUtils.getBoolean2("ApplicationConfigure", "key_for_log_output_" + getInstance().getChannel(), enabled);
        return enabled;
    }

    public static void setLogOutputEnabled(boolean enabled) {
        PrefsUtils.putBoolean2("ApplicationConfigure", "key_for_log_output_" + getInstance().getChannel(), enabled);
    }

    /**
     * Debug logging needs both the alpha channel and the per-channel log-output preference; every
     * other channel returns false without reading preferences.
     */
    public static boolean isDebugLogEnabled() {
        if (!isAlphaChannel()) {
            return false;
        }

        return isLogOutputEnabled();
    }

    public static int getApiHost() {
        return PrefsUtils.getInt3("ApplicationConfigure", "key_for_api_host_new_" + getInstance().getChannel());
    }

    public static void setApiHost(int host) {
        PrefsUtils.putInt2("ApplicationConfigure", "key_for_api_host_new_" + getInstance().getChannel(), host);
    }

    /**
     * Only alpha builds are checked, and there the stored host must be 0 or 2. Any other channel
     * reports valid whatever is stored.
     */
    public static boolean isApiHostValid() {
        if (isAlphaChannel()) {
            int host = getApiHost();
            if (host != 0 && host != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Defaults to false when unset, like isGpsOptimized.
     */
    public static boolean isStrictModeEnabled() {
        boolean enabled = false;
        enabled = PrefsUtils.getBoolean2("ApplicationConfigure", "key_for_strict_mode_" + getInstance().getChannel(), enabled);
        return enabled;
    }

    public static void setStrictMode(boolean enabled) {
        PrefsUtils.putBoolean2("ApplicationConfigure", "key_for_strict_mode_" + getInstance().getChannel(), enabled);
    }

    public static boolean isGpsOptimized() {
        boolean enabled = false;
        enabled = PrefsUtils.getBoolean2("ApplicationConfigure", "key_for_gps_opt_" + getInstance().getChannel(), enabled);
        return enabled;
    }

    public static void setGpsOptimized(boolean enabled) {
        PrefsUtils.putBoolean2("ApplicationConfigure", "key_for_gps_opt_" + getInstance().getChannel(), enabled);
    }

    // DeviceInfo
    public String getDeviceInfo() {
        // Joins manufacturer, model, SDK level and channel with " & ".
        String model = Build.MANUFACTURER + " & " + Build.MODEL + " & " + Build.VERSION.SDK_INT + " & " + channel;
        return model;
    }

    public static String getBuildTime() {
        return BUILD_TIME;
    }
}
