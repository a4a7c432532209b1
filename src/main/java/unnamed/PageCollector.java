/*
 * Records page start and page end events. Each call queues a task on TaskExecutor2. The start task
 * stores the page's timestamp in pageStartTimes, keyed by page id, and inserts a page_start
 * record. The stop task takes that time back out to compute the duration of a page_end record.
 * After a positive insert result, the subscribed registry's observers get status 0.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面采集管理器
 */
public class PageCollector implements PageTracker, ObservableSource<StatusListener2> {
    /**
     * Start time per page id, written by start tasks and removed by stop tasks. A second start
     * before the stop overwrites the first time.
     */
    private final Map<String, Long> pageStartTimes = new HashMap<>();
    /**
     * Set by subscribe and null until then. Each task reads it once into a local before using it.
     */
    private ObserverRegistry<StatusListener2> listener;

    @Override
    public void startPage(String pageId) {
        TaskExecutor2.getInstance().execute(new PageStartTask(pageId));
    }

    @Override
    public void stopPage(String pageId) {
        TaskExecutor2.getInstance().execute(new PageStopTask(pageId));
    }

    @Override
    public void subscribe(ObserverRegistry<StatusListener2> listener) {
        this.listener = listener;
    }

    /**
     * 页面开始事件执行者
     */
    class PageStartTask implements Runnable {
        /**
         * 开始事件对象
         */
        final Timestamped<String> pageEvent;

        /**
         * 构造一个页面开始事件执行者
         *
         * @param pageId 页面ID
         */
        PageStartTask(String pageId) {
            this.pageEvent = new Timestamped<>(pageId);
        }

        @Override
        public void run() {
            String pageId = pageEvent.value;
            long startTime = pageEvent.timestamp;
            // Overwrites any earlier start recorded for the same id.
            pageStartTimes.put(pageId, startTime);
            CrashReport crashReport = new CrashReport.CrashReportBuilder()
                    .setEventName("page_start")
                    .setTime(startTime)
                    .setTrackId(4)
                    .setEventType(1)
                    .addParam("page_id", pageId)
                    .build();
            // A positive return is taken as a successful insert; only then are observers notified.
            long status = EventReporter.insertEvent(TeemoContext.getInstance().getAppContext(), crashReport);
            Logger3.debug("PageCollector", "Track start page:" + pageId);
            // Copied to a local so the null check and the call below see the same registry even if
            // subscribe runs meanwhile.
            ObserverRegistry<StatusListener2> statusListener = listener;
            // Skips notification when no registry is set or it has no observers.
            if (status > 0 && statusListener != null && statusListener.size() > 0) {
                statusListener.getProxy().onStatus(0);
            }
        }
    }

    /**
     * 页面停止事件执行者
     */
    class PageStopTask implements Runnable {

        /**
         * 停止事件对象
         */
        final Timestamped<String> pageEvent;

        /**
         * 构造一个页面停止事件执行者
         *
         * @param pageId 页面ID
         */
        PageStopTask(String pageId) {
            this.pageEvent = new Timestamped<>(pageId);
        }

        @Override
        public void run() {
            String pageId = pageEvent.value;
            long endTime = pageEvent.timestamp;
            Long startTime = pageStartTimes.get(pageId);
            // A stop with no matching start, or a second stop for the same id, is logged and
            // produces no record.
            if (startTime == null) {
                Logger3.warn("PageCollector", "Track page stop warring, before time is null");
                return;
            }
            // Removed before reporting, so a repeated stop for this id takes the branch above.
            pageStartTimes.remove(pageId);
            // The duration is end minus start, in the unit of the timestamps: a start of 1000 and
            // a stop of 4500 give 3500.
            CrashReport crashReport = new CrashReport.CrashReportBuilder()
                    .setEventName("page_end")
                    .setTime(endTime)
                    .setTrackId(4)
                    .setEventType(1)
                    .setDuration(endTime - startTime)
                    .addParam("page_id", pageId)
                    .build();
            long status = EventReporter.insertEvent(TeemoContext.getInstance().getAppContext(), crashReport);
            Logger3.debug("PageCollector", "Track stop page:" + pageId);
            ObserverRegistry<StatusListener2> statusListener = listener;
            if (status > 0 && statusListener != null && statusListener.size() > 0) {
                statusListener.getProxy().onStatus(0);
            }
        }
    }
}
