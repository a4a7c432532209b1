package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells the push manager when the app is launched (its first activity is created) and when it
 * comes to or leaves the foreground (started activities go from 0 to 1 or back to 0).
 */
public class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {

    private PushManager pushManager;
    private int created;
    /**
     * Lifecycle callbacks come on the main thread, so these counters need no locking.
     */
    private int started;

    public ActivityLifecycleWatcher(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the creation that takes the count from 0 counts as launch.
        if (created++ == 0) {
            pushManager.onAppLaunch();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Going from 0 to 1 started activities means the app came to the foreground.
        if (started++ == 0) {
            pushManager.getPushRequestScheduler().setAppForeground(true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Going back to 0 started activities means the app left the foreground.
        if (--started == 0) {
            pushManager.getPushRequestScheduler().setAppForeground(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        created--;
    }
}
