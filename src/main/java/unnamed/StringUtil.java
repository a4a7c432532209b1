/*
 * Builds the device_info JSON string stored with each event, drawing on hardware, network, app,
 * locale, identifier, location and A/B values. A static JSON store holds common fields set by
 * putCommonField, which are read back for the channel, uid, advertising id, A/B data and location.
 * Several identifiers appear twice: once as the first non-empty value ever cached in preferences
 * and once as the current reading, so a changed identifier still shows its earliest value. Nested
 * objects carry the CPU, RAM, ROM, SD card and battery figures.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

public class StringUtil {
    private static final JsonUtil.JsonAccessor store = JsonUtil.parse("");

    /**
     * Keys put here feed the getters below and collectDeviceInfo. For example "channel" feeds
     * getChannel, and "location" feeds the reported longitude and latitude.
     */
    public static void putCommonField(String key, String value) {
        store.putString(key, value);
    }

    public static String collectDeviceInfo(final Context context) {

        final TeemoContext teemo = TeemoContext.getInstance();
        final StorageManager prefs = teemo.getPrefs();
        final JsonUtil.JsonAccessor sb = JsonUtil.wrap(new JSONObject());

        // Device.
        String deviceId2 = DeviceInfo2.PhoneIdInfo.getDeviceId2(context, null);
        // The imei field is the first value ever cached and current_imei is today's reading; the
        // same pair pattern is used for iccid, android_id and advertising_id.
        sb.putString("imei", resolveCachedValue(prefs, PrefKey.oImei, deviceId2));
        sb.putString("current_imei", deviceId2);

        String simSerialNumber = DeviceInfo2.PhoneIdInfo.getSimSerialNumber(context, null);
        sb.putString("iccid", resolveCachedValue(prefs, PrefKey.oIccId, simSerialNumber));
        sb.putString("current_iccid", simSerialNumber);

        String mac = DeviceInfo2.NetworkUtil.getWifiMacAddress(context, null);
        sb.putString("mac_addr", resolveCachedValue(prefs, PrefKey.oMac, mac));

        String androidId = DeviceInfo2.PhoneIdInfo.getAndroidId(context, null);
        sb.putString("android_id", resolveCachedValue(prefs, PrefKey.oAndroidId, androidId));
        sb.putString("current_android_id", androidId);

        String advertisingId = getAdvertisingId();
        sb.putString("advertising_id", resolveCachedValue(prefs, PrefKey.oAds, androidId));
        sb.putString("current_advertising_id", advertisingId);

        sb.putString("channel", getChannel(null));

        sb.putString("app_version", AppInfo.getVersionName(context));

        sb.putString("sdk_version", "3.2.3");
        sb.putString("device_model", Build.MODEL);

        sb.putString("carrier", DeviceInfo2.NetworkUtil.getOperatorName(context, null));
        sb.putString("network", DeviceInfo2.NetworkUtil.getNetworkType(context, null));
        sb.putString("os_version", Build.VERSION.RELEASE);

        String[] localeInfo = AppInfo.getLocaleInfo();
        // getLocaleInfo must return at least two entries; for "zh" and "CN" the field becomes
        // "zh_CN".
        sb.putString("language", localeInfo[0] + "_" + localeInfo[1]);

        // Rooted devices give 1 and all others 2, so 0 is never reported here.
        sb.putInt("is_root", DeviceInfo2.PhoneIdInfo.isDeviceRooted(context) ? 1 : 2);
        sb.putString("uid", getUid());
        sb.putString("timezone", AppInfo.getGmtOffset());
        sb.putString("brand", Build.BRAND);

        // Location.
        String input = store.optString("location", null);
        GeoPoint point = LocationHelper.getLocation(input);
        // When no location is stored or none can be parsed from it, both coordinates are reported
        // as 0.
        sb.putDouble("longitude", point == null ? 0 : point.getLongitude());
        sb.putDouble("latitude", point == null ? 0 : point.getLatitude());
        sb.putString("pseudo_unique_id", DeviceInfo2.PhoneIdInfo.getBuildFingerprintId());
        sb.putString("hardware_serial_number", DeviceInfo2.PhoneIdInfo.getSerialNumber(context));
        ProviderTypes.ProviderFactory factory = teemo.getProviderFactory();
        ProviderTypes.Provider provider = factory.create(teemo, false);

        // gid and gid_status come from the provider's name and version, with the version turned
        // into a string.
        sb.putString("gid", provider.getName());
        sb.putString("gid_status", String.valueOf(provider.getVersion()));
        // The IMSI lookup uses the context's application context rather than the context passed
        // in.
        sb.putString("imsi", DeviceInfo2.PhoneIdInfo.getSubscriberId(teemo.getAppContext(), null));

        // A/B testing.
        sb.putString("ab_info", getAbInfo());
        sb.putString("ab_codes", getAbCodes());

        // Device info.
        sb.putJson("cpu_info", buildCpuInfo(context));
        sb.putJson("ram_info", buildRamInfo(context));
        sb.putJson("rom_info", buildRomInfo(context));
        sb.putJson("sd_card_info", buildSdCardInfo(context));
        sb.putJson("battery_info", buildBatteryInfo(context));
        sb.putJson("camera_info", buildCameraInfo(context));

        // Nested objects are embedded as JSON rather than as strings, and the whole object is
        // flattened to a single string here.
        return sb.toJson().toString();
    }

    /**
     * Once a value is cached it always wins. With nothing cached and a current value "A", "A" is
     * stored and returned; a later call with "B" still returns "A". An empty current value with
     * nothing cached stores nothing and is returned as it is.
     */
    public static String resolveCachedValue(StorageManager prefs, PrefKey<String> key, String currentValue) {
        String cachedValue = prefs.get(key);
        if (!TextUtils.isEmpty(currentValue) && TextUtils.isEmpty(cachedValue)) {
            prefs.put(key, currentValue);
        }
        return TextUtils.isEmpty(cachedValue) ? currentValue : cachedValue;
    }

    /**
     * The text trimmed; "" for null.
     */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    private static String getAdvertisingId() {
        return store.optString("ads", null);
    }

    public static String getChannel(String defaultValue) {
        // The default is returned when no channel key is stored; collectDeviceInfo passes null.
        return store.optString("channel", defaultValue);
    }

    public static String getUid() {
        return store.optString("uid", null);
    }

    private static String getAbInfo() {
        return store.optString("ab_info", null);
    }

    private static String getAbCodes() {
        return store.optString("ab", null);
    }

    private static JSONObject buildCpuInfo(Context context) {
        final JsonUtil.JsonAccessor cpuInfo = JsonUtil.wrap(new JSONObject());
        cpuInfo.putString("cpu_max_freq", DeviceInfo2.CpuInfo.getMaxCpuFreq(context));
        cpuInfo.putString("cpu_min_freq", DeviceInfo2.CpuInfo.getMinCpuFreq(context));
        cpuInfo.putString("cpu_processor", DeviceInfo2.CpuInfo.getCpuModel(context));
        cpuInfo.putString("cpu_kernels", DeviceInfo2.CpuInfo.getKernelCoreCount(context));
        cpuInfo.putString("cpu_abis", DeviceInfo2.CpuInfo.getCpuAbis());
        return cpuInfo.toJson();
    }

    private static JSONObject buildRamInfo(Context context) {
        final JsonUtil.JsonAccessor ramInfo = JsonUtil.wrap(new JSONObject());
        // The array must hold at least two entries: index 0 is written as the total and index 1 as
        // the free amount. The ROM and SD card arrays below follow the same layout.
        String[] memInfo = DeviceInfo2.MemoryInfo.getMemInfo(context);
        ramInfo.putString("ram_total", memInfo[0]);
        ramInfo.putString("ram_free", memInfo[1]);
        return ramInfo.toJson();
    }

    private static JSONObject buildRomInfo(Context context) {
        final JsonUtil.JsonAccessor romInfo = JsonUtil.wrap(new JSONObject());
        String[] innerStorageSize = DeviceInfo2.MemoryInfo.getDataStorageSize(context);
        romInfo.putString("rom_total", innerStorageSize[0]);
        romInfo.putString("rom_free", innerStorageSize[1]);
        return romInfo.toJson();
    }

    private static JSONObject buildSdCardInfo(Context context) {
        final JsonUtil.JsonAccessor sdCardInfo = JsonUtil.wrap(new JSONObject());
        String[] externalStorageSize = DeviceInfo2.MemoryInfo.getExternalStorageSize(context);
        sdCardInfo.putString("sd_card_total", externalStorageSize[0]);
        sdCardInfo.putString("sd_card_free", externalStorageSize[1]);
        return sdCardInfo.toJson();
    }

    private static JSONObject buildBatteryInfo(Context context) {
        final JsonUtil.JsonAccessor batteryInfo = JsonUtil.wrap(new JSONObject());
        batteryInfo.putString("battery_health", DeviceInfo2.BatteryInfo.getBatteryHealth(context));
        batteryInfo.putString("battery_status", DeviceInfo2.BatteryInfo.getBatteryStatus(context));
        batteryInfo.putString("battery_level", DeviceInfo2.BatteryInfo.getBatteryLevel(context));
        batteryInfo.putString("battery_temperature", DeviceInfo2.BatteryInfo.getBatteryTemperature(context));
        batteryInfo.putString("battery_voltage", DeviceInfo2.BatteryInfo.getBatteryVoltage(context));
        return batteryInfo.toJson();
    }

    private static JSONObject buildCameraInfo(Context context) {
        return null;
    }

}
