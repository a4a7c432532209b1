/*
 * Watches the provider's notify URI and turns each change whose key query parameter holds a status
 * code into callbacks on two registries. StatusListener2 subscribers get a status code, and
 * StateListener subscribers get an enter or exit call. subscribe and getStateSubscriber each
 * overwrite their registry field, so only the last registry handed in is used. The callbacks are
 * run on TaskExecutor2, not on the thread that delivered the change.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

/**
 * App onEnter and onExit status notify.
 */
public class AppLifecycleMonitor extends ContentObserver implements ObservableSource<StatusListener2> {

    /**
     * Set by subscribe. While it is null or empty, status changes are dropped.
     */
    private ObserverRegistry<StatusListener2> callback;
    private ObserverRegistry<StateListener> stateCallback;
    private final ObservableSource<StateListener> stateSubscriber = new ObservableSource<StateListener>() {
        @Override
        public void subscribe(ObserverRegistry<StateListener> registry) {
            stateCallback = registry;
        }
    };

    public AppLifecycleMonitor(Context context) {
        // With no Handler, the platform calls onChange directly rather than posting it to a
        // looper.
        super(null);
        Context appCtx = TeemoContext.getInstance().getAppContext();
        ContentResolver resolver = context.getContentResolver();
        String uriStr = ProviderUris.buildUri(appCtx, "notify");
        Uri uri = Uri.parse(uriStr);
        resolver.registerContentObserver(uri, false, this);
    }

    /*
     * ==================================================================
     * ObservableSource Method
     * ==================================================================
     */

    @Override
    public void subscribe(ObserverRegistry<StatusListener2> registry) {
        callback = registry;
    }

    public ObservableSource<StateListener> getStateSubscriber() {
        return stateSubscriber;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Logger3.debugFormat("AppLifecycleMonitor", "On provider changed:%s", uri);
        if (uri == null) {
            return;
        }
        String key = uri.getQueryParameter("key");
        if (TextUtils.isEmpty(key)) {
            return;
        }

        try {
            // Only 102 and 103 are acted on. 102 forwards status 102 and enter; 103 forwards
            // status 101 and exit. Other numbers are ignored, and a non-numeric key is only
            // printed.
            int status = Integer.parseInt(key);
            if (status == 102) {
                notifyCallback(102);
                notifyState(true);
            } else if (status == 103) {
                notifyCallback(101);
                notifyState(false);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void notifyCallback(final int status) {

        // The listener check happens when scheduling, so nothing is queued when no one is
        // registered.
        if (callback == null || callback.size() <= 0) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                StatusListener2 listener = callback.getProxy();
                listener.onStatus(status);
            }
        };

        TaskExecutor2.getInstance().execute(task);

    }

    private void notifyState(final boolean state) {
        if (stateCallback == null || stateCallback.size() <= 0) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (state) {
                    stateCallback.getProxy().onEnter();
                } else {
                    stateCallback.getProxy().onExit();
                }
            }
        };

        TaskExecutor2.getInstance().execute(task);
    }

}
