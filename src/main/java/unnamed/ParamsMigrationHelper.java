/*
 * Copies parameters left by an older SDK into the current StorageManager, once. migrateParams
 * reads device identifiers from a hidden static data file. It reads the last upload time from old
 * shared preferences or a per-app data file, then marks the migration done. Both data files hold
 * XOR-encoded JSON, read through readJsonFile and xorDecode.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONObject;

import unnamed.JsonUtil.JsonAccessor;
import unnamed.TeemoConfig.StoragePaths;

final class ParamsMigrationHelper {
  /**
   * Returns at once if this helper or the old SDK already migrated. Otherwise every step runs, and
   * isMigratedBefore3 is set last whether or not any old data was found.
   */
  static void migrateParams(TeemoContext teemo) {
    final StorageManager pm = teemo.getPrefs();
    if (pm.get(PrefKey.isMigratedBefore3)) {
      return;
    }
    final SharedPreferences prefs = pm.getPrefs();
    // This is the old SDK's own flag in the same prefs; when it is set, only the new flag is
    // written and nothing is copied.
    final boolean oldSDKMigratedIs = prefs.getBoolean("IsMigrated", false);
    if (oldSDKMigratedIs) {
      pm.put(PrefKey.isMigratedBefore3, true);
      return;
    }
    Logger3.debug(TAG, "Migrated SP Start");
    final SharedPreferences.Editor prefsEditor = prefs.edit();

    //设备相关信息
    final JsonAccessor deviceInfo = readStaticDataFile();
    // Device fields are copied only when the static file exists and parses.
    if (deviceInfo != null) {
      migrateDeviceInfo(deviceInfo, pm);
    }

    //upload info
    final SharedPreferences oldSP = StoragePaths.getSharedPrefs(teemo.getAppContext(), teemo.getAppKey());
    // Both sources are passed on; migrateUploadTime prefers the old prefs and falls back to the
    // file.
    final JsonAccessor staticDataFileUpload = readDataFile(teemo.getAppKey());
    migrateUploadTime(oldSP, staticDataFileUpload, pm);

    // Only the existence of old prefs matters here, not their content.
    if (oldSP != null) {
      prefsEditor.putBoolean("ApkFirstLaunch", false).apply();
      Logger3.debug(TAG, "Migrated SP STORE_LAUNCH_APK_FIRST is False[OldSP is Exists]");
    }
    pm.put(PrefKey.isMigratedBefore3, true);
  }

  private static JsonAccessor readStaticDataFile() {
    final String sdPath = StoragePaths.sExternalDataFilesDir;
    if (TextUtils.isEmpty(sdPath)) {
      return null;
    }
    // An empty storage path, a missing file, an unreadable file or invalid JSON all give null.
    final File file = new File(sdPath, STATIC_ROOT_FOLDER + "/static.data");
    if (file.exists()) {
      final JSONObject jsonObject = readJsonFile(file);
      if (jsonObject != null) {
        return JsonUtil.wrap(jsonObject);
      }
    }
    return null;
  }

  private static JsonAccessor readDataFile(String appKey) {
    final String sdPath = StoragePaths.sExternalDataFilesDir;
    if (TextUtils.isEmpty(sdPath)) {
      return null;
    }
    // Per-app file, named after the app key, in the same folder.
    final File file = new File(sdPath, STATIC_ROOT_FOLDER + "/" + appKey + ".data");
    if (file.exists()) {
      final JSONObject jsonObject = readJsonFile(file);
      if (jsonObject != null) {
        return JsonUtil.wrap(jsonObject);
      }
    }
    return null;
  }

  /**
   * -1 means not found. Example: with old prefs missing or lacking the key, the value is -1, so
   * the file's value, say 5000, is used and stored as lastTimeLaunchStarted; with both sources
   * missing, nothing is written.
   */
  private static void migrateUploadTime(SharedPreferences oldSP, JsonAccessor staticDataFileUpload, StorageManager pm) {
    long lastUploadTimeWithOldSP = oldSP != null ? oldSP.getLong("last_upload_data_time", -1) : -1;
    if (lastUploadTimeWithOldSP == -1) {
      if (staticDataFileUpload != null) {
        lastUploadTimeWithOldSP = staticDataFileUpload.optLong("last_upload_data_time", -1);
        if (lastUploadTimeWithOldSP != -1) {
          Logger3.debugFormat(TAG, "Migrated SP lastUploadTimeWithOldSD[%s]", lastUploadTimeWithOldSP);
        }
      }
    } else {
      Logger3.debugFormat(TAG, "Migrated SP lastUploadTimeWithOldSP[%s]", lastUploadTimeWithOldSP);
    }
    if (lastUploadTimeWithOldSP != -1) {
      pm.put(PrefKey.lastTimeLaunchStarted, lastUploadTimeWithOldSP);
    }
  }

  private static void migrateDeviceInfo(JsonAccessor deviceInfo, StorageManager pm) {
    if (deviceInfo == null) {
      return;
    }
    // A missing key gives null, which is passed to put as is.
    final String imei = deviceInfo.optString("static_imei", null);
    pm.put(PrefKey.oImei, imei);
    final String iccid = deviceInfo.optString("static_iccid", null);
    pm.put(PrefKey.oIccId, iccid);
    final String androidId = deviceInfo.optString("static_android_id", null);
    pm.put(PrefKey.oAndroidId, androidId);
    final String ads = deviceInfo.optString("static_advertising_id", null);
    pm.put(PrefKey.oAds, ads);
    Logger3.debugFormat(TAG, "Migrated Params imei[%s] iccid[%s] androidId[%s] ads[%s]", imei, iccid, androidId, ads);
  }

  /**
   * Reads the whole file in one read sized by available(), XOR-decodes it in place and parses the
   * result as UTF-8 JSON. An empty file or any exception gives null, and the stream is closed in
   * finally.
   */
  private static JSONObject readJsonFile(File file) {
    FileInputStream fin = null;
    try {
      fin = new FileInputStream(file);
      final int len = fin.available();
      if (len <= 0) {
        return null;
      }
      byte[] srcData = new byte[len];
      if (fin.read(srcData) == -1) {
        return null;
      }
      final byte[] decode = xorDecode(srcData);
      if (decode == null) {
        return null;
      }
      final String sourceJSON = new String(decode, "UTF-8");
      return new JSONObject(sourceJSON);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      IoUtils2.close(fin);
    }
    return null;
  }

  /**
   * XOR 异或解码
   */
  static byte[] xorDecode(byte[] src) {
    //int型4字节 -> byte型1字节
    final int srcLen = src.length;
    // Example: 10 bytes give 2 full 4-byte words and 2 trailing bytes.
    final int needReset = srcLen / 4;
    final int last = srcLen % 4;

    //将src中的byte按int型解码
    final int XOR_KEY_INT = 0x3ab9347c;
    // One 4-byte scratch buffer is reused for every word; it is set to little-endian, so getInt
    // and getShort read the low byte first.
    final ByteBuffer intByteBuffer = ByteBuffer.wrap(new byte[4]);
    intByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    // Each word is read as a little-endian int, XOR-ed with the key and written back over the same
    // 4 bytes of src; mark and reset return the buffer to position 0 between the put, get and put.
    for (int i = 0; i < needReset; i++) {
      intByteBuffer.mark();
      intByteBuffer.put(src, 4 * i, 4);

      intByteBuffer.reset();
      int value = intByteBuffer.getInt();
      value = value ^ XOR_KEY_INT;

      intByteBuffer.reset();
      intByteBuffer.putInt(value);
      System.arraycopy(intByteBuffer.array(), 0, src, 4 * i, 4);
      intByteBuffer.clear();
    }
    // The 1 to 3 leftover bytes are masked as a byte, a short, or a short followed by a byte, and
    // the short is also read little-endian.
    if (last > 0) {
      intByteBuffer.clear();
      intByteBuffer.mark();
      intByteBuffer.put(src, 4 * needReset, last);
      intByteBuffer.reset();
      if (1 == last) {
        byte currSB = intByteBuffer.get();
        currSB = (byte) (currSB ^ 58);

        intByteBuffer.reset();
        intByteBuffer.put(currSB);
      } else if (2 == last) {
        short value = intByteBuffer.getShort();
        value = (short) (value ^ 15033);

        intByteBuffer.reset();
        intByteBuffer.putShort(value);
      } else if (3 == last) {
        short value = intByteBuffer.getShort();
        byte currSB = intByteBuffer.get();
        value = (short) (value ^ 15033);
        currSB = (byte) (currSB ^ 58);

        intByteBuffer.reset();
        intByteBuffer.putShort(value);
        intByteBuffer.put(currSB);
      }
      // Only the leftover bytes are copied back; the rest of the scratch buffer is ignored.
      System.arraycopy(intByteBuffer.array(), 0, src, 4 * needReset, last);
      intByteBuffer.clear();
    }
    // The input array itself is decoded and returned, so the caller's src is changed.
    return src;
  }

  private static final String STATIC_ROOT_FOLDER = ".analytics";
  private static final String TAG = "ParamsMigrationHelper";
}
