/*
 * Turns an activity event code into calls on the upload and retry queues held by TeemoContext.
 * dispatch wraps the ActivityInfo in a Timestamped and posts a DispatchTask to TaskExecutor2. The
 * task's run then picks one of four private methods by code, and each of those methods forwards
 * the event to both queues.
 */
package unnamed;

final class ActivityDispatcher {

    void dispatch(ActivityInfo info, int action) {
        // The timestamp is taken here, when the task is built, so it records when dispatch was
        // called and not when the task later runs.
        DispatchTask task = new DispatchTask(info, action);
        TaskExecutor2.getInstance().post(task);
    }


    private void register(final Timestamped<ActivityInfo> t) {
        final TeemoContext context = TeemoContext.getInstance();
        context.getUploadQueue().onCreate(t);
        context.getRetryQueue().onCreate(t);
    }

    private void unregister(final Timestamped<ActivityInfo> t) {
        final TeemoContext context = TeemoContext.getInstance();
        context.getUploadQueue().trackStart(t);
        context.getRetryQueue().trackStart(t);
    }

    /**
     * Code 3 (trackStop) and code 4 (onDestroy) notify the retry queue before the upload queue,
     * the reverse of codes 1 and 2.
     */
    private void unsubscribe(Timestamped<ActivityInfo> timestamped) {
        final TeemoContext context = TeemoContext.getInstance();
        context.getRetryQueue().trackStop(timestamped);
        context.getUploadQueue().trackStop(timestamped);
    }

    private void subscribe(Timestamped<ActivityInfo> timestamped) {
        final TeemoContext context = TeemoContext.getInstance();
        context.getRetryQueue().onDestroy(timestamped);
        context.getUploadQueue().onDestroy(timestamped);
    }

    class DispatchTask implements Runnable {

        Timestamped<ActivityInfo> t;
        int action;

        DispatchTask(ActivityInfo info, int action) {
            t = new Timestamped(info);
            this.action = action;
        }

        @Override
        public void run() {
            if (action == 1) {
                register(t);
            } else if (action == 2) {
                unregister(t);
            } else if (action == 3) {
                unsubscribe(t);
            } else if (action == 4) {
                subscribe(t);
            } else {
                // This is a level 5 warning, so Logger3 drops it unless setLevels has lowered some
                // sink's level to 5 or below.
                Logger3.warn("ActivityAsyncDispatcher", "What are you want todo?");
            }
        }
    }
}
