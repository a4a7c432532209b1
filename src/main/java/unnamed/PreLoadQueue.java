/*
 * A process-wide queue that starts preload jobs on ThreadUtils. Length, byte and timeout defaults
 * come from the controller. addRequest fills unset limits, drops the oldest job when full, and
 * tries to start the head. addActiveBytes and each finished task also try again. The queue,
 * running flag and active-byte counter are all changed under one lock.
 */
package unnamed;

import java.util.LinkedList;

public class PreLoadQueue {
    private static PreLoadQueue instance = null;
    private LinkedList<VideoCache.PreLoadJob> queue = new LinkedList<VideoCache.PreLoadJob>();
    private boolean running = false;
    private final Object lock = new Object();
    /**
     * A net counter callers raise and lower through addActiveBytes; any positive value holds back
     * priority 0 jobs.
     */
    private int activeBytes = 0;

    public static PreLoadQueue getInstance(){
        if(instance == null){
            instance = new PreLoadQueue();
        }
        return instance;
    }

    private int getMaxQueueSize(){
        int queueSize = ServiceLocator.getController().getMode();
        return queueSize>0?queueSize:5;
    }

    private int getMaxDelay(){
        int delay = (int)ServiceLocator.getController().getReadTimeout();
        return delay>0?delay:1000;
    }

    private int getMaxPreloadBytes(){
        int maxPreloadBytes = (int)ServiceLocator.getController().getBufferDuration();
        return maxPreloadBytes > 0?maxPreloadBytes:512*1024;
    }

    public void addRequest(final VideoCache.PreLoadJob job){
        int maxQueueSize =  getMaxQueueSize();
        int maxPreloadBytes = getMaxPreloadBytes();
        int maxDelay = getMaxDelay();
        PreLoadRequest r = job.getRequest();
        // Only 0 counts as unset. A fresh PreLoadRequest has timeoutMillis -1, so the default
        // delay applies only when a caller set 0.
        if(r.getMaxBytes() == 0) {
            r.setMaxBytes(maxPreloadBytes);
        }
        if(r.getTimeoutMillis() == 0) {
            r.setTimeoutMillis(maxDelay);
        }
        PartyLog.info("add new PreLoadRequest "+r.getUrl()+" "+ job +" "+ maxQueueSize + " " + r.getMaxBytes() + " " + r.getTimeoutMillis() + " " + r.getPriority());

        synchronized (lock) {
            // Drops the head, which is the oldest job. With a limit of 5 and five queued, the
            // first is removed before the new one is appended.
            if (queue.size() >= maxQueueSize) {
                PartyLog.info("larger than maxQueueSize, poll "+queue.poll());
            }
            queue.offer(job);
        }
        runNext();
    }

    public void addActiveBytes(int bytes){
        synchronized (lock) {
            this.activeBytes += bytes;
        }
        runNext();
    }

    private void runNext(){
        synchronized (lock) {
            if (!queue.isEmpty()) {
                // Only the head is checked; when it cannot start, the jobs behind it wait even if
                // they could start now.
                VideoCache.PreLoadJob job = queue.peek();
                if (canStart(job.getRequest())) {
                    queue.poll();
                    running = true;
                    ThreadUtils.execute(new PreLoadTask(job));
                }
            }
        }
    }

    // priority 0 also waits for active bytes, priority 1 only for a running task, others start at once
    private boolean canStart(PreLoadRequest preLoadRequest){
        if(preLoadRequest.getPriority() == 0){
            // Priority 0 starts only with no task running and no active bytes, and priority 1 only
            // with no task running. Any other priority starts at once.
            return  !running && this.activeBytes <= 0;
        }else if(preLoadRequest.getPriority() == 1){
            return !running;
        }
        return true;
    }

    private void onTaskFinished(){
        synchronized (lock) {
            running = false;
        }
        runNext();
    }

    public void clearQueue(){
        synchronized (lock) {
            queue.clear();
        }
    }

    class PreLoadTask implements Runnable{
        private VideoCache.PreLoadJob job;
        public PreLoadTask(VideoCache.PreLoadJob job){
            this.job = job;
        }

        @Override
        public void run() {
            PartyLog.info("PreLoadRunnable start "+job);
            job.run();
            PartyLog.info("PreLoadRunnable complete "+job);
            // Clears the running flag and tries the next job once run returns.
            onTaskFinished();
        }
    }

}
