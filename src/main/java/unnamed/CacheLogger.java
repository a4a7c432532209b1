/*
 * One shared instance hands out a StreamListener per url, which turns cache hits, connections and
 * errors into log lines. Every line goes through log, which drops it unless setDebug(true) was
 * called. setContext keeps the application context rather than the context passed in, so no
 * screen's context is held.
 */
package unnamed;

import android.content.Context;

import java.net.InetAddress;
import java.util.List;

/**
 * Logger of the video cache: when debug is on, what each source does is logged under its url. It
 * also keeps the context the cache was built with.
 */
public class CacheLogger {
    private static final String TAG = "VideoCache";
    private static final CacheLogger instance = new CacheLogger();
    /**
     * It is static and volatile so that a change made by setDebug on one thread is seen by
     * listeners logging on other threads.
     */
    private static volatile boolean debug;
    private volatile Context context;

    public static CacheLogger getInstance() {
        return instance;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public StreamListener getListener(final String url) {
        return new StreamListener() {
            @Override
            public void onCacheInfo(int contentLength, int hit) {
                log("cache " + url + " length=" + contentLength + " hit=" + hit);
            }

            @Override
            public void onConnect(String target, List<InetAddress> addresses, int offset, String cdn, int statusCode,
                    long costMillis) {
                log("connect " + target + " offset=" + offset + " code=" + statusCode + " cost=" + costMillis);
            }

            @Override
            public void onRead(int count, long costMillis) {
            }

            @Override
            public void onError(int offset, String error) {
                log("error " + url + " offset=" + offset + " " + error);
            }
        };
    }

    private static void log(String message) {
        if (debug) {
            PartyLog.debug(TAG, message);
        }
    }
}
