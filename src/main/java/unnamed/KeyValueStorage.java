/*
 * Typed, string-keyed settings store: each getter returns its default when the key is absent, and
 * each put returns a store so calls can be chained.
 */
package unnamed;

public interface KeyValueStorage extends Initializable {

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    String getString(String key, String defValue);

    boolean getBoolean(String key, boolean defValue);

    KeyValueStorage putInt(String key, int value);

    KeyValueStorage putLong(String key, long value);

    KeyValueStorage putString(String key, String value);

    KeyValueStorage putBoolean(String key, boolean value);
}
