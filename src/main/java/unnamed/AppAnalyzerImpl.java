/*
 * Turns activity and page callbacks into app-level session and launch events. onActivityStarted
 * counts active activities. When the count goes from zero to one, it starts or resumes a session
 * with startSession and records a launch start through the LaunchRecorder. onActivityStopped
 * counts down; when the count reaches zero, it records a launch end and schedules a delayed
 * StopSessionTask. The session id is shared between callback threads and that task, which both
 * lock on the sessionId reference. pendingStopTask lets a quick return to the foreground cancel a
 * scheduled stop.
 */
package unnamed;

import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class AppAnalyzerImpl {
    private final AtomicBoolean startPending = new AtomicBoolean(true);
    /**
     * Held softly so memory pressure may drop it; in that case storeLaunchStart just uses the
     * activity's own page name.
     */
    private SoftReference<PageRecord> firstPageRef;

    private final AtomicBoolean stopPending = new AtomicBoolean(true);
    /**
     * True until the first foreground transition, so getAndSet hands true to exactly one launch
     * start of this instance (the cold one) and false afterwards.
     */
    private final AtomicBoolean sessionStartPending = new AtomicBoolean(true);
    private final AtomicBoolean sessionStopPending = new AtomicBoolean(true);
    /**
     * Set only when startSession creates a fresh id and reset by the next storeLaunchStart. A
     * resumed session therefore reports first_start as "0".
     */
    private final AtomicBoolean newSessionFlag = new AtomicBoolean(false);

    /**
     * Started-but-not-stopped activities; only the 0→1 and 1→0 edges trigger session and launch
     * work.
     */
    private AtomicInteger activeCount = new AtomicInteger(0);
    private final AtomicReference<String> sessionId = new AtomicReference<>(null);

    private final SessionStore sessionStore = new DbSessionStore();
    private final LaunchRecorder launchRecorder;
    /**
     * Last transition value (0, 1 or 2) returned by every callback; it stays unchanged when a call
     * hits no edge.
     */
    private int state;

    public AppAnalyzerImpl() {
        this.launchRecorder = new LaunchCollector();
        this.state = 0;
    }

    public int onPageOpened(PageRecord pi) {
        if (pi.fromState == 0 && pi.toState == 1) {
            startPending.getAndSet(false);
            state = 1;
        }

        // Only the first named page seen while no activity is active is kept. It stays until
        // onActivityStopped clears it at zero, so later pages cannot replace it.
        if (firstPageRef == null && activeCount.get() == 0 && !TextUtils.isEmpty(pi.pageName)) {
            firstPageRef = new SoftReference<>(pi);
            Logger3.debugFormat("AppAnalyzerImpl",
                    "Save first opened PageInfo[%s]", pi);
        }

        return state;
    }

    public int onPageClosed(PageRecord pi) {
        if (pi.toState == 0 && pi.fromState == 1) {
            stopPending.getAndSet(false);
            state = 0;
        }

        return state;
    }

    public int onActivityStarted(PageRecord ai) {
        // A second activity (count 1→2) skips this block and just returns the current state.
        if (activeCount.incrementAndGet() == 1) {
            boolean startFlag = sessionStartPending.getAndSet(false);

            // Must run before storeLaunchStart, which consumes the newSessionFlag this call may
            // set.
            startSession(ai);

            storeLaunchStart(startFlag, ai);
            state = 2;
        }

        return state;
    }

    public int onActivityStopped(PageRecord ai) {
        if (activeCount.decrementAndGet() == 0) {
            // Cleared so the next background-to-foreground cycle can capture a new first page.
            firstPageRef = null;
            storeLaunchStop(sessionStopPending.getAndSet(false), ai);
            scheduleSessionStop(ai);

            state = 1;
        }

        return state;
    }

    public int getActiveCount() {
        return activeCount.get();
    }

    private void storeLaunchStart(boolean isColdStart, PageRecord ai) {
        PageRecord firstPage = firstPageRef != null ? firstPageRef.get() : null;

        boolean hasFirst = firstPage != null;
        boolean noFirstData = hasFirst && TextUtils.isEmpty(firstPage.pageName);
        boolean noAiData = TextUtils.isEmpty(ai.pageName);

        String acName = ai.pageName;
        // The saved page's name wins only when the activity has none and the saved one has one.
        // For example, an empty ai.pageName with a saved name "x" gives acName "x".
        if (hasFirst && !noFirstData && noAiData) {
            acName = firstPage.pageName;
            Logger3.debugFormat("AppAnalyzerImpl", "Override page started info[%s]", acName);
        }

        boolean startFlag = newSessionFlag.getAndSet(false);
        long recordId = launchRecorder.recordLaunchStart(isColdStart, startFlag, ai.time, acName);

        // The recorder returns the inserted row id; zero or negative is only logged.
        if (recordId <= 0) {
            Logger3.error("AppAnalyzerImpl", "Failed store launch start:" + recordId);
        }
    }

    private void storeLaunchStop(boolean isColdStart, PageRecord ai) {
        long recordId = launchRecorder.recordLaunchEnd(isColdStart, ai.time, ai.pageName);
        if (recordId <= 0) {
            Logger3.error("AppAnalyzerImpl", "Failed store launch stop:" + recordId);
        }
    }

    private void startSession(PageRecord ai) {
        // Cancelling the pending stop first means a return within the delay resumes the same
        // session instead of ending it.
        StopSessionTask stopTask = pendingStopTask.getAndSet(null);
        if (stopTask != null) {
            TaskExecutor2.getInstance().remove(stopTask);
        }

        // Same lock as StopSessionTask.run, so its check-and-clear cannot interleave with reading
        // or creating the id here.
        synchronized (sessionId) {
            AtomicReference<String> originValue = this.sessionId;
            String value = originValue.get();

            // An empty id means no session or one already ended by the task, so a new 32-character
            // id and a start row are created.
            if (TextUtils.isEmpty(value)) {
                newSessionFlag.set(true);

                value = RandomStrings.randomString(32);
                originValue.set(value);
                Logger3.debug("AppAnalyzerImpl", "Start new session:" + value);
                long eventId = sessionStore.insertSessionStart(ai.time, value);
                if (eventId <= 0) {
                    Logger3.error("AppAnalyzerImpl", "Failed store session start:" + eventId);
                }
            } else {
                // Resuming: the provisional stop event that scheduleSessionStop wrote for this id
                // is removed.
                sessionStore.deleteSession(value);
            }
        }
    }

    /**
     * Most recently scheduled stop task; it is cleared when the task runs or when startSession
     * cancels it.
     */
    private final AtomicReference<StopSessionTask> pendingStopTask = new AtomicReference<>();

    private void scheduleSessionStop(PageRecord ai) {
        AtomicReference<String> sessionId = this.sessionId;
        if (TextUtils.isEmpty(sessionId.get())) {
            Logger3.warn("AppAnalyzerImpl", "Stop warring current session isn't empty!");
            return;
        }

        int stopDelay = TeemoContext.getInstance().getSettings().getIntSetting(10_000);
        long sessionKey = ai.time;
        String currentId = sessionId.get();
        // The stop row is written now, stamped with the stop time plus the delay. For example, a
        // stop at 1,000,000 with a 10,000 ms delay is stored as 1,010,000.
        long eventId = sessionStore.insertSessionStop(sessionKey + stopDelay, currentId);

        if (eventId > 0) {
            // The inserted row id goes into the task's startTime field and later becomes the rowId
            // passed to updateSessionStop.
            StopSessionTask task = new StopSessionTask(eventId, currentId);
            pendingStopTask.set(task);

            TaskExecutor2.getInstance().postDelayed(task, stopDelay);
            Logger3.debug("AppAnalyzerImpl", "Stop Session delay:" + stopDelay);
        } else {
            Logger3.error("AppAnalyzerImpl", "Stop Session failed:" + currentId);
        }
    }

    /**
     * Runs after the delay and ends the session only if its id is still current, rewriting the
     * stop row with the actual run time.
     */
    class StopSessionTask implements Runnable {
        private long startTime;
        private String sessionId;

        StopSessionTask(long start, String aid) {
            this.startTime = start;
            this.sessionId = aid;
        }

        @Override
        public void run() {
            pendingStopTask.set(null);

            synchronized (AppAnalyzerImpl.this.sessionId) {
                String currentId = AppAnalyzerImpl.this.sessionId.get();
                // A different current id means a newer session started, so that session is left
                // alone.
                if (TextUtils.equals(this.sessionId, currentId)) {
                    AppAnalyzerImpl.this.sessionId.set(null);
                    sessionStore.updateSessionStop(this.startTime, System.currentTimeMillis(), this.sessionId);
                }
            }
        }
    }
}
