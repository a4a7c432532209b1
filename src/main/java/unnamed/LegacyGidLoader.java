/*
 * Reads an encrypted value from a SharedPreferences file named after the package, Base64-decodes
 * it and decrypts it with AesCipher. It then maps the old JSON field names onto the current ones
 * and re-encodes the result as Base64 for the GidInfo parsing constructor. The stored value is
 * removed before parsing, so it is read at most once whatever the parse result.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;

import org.json.JSONObject;

// Loads gid info stored by a legacy version and converts it to the current format.
// The legacy value is removed once it has been read.

final class LegacyGidLoader {
    static GidInfo loadGid(Context context, String pkgName) {
        // Returns null for a null context, an empty package name, a missing file or value, invalid
        // Base64 or failed decryption.
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        String gidStr = readStoredGid(context, pkgName);
        if (!TextUtils.isEmpty(gidStr)) {
            clearPrefs(context, pkgName);
            return parseLegacyGid(gidStr);
        }
        return null;
    }

    private static String readStoredGid(Context context, String pkgName) {
        final String encrypted = readPrefsValue(context, pkgName);
        return TextUtils.isEmpty(encrypted) ? null : decryptGid(encrypted);
    }

    private static String decryptGid(final String base64Enc) {
        final byte[] data;
        try {
            // Invalid Base64 throws IllegalArgumentException, which is caught and turned into
            // null.
            data = Base64.decode(base64Enc, Base64.DEFAULT);
            if (data == null) {
                return null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        final byte[] rawKey = "REPLACE_WITH_KEY".getBytes();
        final byte[] decrypted = AesCipher.decrypt(rawKey, data);
        // Decrypted bytes are read with the platform default charset.
        return decrypted != null ? new String(decrypted) : null;
    }

    private static String readPrefsValue(Context context, String pkgName) {
        final File prefsFile = getPrefsFile(context, pkgName);
        // Returns null without opening preferences when the backing file does not exist.
        if (!prefsFile.exists()) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(pkgName, Context.MODE_PRIVATE);
        return prefs.getString("", "");
    }

    private static File getPrefsFile(Context context, String pkgName) {
        TeemoConfig.StoragePaths paths = null;
        return paths.getPrefsFile(context, pkgName + PREFS_SUFFIX);
    }

    private static GidInfo parseLegacyGid(String json) {
        if (!TextUtils.isEmpty(json)) {
            JsonUtil.JsonAccessor oldJson = JsonUtil.parse(json);
            String gid = oldJson.optString("", "");
            String status = oldJson.optString("status", "");
            // The legacy time is scaled by 1,000,000,000; for example, 1.5 becomes 1,500,000,000.
            long updateAt = (long)(oldJson.optDouble("updateAt", 0d) * 1000000000L);

            String imei = oldJson.optString("imei", "");
            String idB = oldJson.optString("", "");
            String mac = oldJson.optString("macAddress", "");
            String aid = oldJson.optString("androidId", "");
            String idE = oldJson.optString("", "");

            JsonUtil.JsonAccessor newJson = JsonUtil.wrap(new JSONObject());
            newJson.putString("", gid)
                    .putString("Status", status)
                    .putLong("UpdateAt", updateAt)
                    .putString("Imei", imei)
                    .putString("", idB)
                    .putString("Mac", mac)
                    .putString("AndroidId", aid)
                    .putString("", idE);

            JSONObject jsonObj = newJson.toJson();
            String jsonStr = jsonObj != null ? jsonObj.toString() : null;
            if (!TextUtils.isEmpty(jsonStr)) {
                byte[] b64 = Base64.encode(jsonStr.getBytes(), Base64.DEFAULT);
                return b64 != null ? new GidInfo(new String(b64)) : null;
            }
        }
        return null;
    }

    /**
     * apply() writes the removal asynchronously.
     */
    private static void clearPrefs(Context context, String pkgName) {
        SharedPreferences prefs = context.getSharedPreferences(pkgName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("");
        editor.apply();
    }

    private static final String PREFS_SUFFIX = ".xml";
}
