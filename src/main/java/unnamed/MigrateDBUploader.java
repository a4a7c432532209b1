/*
 * Uploads the finished data left in the old AnalyticsSdk.db file, then deletes the file.
 * uploadOldData opens the file only if it exists and holds sessions. It builds a ReportPayload
 * when the INTERNET permission, the config and the current connection allow, then serializes,
 * encrypts and posts it. Progress lives in shared preferences as the OldDbUploadComplete flag,
 * which isUploadComplete reads, and the OldDbUploadErrorCount counter. The file is deleted after
 * the server answers "T" or after the third rejected upload. A missing payload or a non-200
 * response leaves the file and the flag as they were.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.io.IOException;

public class MigrateDBUploader
{
  /**
   * Number of rejected uploads after which the data is given up and the file deleted.
   */
  static final int MAX_ERROR_COUNT = 3;
  private OldDataUploader config;

  public MigrateDBUploader(OldDataUploader paramH)
  {
    this.config = paramH;
  }

  /**
   * Builds a fresh StorageManager over the TeemoContext singleton on each call; its preferences
   * hold the upload flag and counter.
   */
  private StorageManager createPrefs()
  {
    TeemoContext localTeemoContext = TeemoContext.getInstance();
    return new StorageManager(localTeemoContext);
  }

  /**
   * Opening through AnalyticsDbHelper brings the file to schema version 13 before it is counted. A
   * file whose t_session is empty is closed and deleted, and null is returned, the same result as
   * when no file exists.
   */
  private AnalyticsDbHelper openOldDatabase()
  {
    AnalyticsDbHelper localAnalyticsDbHelper = null;
    Context localContext = this.config.getContext();
    if (localContext.getDatabasePath("AnalyticsSdk.db").exists())
    {
      localAnalyticsDbHelper = new AnalyticsDbHelper(localContext);
      if (DatabaseUtils.queryNumEntries(localAnalyticsDbHelper.getReadableDatabase(), "t_session") <= 0L)
      {
        localAnalyticsDbHelper.close();
        localContext.deleteDatabase("AnalyticsSdk.db");
        localAnalyticsDbHelper = null;
      }
    }
    return localAnalyticsDbHelper;
  }

  public static boolean isUploadComplete(StorageManager paramM)
  {
    return paramM.getPrefs().getBoolean("OldDbUploadComplete", false);
  }

  private static void logMessage(String paramString)
  {
    Logger3.debug("MigrateDBUploader", paramString);
  }

  public void uploadOldData()
  {
    AnalyticsDbHelper localAnalyticsDbHelper = openOldDatabase();
    if (localAnalyticsDbHelper == null)
    {
      logMessage("Don't upload old data, db is null.");
      // With nothing to upload, the work counts as done, so the flag is set without contacting the
      // server.
      markUploadComplete(createPrefs());
      return;
    }
    ReportPayload localReportPayload = buildDataEntity(localAnalyticsDbHelper);
    if (localReportPayload == null)
    {
      logMessage("Build DataEntity is null");
      return;
    }
    logMessage("Upload start");
    uploadEntity(localReportPayload, localAnalyticsDbHelper);
    logMessage("Upload end");
  }

  private synchronized ReportPayload buildDataEntity(AnalyticsDbHelper paramAnalyticsDbHelper)
  {
    // Synchronized on this uploader, so loads through the same object do not overlap.
    return DeviceUtil.hasPermission(this.config.getContext(), "android.permission.INTERNET")
        && this.config.isNetworkAllowed()
        && DeviceInfo2.NetworkUtil.isNetworkConnected(this.config.getContext())
        ? paramAnalyticsDbHelper.loadDataEntity(this.config) : null;
  }

  private void uploadEntity(ReportPayload paramDataEntity, AnalyticsDbHelper paramAnalyticsDbHelper)
  {
    OldDataUploader localConfig = this.config;
    TeemoContext localTeemoContext = TeemoContext.getInstance();
    if (localTeemoContext == null)
      return;
    String uid = localConfig.getUid();
    String channel = localConfig.getChannel();
    short protocolVersion = (short) localConfig.getProtocolVersion();
    String publicKey = localConfig.getPublicKey();
    // Missing credentials or a zero protocol version end the attempt without counting an error.
    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(channel) || TextUtils.isEmpty(publicKey) || protocolVersion == 0)
      return;
    byte[] payload = null;
    try
    {
      payload = paramDataEntity.serialize();
    }
    catch (IOException localIOException)
    {
      logMessage("Failed to process avro data.");
    }
    if (payload == null)
    {
      logMessage("Failed to process avro data.");
      return;
    }
    byte[] encrypted = DataSecurity.encryptPayload(uid, channel, publicKey, protocolVersion, 9, payload);
    if (encrypted == null)
    {
      logMessage("Failed to process final data.");
      return;
    }
    String uploadUrl = localConfig.getUploadUrl();
    HttpClient2 client = localConfig.getDeviceInfo();
    if (client == null)
    {
      logMessage("The networkClient is null please init the param");
      return;
    }
    HttpClient2.Response2 response = client.post(uploadUrl, encrypted);
    int code = response.getCode();
    // Non-200 responses return without touching the error counter, so only answers with a body
    // count toward MAX_ERROR_COUNT.
    if (code != 200)
      return;
    byte[] body = response.getBody();
    if (body == null)
    {
      logMessage("Post: http response data is null. code:" + code);
      return;
    }
    String result = new String(body);
    logMessage("Post: http response code:" + code + " result:" + result);
    StorageManager prefs = createPrefs();
    boolean finished;
    // "T" from the server means the old data was accepted
    if (TextUtils.equals("T", result))
    {
      finished = true;
      markUploadComplete(prefs);
    }
    else
    {
      finished = recordUploadError(prefs);
    }
    // The helper is closed before deleteDatabase so its connection no longer holds the file.
    if (finished)
    {
      paramAnalyticsDbHelper.close();
      if (localTeemoContext.getAppContext().deleteDatabase("AnalyticsSdk.db"))
        logMessage("Delete database:AnalyticsSdk.db");
    }
  }

  // Counts a failed upload; gives up (marks complete) after MAX_ERROR_COUNT failures.
  private boolean recordUploadError(StorageManager paramM)
  {
    // For example, a stored count of 2 becomes 3, reaches the limit, sets the complete flag and
    // returns true; a stored count of 0 becomes 1 and returns false. apply writes the change
    // asynchronously.
    boolean giveUp = true;
    SharedPreferences preferences = paramM.getPrefs();
    int errorCount = preferences.getInt("OldDbUploadErrorCount", 0) + 1;
    SharedPreferences.Editor editor = preferences.edit();
    if (errorCount >= MAX_ERROR_COUNT)
    {
      editor.putInt("OldDbUploadErrorCount", errorCount);
      editor.putBoolean("OldDbUploadComplete", true);
    }
    else
    {
      editor.putInt("OldDbUploadErrorCount", errorCount);
      editor.putBoolean("OldDbUploadComplete", false);
      giveUp = false;
    }
    editor.apply();
    return giveUp;
  }

  private void markUploadComplete(StorageManager paramM)
  {
    SharedPreferences.Editor editor = paramM.getPrefs().edit();
    editor.putBoolean("OldDbUploadComplete", true);
    editor.apply();
  }
}
