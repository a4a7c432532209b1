/*
 * Thin wrapper that builds a ConfigStorage from the uploader and forwards long and string lookups
 * to it, passing the second argument through as the default.
 */
package unnamed;

public class ConfigStore
{
  private ConfigStorage store;

  public ConfigStore(OldDataUploader paramH)
  {
    this.store = new ConfigStorage(paramH);
  }

  public long getLong(String paramString, long paramLong)
  {
    return this.store.getLong(paramString, paramLong);
  }

  public String getString(String paramString1, String paramString2)
  {
    return this.store.getString(paramString1, paramString2);
  }
}
