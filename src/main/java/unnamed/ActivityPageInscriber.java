/*
 * Turns activity start and stop callbacks into page_start and page_end events that it writes
 * through EventReporter. Each stop is paired with the start time recorded for the same task id, so
 * page_end carries how long the page was shown. Create and destroy callbacks do nothing, and a
 * task with an empty activity name is skipped at both ends.
 */
package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

public class ActivityPageInscriber implements NodeList2<Timestamped<ActivityInfo>> {

    /**
     * Start timestamps keyed by task id. trackStart adds an entry and the matching trackStop
     * removes it.
     */
    private final SparseArray<Long> startTimes = new SparseArray<Long>();

    @Override
    public void onCreate(Timestamped<ActivityInfo> task) {

    }

    @Override
    public void trackStart(Timestamped<ActivityInfo> task) {
        String name = task.value.activityName;
        if (TextUtils.isEmpty(name)) {
            return;
        }

        CrashReport.CrashReportBuilder builder = new CrashReport.CrashReportBuilder();
        CrashReport event = builder.setEventName("page_start")
                .setTime(task.timestamp)
                .setTrackId(4)
                .setEventType(1)
                .addParam("page_id", name)
                .build();

        startTimes.put(task.value.taskId, task.timestamp);
        EventReporter.insertEvent(TeemoContext.getInstance().getAppContext(), event);
        Logger3.debug("ActivityPageInscriber", "Track start page:" + name);
    }

    @Override
    public void trackStop(Timestamped<ActivityInfo> task) {
        String name = task.value.activityName;
        if (TextUtils.isEmpty(name)) {
            return;
        }

        int taskId = task.value.taskId;
        // With no recorded start for this task id, the stop time itself is the default, so the
        // duration comes out 0. For example, a start at 1000 and a stop at 4500 give a duration of
        // 3500.
        long startTime = startTimes.get(taskId, task.timestamp);
        // Removing the entry means a second stop for the same id also falls back to a zero
        // duration.
        startTimes.remove(taskId);

        CrashReport.CrashReportBuilder builder = new CrashReport.CrashReportBuilder();
        CrashReport event = builder.setEventName("page_end")
                .setTime(task.timestamp)
                .setTrackId(4)
                .setEventType(1)
                .setDuration(task.timestamp - startTime)
                .addParam("page_id", name)
                .build();

        EventReporter.insertEvent(TeemoContext.getInstance().getAppContext(), event);
        Logger3.debug("ActivityPageInscriber", "Track stop page:" + name);
    }

    @Override
    public void onDestroy(Timestamped<ActivityInfo> task) {

    }

}
