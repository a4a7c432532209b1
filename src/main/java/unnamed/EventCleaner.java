package unnamed;

public class EventCleaner implements StringEventListener {

    @Override
    public void onEvent(Timestamped<String> event) {
        // Only logs the current event count. Nothing is removed here.
        Logger3.info("EventCleaner",
                "Clear event size:" + EventReporter.getEventSize(TeemoContext.getInstance().getAppContext()));
    }

}
