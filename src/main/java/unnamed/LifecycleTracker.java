/*
 * Logs activity lifecycle steps at debug level under one tag. Each message is the activity class's
 * full name followed by the step, for created, started, stopped and destroyed. Resumed, paused and
 * save-state do nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Lifecycle callbacks of a test channel: each step is only logged, no page is recorded.
 */
class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * For example, an activity a.b.MainActivity that has just been created gives "a.b.MainActivity
     * created".
     */
    private static void log(Activity activity, String step) {
        Logger3.debug("LifecycleTracker", activity.getClass().getName() + " " + step);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log(activity, "started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log(activity, "stopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "destroyed");
    }
}
