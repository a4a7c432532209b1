/*
 * Callback for string events, each carrying the time it was stamped.
 */
package unnamed;

public interface StringEventListener {

    void onEvent(Timestamped<String> event);
}
