/*
 * Read access to SDK settings: flags by string key, integers by int key, and per-type maximum and
 * minimum counts.
 */
package unnamed;

public interface SessionConfig {
    boolean getFlag(String key);

    int getIntSetting(int key);

    int getMaxCount(final int type);

    int getMinCount(final int type);
}
