/*
 * Connects an Activity to a RenderInfo-backed rendering view and drives that view from lifecycle
 * events. attachActivity must run first: it registers the binder with the activity and keeps only
 * a weak reference, which initialize and the window helpers dereference. createView then builds
 * the RenderInfo, publishes the binder and its graphics through AppGlobals, and applies
 * keep-screen-on, status bar and immersive settings from AppConfig. onResume and onPause route to
 * resumeActivity and pauseActivity, and postRunnable queues work under the runnables lock and asks
 * for a render.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.renvozo.flymedia.glx.utils.GlxRuntimeException;
import com.renvozo.mtmvcore.application.NativeHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Editor 绑定器。
 *
 */
final public class EditorBinder<T extends Activity & ActivityCallback> implements ActivityCallbacks, ApplicationHost {

    static {
        // Native libraries are loaded once, when the class is first initialized, before any
        // instance can create a view.
        NativeLoader.loadNativeLibs();
    }

    protected RenderInfo app;
    protected ApplicationListener config;
    public Handler handler;
    /**
     * Weak, so the binder does not keep the activity alive; get() returns null once it is
     * collected, so the activity must still be alive whenever the window helpers run.
     */
    private WeakReference<T> activityRef;

    @Override
    public void onResume(Object owner) {
        resumeActivity((Activity)owner);
    }

    @Override
    public void onPause(Object owner) {
        pauseActivity((Activity)owner);
    }

    /**
     * Lets resumeActivity skip resumeRendering on the first resume only.
     */
    private boolean firstResume = true;
    private final ItemList<Runnable> runnables = new ItemList<Runnable>();
    private final ItemList<Runnable> idleRunnables = new ItemList<Runnable>();
    private final ItemList<LifecycleListener> lifecycleQueue = new ItemList();
    /**
     * At 2 both logInfo and logError write; at 1 only logError would, and at 0 neither.
     */
    private int logLevel = 2;
    private boolean immersiveMode = false;
    private boolean hideStatusBar = false;
    /**
     * Stays -1 until the first window focus event, then is 1 with focus and 0 without.
     */
    private int focusState = -1;

    /**
     * Requires attachActivity beforehand; returns RenderInfo's view, and because viewCreated is
     * passed as true the binder does not call setContentView itself.
     */
    public View createView(
            ApplicationListener applicationListener,
            AppConfig edgine
    ) {
        initialize(applicationListener, edgine, true);
        return app.getView();
    }

    private void initialize(
            ApplicationListener listener,
            AppConfig edgine,
            boolean viewCreated
    ) {

        // An API level below 8 is rejected before anything is built.
        if (getSdkVersion() < 8) {
            throw new GlxRuntimeException("Library requires Android API Level 8 or later.");
        }

        app = new RenderInfo(this, edgine,
                (edgine.resolutionStrategy == null) ? new DefaultResolutionStrategy() : edgine.resolutionStrategy
        );

        activityRef.get().getFilesDir();
        this.config = listener;
        this.handler = new Handler();

        this.immersiveMode = edgine.useImmersiveMode;
        this.hideStatusBar = edgine.useGyroscope;

        // Context & Graphics initialization
        AppGlobals.app = this;
        // postRunnable reaches the renderer through AppGlobals.graphics, so it only works after
        // this assignment.
        AppGlobals.graphics = getGraphics();

        if(!viewCreated) {
            try {
                activityRef.get().requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception ex) {
                logInfo("AndroidApplication", "Content already displayed, cannot request FEATURE_NO_TITLE", ex);
            }
            activityRef.get().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activityRef.get().setContentView(app.getView(), createLayoutParams());
        }

        setKeepScreenOn(edgine.useAccelerometer);
        setHideStatusBar(hideStatusBar);
        setImmersiveMode(immersiveMode);

        // Loads the visibility listener class by name and calls its createListener with this host;
        // if the class or method is absent the error is only logged and initialization goes on.
        if (immersiveMode && getSdkVersion() >= 19) {
            try {
                Class<?> listenerClass = Class
                        .forName("com.renvozo.mtmvcore.backend.android.AndroidOnSystemUIVisibilityChangeListener");
                Object androidVisibilityListener = listenerClass.newInstance();
                Method createListener = listenerClass.getDeclaredMethod("createListener", new Class[]{ApplicationHost.class});
                createListener.invoke(androidVisibilityListener, this);
            } catch (Exception e) {
                logInfo("AndroidApplication", "Failed to create AndroidVisibilityListener", e);
            }
        }
    }

    private FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    /**
     * Only adds the keep-screen-on flag; false leaves any flag already set in place.
     */
    protected void setKeepScreenOn(boolean isOn) {
        if (isOn) {
            activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    
    /**
     * Acts only when hide is true and the API level is 11 or more; the call goes through
     * reflection, on API 11 to 13 a zero visibility is set before the final value, and reflection
     * failures are logged, not thrown.
     */
    protected void setHideStatusBar(boolean hide) {
        if (hide && getSdkVersion() >= 11) {
            View rootView = activityRef.get().getWindow().getDecorView();
            try {
                Method m = View.class.getMethod("setSystemUiVisibility", int.class);
                if (getSdkVersion() <= 13) {
                    m.invoke(rootView, 0x0);
                }
                m.invoke(rootView, 0x1);
            } catch (Exception ex) {
                logInfo("AndroidApplication", "Can't hide status bar", ex);
            }
        }
    }
    
	@Override
    public void onCreate(Activity object) {
        // Hands the activity to the native helper as its context.
        NativeHelper.initContext(object);
    }

    @Override
    public void onWindowFocusChanged(Activity object, boolean hasFocus) {
        // Both visibility settings are re-applied on every focus change, whether focus was gained
        // or lost.
        setImmersiveMode(immersiveMode);
        setHideStatusBar(hideStatusBar);
        if(hasFocus)
            focusState = 1;
        else
            focusState = 0;
    }

	@Override
	@TargetApi(19)
    public void setImmersiveMode(boolean immersiveMode) {
        // Passing false does not clear immersive flags; it only skips the call, as does an API
        // level below 19.
        if (immersiveMode && getSdkVersion() >= 19) {
            View rootView = activityRef.get().getWindow().getDecorView();
            try {
                Method m = View.class.getMethod("setSystemUiVisibility", int.class);
                m.invoke(rootView, 0x1000 | 0x0004 | 0x0004 | 0x0002 | 0x0400 | 0x0200 | 0x0100);
            } catch (Exception ex) {
                logInfo("AndroidApplication", "Can't set immersive mode", ex);
            }
        }
    }

    @Override
    public Window getWindow2() {

        return activityRef.get().getWindow();
    }

    @Override
    public WindowManager getWindowManager2() {

        return activityRef.get().getWindowManager();
    }

    /**
     * Saves the rendering-enabled state and the static focusedBeforePause, forces both to true
     * while pauseRendering and a possible destroy run, then restores both before onPauseView.
     */
    public void pauseActivity(Activity object) {
        boolean wasStopped = this.app.isRenderingEnabled();
        boolean temp = RenderInfo.focusedBeforePause;
        RenderInfo.focusedBeforePause = true;
        this.app.setRenderingEnabled(true);
        this.app.pauseRendering();
        // The RenderInfo is destroyed only when the activity is finishing, not on an ordinary
        // pause.
        if(activityRef.get().isFinishing()) {
            this.app.destroy();
        }
        RenderInfo.focusedBeforePause = temp;
        this.app.setRenderingEnabled(wasStopped);
        this.app.onPauseView();
    }

    /**
     * onResumeView runs on every resume, resumeRendering only from the second one on: the resume
     * right after creation skips it, a resume after a pause calls it.
     */
    public void resumeActivity(Activity object) {
        if(this.app != null) this.app.onResumeView();
        if (!this.firstResume) this.app.resumeRendering();
        else this.firstResume = false;
    }

    @Override
    public void onDestroy(Activity object) {

    }

    @Override
    public ApplicationListener getApplicationListener() {
        return config;
    }

    public Graphics getGraphics() {
        return app;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public void postRunnable(Runnable runnable) {
        // The add and the render request share the lock on the same list object that getRunnables
        // returns.
        synchronized (runnables) {
            runnables.add(runnable);
            AppGlobals.graphics.requestRendering();
        }
    }

    @Override
    public void logInfo(String tag, String message) {
        if (logLevel >= 2) {
            Log.i(tag, message);
        }
    }

    @Override
    public void logInfo(String tag, String message, Throwable exception) {
        if (logLevel >= 2) {
            Log.i(tag, message, exception);
        }
    }

    @Override
    public void logError(String tag, String message) {
        if (logLevel >= 1) {
            Log.e(tag, message);
        }
    }

    @Override
    public Context getContext() {
        return activityRef.get();
    }

    @Override
    public ItemList<Runnable> getRunnables() {
        return runnables;
    }

    @Override
    public ItemList<Runnable> getIdleRunnables() {
        return idleRunnables;
    }

    @Override
    public ItemList<LifecycleListener> getLifecycleQueue() {
        return lifecycleQueue;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Throws only while a still-live activity is attached; once the previous one has been
     * garbage-collected a new one may attach. The listener is registered before the reference is
     * stored.
     */
    public void attachActivity(T activity) {
        if (this.activityRef != null && this.activityRef.get() != null) {
            throw new IllegalStateException(
                    "AndroidApplication has been attached to a activity, " +
                            "Please detach last one first."
            );
        }
        activity.attachListener(this);
        this.activityRef = new WeakReference<>(activity);
    }


}
