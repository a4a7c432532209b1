/*
 * Trims stored events through EventReporter whenever any event arrives, and logs the count that
 * the call returns.
 */
package unnamed;

public class EventCleaner implements StringEventListener {

    @Override
    public void onEvent(Timestamped<String> event) {
        Logger3.info("EventCleaner",
                "Clear event size:" + EventReporter.trimEvents(TeemoContext.getInstance().getAppContext()));
    }

}
