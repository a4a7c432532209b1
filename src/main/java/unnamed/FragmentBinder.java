package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.mtmvcore.application.NativeHelper;

import java.lang.ref.WeakReference;

/**
 * Editor binder for a fragment: the fragment counterpart of EditorBinder. It runs the GL view of
 * the editor and follows the fragment's resume and pause, which the fragment hands on to it.
 */
public final class FragmentBinder<T extends Fragment & ActivityCallback> implements FragmentCallbacks, ApplicationHost {

    static {
        NativeLoader.loadNativeLibs();
    }

    private RenderInfo graphics;
    private ApplicationListener listener;
    private Handler handler;
    private WeakReference<T> fragmentRef;
    private boolean firstResume = true;
    private final ItemList<Runnable> runnables = new ItemList<>();
    private final ItemList<Runnable> idleRunnables = new ItemList<>();
    private final ItemList<LifecycleListener> lifecycleQueue = new ItemList<>();

    /**
     * attachFragment must have run first.
     */
    public View createView(ApplicationListener applicationListener, AppConfig config) {
        graphics = new RenderInfo(this, config,
                config.resolutionStrategy == null ? new DefaultResolutionStrategy() : config.resolutionStrategy);
        listener = applicationListener;
        handler = new Handler();
        AppGlobals.app = this;
        AppGlobals.graphics = graphics;
        return graphics.getView();
    }

    public void attachFragment(T fragment) {
        if (fragmentRef != null && fragmentRef.get() != null) {
            throw new IllegalStateException("FragmentBinder has been attached to a fragment, detach the last one first.");
        }
        fragment.attachListener(this);
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onCreate(Fragment fragment) {
        NativeHelper.initContext(fragment.getActivity());
    }

    @Override
    public void onAttach(Fragment fragment, Context context) {
        NativeHelper.initContext(context);
    }

    @Override
    public void onResume(Object owner) {
        if (graphics == null) {
            return;
        }
        graphics.onResumeView();
        // The view's first resume starts the listener itself; later ones resume it.
        if (!firstResume) {
            graphics.resumeRendering();
        } else {
            firstResume = false;
        }
    }

    @Override
    public void onPause(Object owner) {
        if (graphics == null) {
            return;
        }
        boolean renderingEnabled = graphics.isRenderingEnabled();
        boolean focused = RenderInfo.focusedBeforePause;
        RenderInfo.focusedBeforePause = true;
        graphics.setRenderingEnabled(true);
        graphics.pauseRendering();
        T fragment = fragmentRef.get();
        if (fragment == null || fragment.isRemoving() || fragment.getActivity() == null
                || fragment.getActivity().isFinishing()) {
            graphics.destroy();
        }
        RenderInfo.focusedBeforePause = focused;
        graphics.setRenderingEnabled(renderingEnabled);
        graphics.onPauseView();
    }

    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public ApplicationListener getApplicationListener() {
        return listener;
    }

    @Override
    public void postRunnable(Runnable runnable) {
        synchronized (runnables) {
            runnables.add(runnable);
            graphics.requestRendering();
        }
    }

    @Override
    public void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void logInfo(String tag, String message, Throwable exception) {
        Log.i(tag, message, exception);
    }

    @Override
    public void logError(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public Window getWindow2() {
        return fragmentRef.get().getActivity().getWindow();
    }

    @Override
    public WindowManager getWindowManager2() {
        return fragmentRef.get().getActivity().getWindowManager();
    }

    @Override
    public void setImmersiveMode(boolean mode) {
    }

    @Override
    public Context getContext() {
        return fragmentRef.get().getActivity();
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
}
