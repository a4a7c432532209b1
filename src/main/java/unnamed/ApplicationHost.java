/*
 * Extends GLApplication with the window, context, handler and shared runnable and lifecycle queues
 * that the rendering runtime takes from its host; EditorBinder implements it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

/**
 *
 * 运行时依赖的上下文。
 *
 */
public interface ApplicationHost extends GLApplication {
    Window getWindow2();
    WindowManager getWindowManager2();
    void setImmersiveMode(boolean mode);
    Context getContext();

    ItemList<Runnable> getRunnables();
    ItemList<Runnable> getIdleRunnables();
    ItemList<LifecycleListener> getLifecycleQueue();
    Handler getHandler();
}
