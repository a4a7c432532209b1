/*
 * Abstract sink for string key-value reports, such as crash messages.
 */
package unnamed;

public abstract class KeyValueReporter {
    public abstract void report(String key, String value);
}
