/*
 * Holds a gid with its status, update time, version and device identifiers, stored as Base64 of a
 * JSON object. The string constructor parses that stored form and toJson produces it. The context
 * constructor snapshots identifiers from prefs for comparison and requests. update stamps a new
 * gid with the current time and version 1.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

public class GidInfo implements ProviderTypes.Provider {
    private String gid;
    private int status;
    private long updateAt;
    /**
     * The initializer runs before either constructor body. An empty stored string and a device
     * snapshot therefore both keep version 1, while a parsed record without the key gets 0.
     */
    private int version = 1;

    final String imei;
    final String idB;
    final String mac;
    final String androidId;
    final String idE;

    GidInfo(String jsonGid) {
        if (TextUtils.isEmpty(jsonGid)) {
            // Gid, status and updateAt stay at null and 0 here, which needsUpdate treats as no
            // gid.
            imei = androidId = mac = idB = idE = null;
            return;
        }

        byte[] decode = Base64.decode(jsonGid, Base64.DEFAULT);
        // Decoded bytes are read with the platform default charset, matching getBytes in toJson.
        String jsonString = new String(decode);
        JsonUtil.JsonAccessor json = JsonUtil.parse(jsonString);

        this.gid = json.optString(KEY_GID, null);
        this.status = json.optInt(KEY_STATUS, 0);
        this.updateAt = json.optLong(KEY_UPDATE_AT, 0);

        this.imei = json.optString(KEY_IMEI, null);
        this.idB = json.optString(KEY_IDB, null);
        this.mac = json.optString(KEY_MAC, null);
        this.androidId = json.optString(KEY_ANDROID_ID, null);
        this.idE = json.optString(KEY_IDE, null);
        this.version = json.optInt(KEY_VERSION, 0);
    }

    GidInfo(TeemoContext appContext) {
        StorageManager prefs = appContext.getPrefs();

        this.imei = prefs.get(PrefKey.imei);
        this.idB = prefs.get(PrefKey.iccId);
        this.mac = prefs.get(PrefKey.mac);
        this.androidId = prefs.get(PrefKey.androidId);
        // Gid, status and updateAt are left unset; only the identifiers matter for
        // isGidInfoChanged.
        this.idE = GidHelper.getCachedGid();
    }

    public void update(String gid, int status) {
        this.gid = gid;
        this.status = status;
        this.updateAt = System.currentTimeMillis();
        this.version = 1;
    }

    @Override
    public String getName() {
        return gid;
    }

    /**
     * Returns status, not version; getVersion2 exposes the version field.
     */
    @Override
    public int getVersion() {
        return status;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public int getVersion2() {
        return version;
    }

    public String toJson() {
        JsonUtil.JsonAccessor json = JsonUtil.wrap(new JSONObject());
        String jsonString = json.putString(KEY_GID, gid)
                .putInt(KEY_STATUS, status)
                .putLong(KEY_UPDATE_AT, updateAt)
                .putString(KEY_IMEI, imei)
                .putString(KEY_IDB, idB)
                .putString(KEY_MAC, mac)
                .putString(KEY_ANDROID_ID, androidId)
                .putString(KEY_IDE, idE)
                .putInt(KEY_VERSION, version)
                .toJson()
                .toString();

        return Base64.encodeToString(jsonString.getBytes(), Base64.DEFAULT);
    }

    @Override
    public String toString() {
        return "" + gid + "', mStatus=" + status
                + ", mUpdateAt=" + updateAt + ", mVersion=" + version
                + ", mImei='" + imei + "" + idB
                + "', mMac='" + mac + "', mAndroidId='"
                + androidId + "" + idE + "'}";
    }

    /**
     * Keys shared by toJson and the parsing constructor.
     */
    private static final String KEY_GID = "";
    private static final String KEY_STATUS = "Status";
    private static final String KEY_UPDATE_AT = "UpdateAt";
    private static final String KEY_IMEI = "Imei";
    private static final String KEY_IDB = "";
    private static final String KEY_MAC = "Mac";
    private static final String KEY_ANDROID_ID = "AndroidId";
    private static final String KEY_IDE = "";
    private static final String KEY_VERSION = "";
}
