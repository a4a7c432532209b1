/*
 * Typed descriptor of one setting: the JSON key, its value class, the default returned when
 * absent, and whether writes also go to the shared store. The constructor is private, so only the
 * constants declared here exist. StorageManager.get and put pick the typed accessor from type.
 */
package unnamed;

public class PrefKey<Type> {
    public final static PrefKey<String> gid
            = new PrefKey<>("GID", true, null, String.class);
    /**
     * Records in main storage the shared store's PREFS_VERSION as last merged, under a key
     * distinct from the PREFS_VERSION each store keeps for itself.
     */
    public final static PrefKey<Long> prefsVersion
            = new PrefKey<>("PREFS_V_SHARED", false, 0L, Long.class);
    public final static PrefKey<String> imei
            = new PrefKey<>("D_IMEI", true, null, String.class);
    public final static PrefKey<String> iccId
            = new PrefKey<>("D_ICC_ID", true, null, String.class);
    public final static PrefKey<String> mac
            = new PrefKey<>("D_MAC", true, null, String.class);
    public final static PrefKey<String> androidId
            = new PrefKey<>("D_ANDROID_ID", true, null, String.class);
    public final static PrefKey<String> switcher
            = new PrefKey<>("SWITCHER", false, "", String.class);
    public final static PrefKey<Long> lastTimeGetApps
            = new PrefKey<>("LAST_TIME_GET_APPS", false, 0L, Long.class);
    public final static PrefKey<Long> lastTimeLaunchStarted
            = new PrefKey<>("LAST_TIME_LAUNCH_STARTED", false, 0L, Long.class);
    public final static PrefKey<String> cloudControl
            = new PrefKey<>("CLOUD_CONTROL", false, "", String.class);
    public final static PrefKey<String> oImei
            = new PrefKey<>("O_IMEI", false, null, String.class);
    public final static PrefKey<String> oIccId
            = new PrefKey<>("O_ICC_ID", false, null, String.class);
    public final static PrefKey<String> oMac
            = new PrefKey<>("O_MAC", false, null, String.class);
    public final static PrefKey<String> oAndroidId
            = new PrefKey<>("O_ANDROID_ID", false, null, String.class);
    public final static PrefKey<String> oAds
            = new PrefKey<>("O_ADS", false, null, String.class);
    public final static PrefKey<Boolean> isMigratedBefore3
            = new PrefKey<>("IS_MIGRATED_BEFORE_3", false, false, Boolean.class);

     /**
      * Name under which the value sits in the JSON store.
      */
     String key;
     /**
      * For Long, Integer and Boolean keys StorageManager.get unboxes this value, so only the
      * String keys here use a null default.
      */
     Type defaultValue;
     // when true, values are also written to the shared storage
     boolean persist;
     /**
      * Selects the typed getter or putter StorageManager uses, and the cast applied to the stored
      * value.
      */
     Class<Type> type;

    private PrefKey(String key, boolean persist, Type defaultValue, Class<Type> type) {
        this.key = key;
        this.persist = persist;
        this.defaultValue = defaultValue;
        this.type = type;
    }
}
