/*
 * Carries the settings an old-data upload needs and hands itself to MigrateDBUploader. Several
 * getters return a field under a different name. getLastUploadTime and loadUid read from a
 * ConfigStore built over this object. isOldDataUploaded checks whether the upload is complete
 * through a StorageManager, without creating an uploader.
 */
package unnamed;

import android.content.Context;

public class OldDataUploader {
  public OldDataUploader(Context context,
                         String appKey,
                         String uid,
                         String publicKey,
                         int protocolVersion,
                         boolean networkSwitchOn,
                         boolean isDebug,
                         HttpClient2 deviceInfoProvider,
                         String targetName,
                         int versionCode) {
    this.context = context;
    this.uid = uid;
    this.appKey = appKey;
    this.publicKey = publicKey;
    this.etVersion = protocolVersion;
    this.networkSwitchOn = networkSwitchOn;
    this.debugMode = isDebug;
    this.deviceInfoProvider = deviceInfoProvider;
    this.targetName = targetName;
    this.versionCode = versionCode;
    // Built last, after every other field is set, because it is handed this object.
    this.paramStore = new ConfigStore(this);
  }

  public void upload() {
    final MigrateDBUploader uploader = new MigrateDBUploader(this);
    uploader.uploadOldData();
  }

  public static boolean isOldDataUploaded(TeemoContext teemo) {
    return MigrateDBUploader.isUploadComplete(new StorageManager(teemo));
  }

  public boolean isNetworkAllowed() {
    return networkSwitchOn;
  }

  public HttpClient2 getDeviceInfo() {
    return deviceInfoProvider;
  }

  /**
   * Always false; the constructor's isDebug value only chooses the URL in getUploadUrl.
   */
  public boolean isDebug() {
    return false;
  }

  public Context getContext() {
    return context;
  }

  /**
   * Returns versionCode, while getServerConfig returns targetName and getChannel returns appKey.
   */
  public int getFlags() {
    return versionCode;
  }

  public String getServerConfig() {
    return targetName;
  }

  public String getChannel() {
    return appKey;
  }

  public String getPublicKey() {
    return publicKey;
  }

  public int getProtocolVersion() {
    return etVersion;
  }

  public String getUid() {
    return uid;
  }

  /**
   * debugMode chooses between two fixed endpoints.
   */
  public String getUploadUrl() {
    return debugMode ? "http://test.rabbit.stat.example/plain" : "https://rabbit.stat.example/plain";
  }

  /**
   * Returns 0 when no upload time is stored.
   */
  public long getLastUploadTime() {
    return paramStore.getLong("last_upload_data_time", 0L);
  }

  /**
   * Falls back to AnalyticsDefaults.defaultUid, which is null.
   */
  public String loadUid() {
    return paramStore.getString("uid", AnalyticsDefaults.defaultUid);
  }

  private final Context context;
  private final boolean debugMode;
  private final boolean networkSwitchOn;
  private final String appKey;
  private final String uid;
  private final String publicKey;
  private final int etVersion;
  private final HttpClient2 deviceInfoProvider;
  private final ConfigStore paramStore;
  private final String targetName;
  private final int versionCode;
}
