/*
 * Accepts event records, and for each one queues a TrackTask on TaskExecutor2 that builds a
 * CrashReport and inserts it through EventReporter. The task drops level-2 records whose label the
 * settings flag does not allow. It copies only parameters with a non-empty key and value. After an
 * insert that returns a positive id, it sends status 0 through the subscribed registry's proxy, if
 * a registry is set and has members.
 */
package unnamed;

import android.text.TextUtils;

public class EventCollector implements EventSink, ObservableSource<StatusListener2> {
    private ObserverRegistry<StatusListener2> listener;

    @Override
    public void accept(EventRecord configItem) {
        TaskExecutor2.getInstance().execute(new TrackTask(configItem));
    }

    @Override
    public void subscribe(ObserverRegistry<StatusListener2> observerRegistry) {
        // Only one registry is kept, so a later subscribe replaces the earlier one.
        listener = observerRegistry;
    }


    class TrackTask implements Runnable {
        Timestamped<EventRecord> event;

        TrackTask(EventRecord configItem) {
            event = new Timestamped<>(configItem);
        }

        @Override
        public void run() {
            TeemoContext teemoContext = TeemoContext.getInstance();
            // Level 2 is treated as a debug event; it is stored only when getFlag reports its
            // label as allowed.
            if (event.value.level == 2
                    && !teemoContext.getSettings().getFlag(event.value.label)) {
                Logger3.infoFormat("EventCollector", "Disallow track debug event:%s", event.value.label);
                return;
            }
            // The wrapper's timestamp becomes the report time, while the record's own timestamp
            // field is passed as the duration.
            CrashReport.CrashReportBuilder builder = new CrashReport.CrashReportBuilder().setEventName(event.value.label).setTime(event.timestamp).setEventType(event.value.level).setTrackId(event.value.flags).setDuration(event.value.timestamp);
            if (!(event.value.entries == null || event.value.entries.length <= 0)) {
                for (EventRecord.NameSpec nameSpec : event.value.entries) {
                    if (nameSpec != null && !TextUtils.isEmpty(nameSpec.prefix) && !TextUtils.isEmpty(nameSpec.joined)) {
                        builder.addParam(nameSpec.prefix, nameSpec.joined);
                    }
                }
            }
            CrashReport report = builder.build();
            long ret = EventReporter.insertEvent(teemoContext.getAppContext(), report);
            Logger3.debugFormat("EventCollector", "event added: %s, ret=%d", report.toString(), Long.valueOf(ret));
            // The registry is read once into a local so that a concurrent subscribe cannot swap it
            // between the checks and the call.
            ObserverRegistry<StatusListener2> registry = listener;
            if (ret > 0 && registry != null && registry.size() > 0) {
                ((StatusListener2) registry.getProxy()).onStatus(0);
            }
        }
    }
}
