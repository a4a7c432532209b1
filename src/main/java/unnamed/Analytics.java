package unnamed;

import android.app.Application;

import java.util.Map;

/**
 * The analytics SDK's entry. setup2(app)...start5() builds the TeemoContext with its collectors,
 * uploader and activity tracking; the static calls then track events and pages.
 */
public final class Analytics {

    /**
     * The tracking calls below do nothing while TeemoContext.getInstance() is null.
     */
    public static Builder setup2(Application app) {
        return new Builder(app);
    }

    public static void setChannel(String channel) {
        StringUtil.putCommonField("channel", channel);
    }

    public static void setUserId(String userId) {
        StringUtil.putCommonField("uid", userId);
    }

    public static void startPage(String pageName) {
        TeemoContext context = TeemoContext.getInstance();
        if (context != null) {
            context.getPageTracker().startPage(pageName);
        }
    }

    public static void stopPage(String pageName) {
        TeemoContext context = TeemoContext.getInstance();
        if (context != null) {
            context.getPageTracker().stopPage(pageName);
        }
    }

    /**
     * Same as trackEvent with no parameters: an ACTION event.
     */
    public static void track(String event) {
        trackEvent(event);
    }

    /**
     * Tracks a user action (EventType.ACTION).
     */
    public static void trackEvent(String event, EventRecord.NameSpec... params) {
        // 1 is the code for ACTION; source 0, as AnalyticsAgent also passes.
        trackEventWithLevel(1, 0, event, params);
    }

    /**
     * level is the event type (EventType's codes), source the collector code stored with it.
     */
    public static void trackEventWithLevel(int level, int source, String event, EventRecord.NameSpec... params) {
        TeemoContext context = TeemoContext.getInstance();
        if (context != null) {
            context.getEventSink().accept(new EventRecord(level, source, event, 0, params));
        }
    }

    public static final class Builder {
        private final Application app;
        private final TeemoContext.TeemoContextBuilder context;
        /**
         * Both log levels stay ERROR unless they are set before start5().
         */
        private LogLevel consoleLevel = LogLevel.ERROR;
        private LogLevel fileLevel = LogLevel.ERROR;

        Builder(Application app) {
            this.app = app;
            context = new TeemoContext.TeemoContextBuilder(app);
        }

        /**
         * Whether the SDK may use the network when the cloud switches say nothing of it.
         */
        public Builder setSendEnabled(boolean enabled) {
            context.setNetworkEnabled(enabled);
            return this;
        }

        public Builder setDebug(boolean debug) {
            context.setDebugMode(debug);
            return this;
        }

        public Builder setLogConsoleLevel(LogLevel level) {
            consoleLevel = level;
            return this;
        }

        public Builder setLogFileLevel(LogLevel level) {
            fileLevel = level;
            return this;
        }

        /**
         * Each event goes to the events table at once, so there is no buffer to size.
         */
        public Builder setBufferSize(int size) {
            // The size is ignored.
            return this;
        }

        /**
         * Keys and server URLs in place of the app's resources (TeemoContext.AppConfig names the
         * keys); with a map the SDK also uses its short test intervals.
         */
        public Builder setConfigMap(Map<String, String> configMap) {
            context.setConfigMap(configMap);
            return this;
        }

        public void start5() {
            // The levels are set first, so start-up logging already uses them.
            Logger3.setLevels(consoleLevel.level, fileLevel.level);
            final EventCollector events = new EventCollector();
            final PageCollector pages = new PageCollector();
            // connect runs from onReady, so the hub is wired only once the context is ready.
            context.setActivityMapper(new ActivityPageResolver(0x111))
                    .setUploadQueue(new ActivityTaskRecorder())
                    .setRetryQueue(new ActivityPageInscriber())
                    .setEventSink(events)
                    .setPageTracker(pages)
                    .setProviderFactory(GidHelper.getGidCallback())
                    .setInitCallback(new TeemoContext.InitCallback() {
                        @Override
                        public void onReady(TeemoContext teemo) {
                            connect(teemo, events, pages);
                        }
                    });
            TeemoContext teemo = context.build();
            // Activity tracking sees only lifecycle events that come after this registration.
            app.registerActivityLifecycleCallbacks(teemo.getLifecycleCallbacks());
            // Replaces the process-wide handler for uncaught exceptions.
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
        }

        /**
         * Hands the collectors' and the app lifecycle's notices to the uploader and the
         * listeners that act on them.
         */
        private static void connect(TeemoContext teemo, EventCollector events, PageCollector pages) {
            TeemoContext.EventHub hub = teemo.getEventHub();
            AppLifecycleMonitor monitor = new AppLifecycleMonitor(teemo.getAppContext());
            // The monitor, the event collector and the page collector all subscribe to page
            // notices.
            hub.subscribePage(monitor);
            hub.subscribePage(events);
            hub.subscribePage(pages);
            hub.subscribeAps(monitor.getStateSubscriber());
            hub.publishPage(new EventUploader(null));
            // The same gid trigger and cloud-control requester serve both the app-state and the
            // resume notices.
            GidTrigger gid = new GidTrigger();
            CloudControlRequester cloudControl = new CloudControlRequester();
            hub.publishAps(gid);
            hub.publishAps(cloudControl);
            hub.publishAps(new AppListCollector());
            hub.publishAps(new AnalyticsMigrationHelper());
            hub.publishResume(gid);
            hub.publishResume(cloudControl);
            hub.publishResume(new EventCleaner());
            hub.publishResume(new ParamsMigrationTrigger());
            hub.publishResume(new WifiCollector(teemo.getAppContext()));
        }
    }
}
