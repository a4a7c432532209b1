/*
 * Callback for event records and for info, warning and error messages.
 */
package unnamed;

public interface EventListener {

    void onPayload(EventRecord event);

    void onInfo(String message);

    void onWarning(String message);

    void onError(String message);

}
