/*
 * Returns a LifecycleTracker on the test channel, otherwise an ActivityLifecycleListener.
 */
package unnamed;

import android.app.Application;

public class LifecycleFactory {
    public static Application.ActivityLifecycleCallbacks
    createLifecycleCallbacks(TeemoContext c) {
        return c.isTestChannel()
                ? new LifecycleTracker()
                :
                new ActivityLifecycleListener();
    }

}
