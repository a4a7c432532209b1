/*
 * Abstract source of a long timestamp, read through getTimestamp().
 */
package unnamed;

public abstract class TimestampSource {

    public abstract long getTimestamp();

}
