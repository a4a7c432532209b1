/*
 * Plain holder pairing a string key and value with an integer level.
 */
package unnamed;

public class ConfigEntry{
    public String key;
    public String value;
    public int level;
}
