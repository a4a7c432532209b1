/*
 * Decides when to upload stored events and runs the upload on a background thread. onStatus
 * records a pending status, and queueIdle acts on it when the message queue it is registered with
 * goes idle. Statuses 101 and 102 start an upload at once. Other statuses start one only when the
 * configured interval has passed since the last upload or when enough non-marker events are
 * stored. The upload thread drains EventDataAssembler batch by batch, posts each packet up to five
 * times and reports every HTTP result to the listener.
 */
package unnamed;

import android.content.Context;
import android.os.MessageQueue;

/**
 * Event data uploader.
 */
public class EventUploader implements MessageQueue.IdleHandler, StatusListener2 {

    private Thread uploadThread;

    private long lastUploadTime;
    /**
     * Pending status from onStatus, or -1 for none. Once it is 101 or 102, later statuses are
     * ignored until queueIdle resets it, so an immediate-upload request is not overwritten.
     */
    private int pendingType = -1;
    private final UploadResultListener resultListener;

    public EventUploader(UploadResultListener callback) {
        resultListener = callback;
        TaskExecutor2.addIdleHandler(this);
    }

    @Override
    public void onStatus(int status) {
        if (pendingType == 101) {
            return;
        }
        if (pendingType == 102) {
            return;
        }
        pendingType = status;
    }

    /*
     * ==================================================================
     * IdleHandler Method
     * ==================================================================
     */

    @Override
    public boolean queueIdle() {

        if (pendingType == -1) {
            // Returning true keeps this handler registered, so it runs at every idle.
            return true;
        }

        // When the permission check fails, the pending status is still cleared below, so the
        // request is dropped and not retried.
        if (PermissionHelper.canRefresh(TeemoContext.getInstance(), "EventUploader")) {
            tryStartUpload(pendingType);
        }

        pendingType = -1;
        return true;
    }

    private void tryStartUpload(int type) {

        // queueIdle still clears the pending status, so a request that arrives during an upload is
        // not repeated later.
        if (uploadThread != null) {
            // Ignore upload thread is running.
            return;
        }

        if (type == 101 || type == 102) {
            Logger3.debug("EventUploader", "Start upload with type:" + type);
            startUploadThread();
        } else {
            TeemoContext teemo = TeemoContext.getInstance();
            SessionConfig settings = teemo.getSettings();
            // 60000 and 20 are passed to the settings getters. Because lastUploadTime starts at 0,
            // the first time test passes. For example, with a limit of 60000 ms and a threshold of
            // 20, an upload 45 s after the last one starts only if more than 20 events are stored.
            int timeLimit = settings.getMaxCount(60000);

            long timeOffset = System.currentTimeMillis() - lastUploadTime;
            if (timeOffset > timeLimit) {
                Logger3.debugFormat("EventUploader", "Start upload with time:[%s, %s]", timeOffset, timeLimit);
                startUploadThread();
            } else {
                Context context = teemo.getAppContext();
                int size = settings.getMinCount(20);
                // Marker rows -101 and -102 are excluded, so session boundaries do not count as
                // events.
                long total = EventReporter.countEvents(context
                        , "event_type NOT IN(?,?)"
                        , new String[]{String.valueOf(-101), String.valueOf(-102)});
                if (total > size) {
                    Logger3.debugFormat("EventUploader", "Start upload with size:[%s, %s]", total, size);
                    startUploadThread();
                }
            }
        }
    }

    private void startUploadThread() {
        long createdAt = System.currentTimeMillis();
        uploadThread = new UploadThread(createdAt);
        uploadThread.start();
    }

    /**
     * Loops while the assembler yields a batch. Result 0 stops the loop and leaves the batch
     * stored; 1 moves on; -1 flushes and then moves on. After result 1, the next toBytes flushes
     * the batch itself, so both paths delete the batch before the next read.
     */
    private void uploadAll(long createdAt) {
        TeemoContext teemo = TeemoContext.getInstance();
        PacketBuilder builder = new PacketBuilder(teemo);
        BinarySource assembler = new EventDataAssembler(createdAt, teemo);

        byte[] body = assembler.toBytes();
        byte[] packet;
        while (body != null && body.length > 0) {
            Logger3.info("EventUploader", "Teemo want upload data len:" + body.length);
            packet = builder.buildPacket(body);
            if (packet == null || packet.length == 0) {
                break;
            }
            int ret = post(teemo, packet);
            if (ret == 0) {
                break;
            }

            if (ret == -1) {
                assembler.flush();
            }

            body = assembler.toBytes();
        }
    }

    private int post(TeemoContext teemo, byte[] packet) {
        return postWithRetry(teemo, packet, null, 5);
    }

    /**
     * Reply "T" returns 1. "P" retries, and a second "P" in a row returns -1. "F" or "H" retries,
     * and a second "F" or "H" in a row returns 0. Any other reply, or no body, returns 0. retryNum
     * caps the chain at five posts and returns -1 when it reaches zero.
     */
    private int postWithRetry(TeemoContext teemo,  byte[] packet, String lastResult, int retryNum) {

        if (retryNum <= 0) {
            Logger3.error("EventUploader", "Post: The number of retries has reached the maximum. clear data.");
            return -1;
        }

        long begin = System.currentTimeMillis();
        int retryNext;

        Logger3.debug("EventUploader", "Post: request data len:" + packet.length);
        String url = teemo.getUploadUrl();
        HttpClient2.Response2 rsp = HttpClientFactory.createForUrl(url).post(url, packet);

        // The listener is told about every post, retries included, along with the elapsed
        // milliseconds.
        notifyResult(begin, rsp);

        byte[] data = rsp.getBody();

        if (data == null) {
            Logger3.error("EventUploader", "Post: http response data is null. http-code:" + rsp.getCode());
            return 0;
        }

        String result = new String(data);
        Logger3.infoFormat("EventUploader", "Post: http response code:%s result:%s", rsp.getCode(), result);

        if ("T".equals(result)) {
            return 1;
        } else if ("P".equals(result)) {
            if ("P".equals(lastResult)) {
                return -1;
            }
            retryNext = retryNum - 1;
            return postWithRetry(teemo, packet, result, retryNext);
        } else if ("F".equals(result) || "H".equals(result)) {
            if ("F".equals(lastResult) || "H".equals(lastResult)) {
                return 0;
            }
            retryNext = retryNum - 1;
            return postWithRetry(teemo, packet, result, retryNext);
        }

        return 0;
    }

    private void notifyResult(long startAt, HttpClient2.Response2 response) {
        if (resultListener != null) {
            resultListener.onUploadResult(System.currentTimeMillis()-startAt, response);
        }
    }

    /*
     * ==================================================================
     * Upload Thread
     * ==================================================================
     */

    class UploadThread extends Thread {
        private long createdAt;

        UploadThread(long createdAt) {
            EventUploader.this.uploadThread = this;
            this.createdAt = createdAt;
            setName("Teemo-EventUploader");
        }

        @Override
        public void run() {
            uploadAll(createdAt);
            // Set after the loop ends, whatever its outcome, so the interval counts from the end
            // of the last upload.
            lastUploadTime = System.currentTimeMillis();
            // Clearing uploadThread last lets a later idle check start a new upload.
            uploadThread = null;
        }
    }

}
