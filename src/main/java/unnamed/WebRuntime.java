/*
 * Process-wide holder: init records the application context, and getStorage and getHandlerWorker
 * each lazily create one shared instance.
 */
package unnamed;

import android.content.Context;

public class WebRuntime {
    private  static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }


    private static WebStorage storage;

    public synchronized static WebStorage getStorage() {
        // Returns null until init has run; the first call after init creates the store.
        if (storage==null && appContext!=null) {
            storage = new WebStorage(appContext);
        }
        return storage;
    }

    private static HandlerWorker handlerWorker;
    public synchronized static HandlerWorker getHandlerWorker() {
        if (handlerWorker==null ) {
            handlerWorker = new HandlerWorker();
        }
        return handlerWorker;
    }
}
