/*
 * Holds the fallback uid, null, that OldDataUploader.loadUid returns when nothing is stored.
 */
package unnamed;

public class AnalyticsDefaults {
  static final String defaultUid = null;
}
