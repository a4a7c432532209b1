/*
 * Pairs a value with a millisecond timestamp, which is the current time unless one is given.
 */
package unnamed;

public class Timestamped<Param> {
     public final Param value;
     public final long timestamp;

    public Timestamped(Param value) {
        this(value, System.currentTimeMillis());
    }

    public Timestamped(Param value, Long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }
}
