/*
 * When a state is entered, this starts a background thread that uploads old data unless
 * OldDataUploader reports the upload already done. It does this at most once per instance and only
 * in debug mode. The inner thread stores itself in oldDataUploadThread when constructed and clears
 * the field when run finishes, so no second thread starts while one is alive.
 */
package unnamed;

import com.renvozo.library.analytics.sdk.content.Switcher;

import unnamed.ProviderTypes.Provider;

public class AnalyticsMigrationHelper implements StateListener {
  private boolean migrationDone = false;
  private OldDataUploadThread oldDataUploadThread;

  @Override
  public void onEnter() {
    // The flag is set before debug mode is checked, so a later onEnter never tries again even if
    // debug mode was off the first time.
    if (!migrationDone) {
      migrationDone = true;
      final TeemoContext teemo = TeemoContext.getInstance();
      if (teemo.isDebugMode()) {
        startOldDataUploadIfNeeded(teemo);
      }
    }
  }

  @Override
  public void onExit() {
  }

  private void startOldDataUploadIfNeeded(TeemoContext teemo) {
    // A registered thread blocks starting another one.
    if (oldDataUploadThread != null) {
      return;
    }
    if (OldDataUploader.isOldDataUploaded(teemo)) {
      Logger3.debug(TAG, "Don't need to upload old data.");
    } else {
      new OldDataUploadThread().start();
    }
  }

  private void uploadOldData() {
    final TeemoContext teemo = TeemoContext.getInstance();
    final Provider provider = teemo.getProviderFactory().create(teemo, false);
    new OldDataUploader(teemo.getAppContext(), teemo.getAppKey(), teemo.getRsaKey(), teemo.getAppPassword(), teemo.getEtVersion(),
        teemo.isSwitchOn(Switcher.NETWORK), teemo.hasConfigMap(), HttpClientFactory.create(teemo), provider.getName(), provider.getVersion()
    ).upload();
  }

  class OldDataUploadThread extends Thread {
    private OldDataUploadThread() {
      super();
      setName("Teemo-OldDataUploader");
      // The field is set in the constructor, before start is called, so the guard in
      // startOldDataUploadIfNeeded sees it at once.
      oldDataUploadThread = this;
    }

    @Override
    public void run() {
      uploadOldData();
      oldDataUploadThread = null;
    }
  }

  private static final String TAG = "AnalyticsMigrationHelper";
}
