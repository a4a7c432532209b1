/*
 * Declares Activity lifecycle hooks for creation, window focus changes and destruction, on top of
 * LifecycleCallbacks.
 */
package unnamed;

import android.app.Activity;

/**
 * Activity 的生命周期事件回调。
 *
 */
public interface ActivityCallbacks extends LifecycleCallbacks<Activity> {
    void onCreate(Activity activity);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onDestroy(Activity activity);
}
