/*
 * Drives one process-wide Baidu LocationClient on behalf of several LocationManager instances.
 * Each build applies its builder's options to that shared client and registers at most one
 * listener wrapping the caller's callback. start either starts the client or, if it is already
 * running, asks it for a new location. Results flow back through the registered listener, which
 * resets this manager's started flag. A builder with autoClear registers a listener that removes
 * itself after the first result.
 */
package unnamed;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位管理
 */
public class LocationManager {
    /**
     * Created lazily by the first constructor under a class lock and shared by every instance, so
     * each build's setOption call targets the same client.
     */
    private static LocationClient sharedClient = null;
    /**
     * The single listener this instance has on the shared client, replaced or removed by
     * setCallback and setAutoClearCallback.
     */
    private BdLocationListenerWrapper listener;
    private final Object lock = new Object();
    private volatile boolean started;


    public static class LocationOptionBuilder {
        protected boolean autoClear;
        protected AbstractLocationCallback callback;
        protected boolean openGps = false;
        protected boolean needAddress = false;
        protected boolean singleShot = true;
        /**
         * Read from AppConfigure each time a builder is created.
         */
        protected boolean useSdkCache = AppConfigure.isGpsOptimized();
        protected boolean needDescription = true;
        /**
         * Five minutes in milliseconds (300000 ms), passed to the option in buildOptions.
         */
        protected int intervalMillis = 300000;

        public LocationManager build() {
            return new LocationManager(this);
        }
    }


    private LocationManager(LocationOptionBuilder builder) {
        if (LocationManager.sharedClient == null) {
            synchronized (LocationManager.class) {
                if (LocationManager.sharedClient == null) {
                    LocationManager.sharedClient = new LocationClient(BaseApplication.getInstance2());
                }
            }
        }
        LocationManager.sharedClient.setOption(buildOptions(builder));
        if (builder.callback != null) {
            if (builder.autoClear) {
                setAutoClearCallback(builder.callback);
            } else {
                setCallback(builder.callback);
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Any previous listener is removed first, so the shared client never carries two from this
     * instance. Passing null only removes the current one.
     */
    public void setAutoClearCallback(AbstractLocationCallback callback) {
        if (callback != null) {
            if (this.listener != null) {
                LocationManager.sharedClient.removeListener(this.listener);
                this.listener = null;
            }
            this.listener = new ClearingLocationListener(this, callback);
            callback.setListener(this.listener);
            LocationManager.sharedClient.addListener(this.listener);
        } else if (this.listener != null) {
            LocationManager.sharedClient.removeListener(this.listener);
            this.listener = null;
        }
    }

    /**
     * Same replacement rules, but the plain wrapper stays registered after each result until it is
     * replaced or cleared with null.
     */
    public void setCallback(AbstractLocationCallback callback) {
        if (callback != null) {
            if (this.listener != null) {
                LocationManager.sharedClient.removeListener(this.listener);
                this.listener = null;
            }
            this.listener = new BdLocationListenerWrapper(this, callback);
            callback.setListener(this.listener);
            LocationManager.sharedClient.addListener(this.listener);
        } else if (this.listener != null) {
            LocationManager.sharedClient.removeListener(this.listener);
            this.listener = null;
        }
    }

    public boolean start() {
        boolean success = true;
        PartyLog.info("xyz-location", "start->");
        synchronized (this.lock) {
            // An already running client is asked for a new location instead of being started
            // again; a request code other than 0 counts as failure.
            if (LocationManager.sharedClient.isStarted()) {
                int code = LocationManager.sharedClient.requestLocation();
                PartyLog.info("xyz-location", "sInternalClient.requestLocation->" + code);
                success = code == 0;
                this.started = success;
                // On failure with a listener present, a BDLocation built from the code is passed
                // through the listener's normal path. The callback therefore hears about it, and
                // the started flag is reset.
                if (!(success || this.listener == null)) {
                    // report the failed request code to the listener
                    BDLocation bdLocation = new BDLocation();
                    bdLocation.d(code);
                    this.listener.onReceiveLocation(bdLocation);
                }
            } else {
                LocationManager.sharedClient.start();
                this.started = true;
                PartyLog.info("xyz-location", "sInternalClient.start->");
            }
        }
        return success;
    }

    public LocationClientOption buildOptions(LocationOptionBuilder builder) {
        LocationClientOption option = new LocationClientOption();
        option.a(LocationClientOption.LocationMode.Battery_Saving);
        option.a("bd09ll");
        option.a(builder.needAddress);
        option.d(builder.openGps);
        // A single-shot builder passes 0 here, otherwise 10000.
        option.b(builder.singleShot ? 0 : 10000);
        option.b(builder.useSdkCache);
        option.f(builder.needDescription);
        option.a(builder.intervalMillis);
        option.g(false);
        option.c(false);
        option.e(false);
        return option;
    }
}
