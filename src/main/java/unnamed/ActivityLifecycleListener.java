/*
 * Receives Android activity lifecycle callbacks and forwards four of them to an ActivityDispatcher
 * as codes: created 1, started 2, stopped 3, destroyed 4. Resumed, paused and save-instance-state
 * events are ignored.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private ActivityDispatcher dispatcher = new ActivityDispatcher();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The context's activity mapper builds the ActivityInfo during the callback itself, before
        // the task is queued.
        final ActivityInfo build = TeemoContext.getInstance().getActivityMapper().apply(activity);
        dispatcher.dispatch(build, 1);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        final ActivityInfo build = TeemoContext.getInstance().getActivityMapper().apply(activity);
        dispatcher.dispatch(build, 2);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        final ActivityInfo build = TeemoContext.getInstance().getActivityMapper().apply(activity);
        dispatcher.dispatch(build, 3);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        final ActivityInfo build = TeemoContext.getInstance().getActivityMapper().apply(activity);
        dispatcher.dispatch(build, 4);
    }
}
