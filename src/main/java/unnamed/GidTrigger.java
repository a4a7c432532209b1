/*
 * Refreshes the gid when a state is entered and on each string event. In debug mode, an event
 * first copies a gid found by LegacyGidLoader into prefs as JSON.
 */
package unnamed;

public class GidTrigger implements StateListener, StringEventListener {
  @Override
  public void onEnter() {
    GidHelper.refreshGid(TeemoContext.getInstance());
  }

  @Override
  public void onExit() {
  }

  @Override
  public void onEvent(Timestamped<String> event) {
    final TeemoContext teemo = TeemoContext.getInstance();
    //兼容历史版本获取 gid
    if (teemo.isDebugMode()) {
      final GidInfo migrateGidInfo = LegacyGidLoader.loadGid(teemo.getAppContext(), teemo.getAppKey());
      if (migrateGidInfo != null) {
        final String gidJson = migrateGidInfo.toJson();
        teemo.getPrefs().put(PrefKey.gid, gidJson);
        Logger3.infoFormat(TAG, "Discover old gid, MigrateGidInfo:%s", migrateGidInfo);
      }
    }
    GidHelper.refreshGid(TeemoContext.getInstance());
  }

  private static final String TAG = "GidTrigger";
}
