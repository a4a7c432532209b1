/*
 * Bridges a GLSurfaceView renderer to the host's listener. UI-thread calls to pauseRendering,
 * resumeRendering and destroy set flags under lock and request a frame. onDrawFrame on the GL
 * thread then reads and acts on those flags and wakes any waiting caller. The frame rate is the
 * number of listener renders counted over each second or more.
 */
package unnamed;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the host's ApplicationListener in a GLView: creates it with the GL context, draws it each
 * frame after the runnables posted to the host, and hands pause, resume and destroy requests from
 * the UI thread over to the GL thread.
 */
public class RenderInfo implements Graphics, GLSurfaceView.Renderer {
    /**
     * While set, the view renders continuously whatever setRenderingEnabled asks for.
     */
    static volatile boolean focusedBeforePause = false;

    /**
     * This is the longest a UI-thread caller waits for the GL thread to finish a pause or destroy
     * before it logs and goes on.
     */
    private static final long WAIT_MS = 2000;

    private final ApplicationHost host;
    private final GLView view;
    private final Object lock = new Object();
    private volatile int width;
    private volatile int height;
    /**
     * created, running, pausing, resuming and destroying are read and written under lock. created
     * is set by the first surface and cleared after dispose. running says whether a frame renders
     * the listener.
     */
    private boolean created;
    private boolean running;
    private boolean pausing;
    private boolean resuming;
    private boolean destroying;
    private boolean renderingEnabled = true;
    private long frameStart = System.nanoTime();
    private int frames;
    private int fps;

    public RenderInfo(ApplicationHost host, AppConfig config, ResolutionStrategy strategy) {
        this.host = host;
        view = new GLView(host.getContext(), strategy);
        // This is an OpenGL ES 2 context, and the config chooser has to be set before setRenderer.
        view.setEGLContextClientVersion(2);
        view.setEGLConfigChooser(config.redSize, config.greenSize, config.blueSize, config.alphaSize,
                config.depthSize, config.stencilSize);
        view.setRenderer(this);
    }

    public View getView() {
        return view;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void requestRendering() {
        view.requestRender();
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }

    /**
     * On: a frame is drawn continuously; off: only when requested.
     */
    public void setRenderingEnabled(boolean enabled) {
        renderingEnabled = enabled;
        // focusedBeforePause overrides a disable. The mode is applied only here, so a change to
        // that flag takes effect on the next call.
        view.setRenderMode(enabled || focusedBeforePause
                ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public int getFramesPerSecond() {
        return fps;
    }

    public void onPauseView() {
        view.onPause();
    }

    public void onResumeView() {
        view.onResume();
    }

    /**
     * Asks the GL thread to pause the listener and waits until it has, so the view can be paused
     * after it. Nothing happens before the listener was created or while it is paused.
     */
    public void pauseRendering() {
        synchronized (lock) {
            if (!running) {
                return;
            }
            // running is cleared first so the frame that pauses the listener does not also render
            // it.
            running = false;
            pausing = true;
            // A frame is requested so the flag is seen even in when-dirty mode.
            view.requestRender();
            // lock.wait releases the lock while waiting, which lets onDrawFrame take it to clear
            // pausing.
            awaitGlThread();
        }
    }

    public void resumeRendering() {
        synchronized (lock) {
            if (!created) {
                return;
            }
            // The next onDrawFrame clears resuming and resumes the lifecycle listeners and the
            // listener before it renders.
            running = true;
            resuming = true;
        }
        // The request is made outside the lock, and nothing waits for the resume to finish.
        view.requestRender();
    }

    /**
     * Asks the GL thread to dispose the listener and waits until it has.
     */
    public void destroy() {
        synchronized (lock) {
            if (!created) {
                return;
            }
            // After the dispose, onDrawFrame clears created, so a later destroy or resume returns
            // at once.
            running = false;
            destroying = true;
            view.requestRender();
            awaitGlThread();
        }
    }

    /**
     * The caller must hold lock. The loop repeats because wait can return early; for example,
     * after 500 ms it waits again for about 1500 ms. Math.max keeps the timeout at 1 ms or more,
     * since wait(0) would wait with no limit.
     */
    private void awaitGlThread() {
        long end = System.currentTimeMillis() + WAIT_MS;
        while ((pausing || destroying) && System.currentTimeMillis() < end) {
            try {
                lock.wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the method returns without logging. The flags
                // stay set, so a later frame still acts on them.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // On timeout the flags stay set, so the GL thread still handles them in a later frame.
        if (pausing || destroying) {
            host.logError("RenderInfo", "GL thread did not answer in " + WAIT_MS + " ms");
        }
    }

    /**
     * Forwards touches to the listener on the GL thread while enabled.
     */
    public void setNativeTouchEnabled(boolean enabled) {
        view.setOnTouchListener(enabled ? new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The platform reuses the event it passes once onTouch returns, so a copy is
                // queued, and it is recycled on the GL thread.
                queueTouch(MotionEvent.obtain(event));
                return true;
            }
        } : null);
    }

    private void queueTouch(final MotionEvent event) {
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                ApplicationListener listener = host.getApplicationListener();
                int count = event.getPointerCount();
                int[] ids = new int[count];
                float[] xs = new float[count];
                float[] ys = new float[count];
                for (int i = 0; i < count; i++) {
                    ids[i] = event.getPointerId(i);
                    xs[i] = event.getX(i);
                    ys[i] = event.getY(i);
                }
                // The action index picks the one pointer that went down or up, while move and
                // cancel pass every pointer.
                int index = event.getActionIndex();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        listener.touchDown(ids[index], xs[index], ys[index]);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        listener.touchUp(ids[index], xs[index], ys[index]);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        listener.touchMove(ids, xs, ys);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        listener.touchCancel(ids, xs, ys);
                        break;
                    default:
                        break;
                }
                event.recycle();
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The size comes from the view until onSurfaceChanged reports the surface's. A surface
        // created again while created is still set returns without creating the listener a second
        // time.
        width = view.getWidth();
        height = view.getHeight();
        synchronized (lock) {
            if (created) {
                return;
            }
            created = true;
            running = true;
        }
        host.getApplicationListener().create();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        host.getApplicationListener().resize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        boolean isRunning;
        boolean doPause;
        boolean doResume;
        boolean doDestroy;
        // The flags are copied under lock so the frame acts on one consistent set. resuming is
        // used up here, while pausing and destroying stay set until the work is done, which is
        // what awaitGlThread waits for.
        synchronized (lock) {
            isRunning = running;
            doPause = pausing;
            doResume = resuming;
            doDestroy = destroying;
            resuming = false;
        }
        ApplicationListener listener = host.getApplicationListener();
        List<LifecycleListener> lifecycleListeners;
        // Iterating a snapshot keeps a listener that changes the queue from disturbing the loops
        // below.
        synchronized (host.getLifecycleQueue()) {
            lifecycleListeners = new ArrayList<>(host.getLifecycleQueue());
        }
        // The order within one frame is resume, then posted runnables and render, then pause, then
        // dispose. If a resume and a pause both arrive before the same frame, both run, resume
        // first.
        if (doResume) {
            for (LifecycleListener l : lifecycleListeners) {
                l.resume();
            }
            listener.resume();
        }
        if (isRunning) {
            ItemList<Runnable> queued = host.getIdleRunnables();
            // Runnables move to the idle list under the host's lock and run outside it, so a
            // runnable posted while they run waits for the next frame.
            synchronized (host.getRunnables()) {
                queued.clear();
                queued.addAll(host.getRunnables());
                host.getRunnables().clear();
            }
            for (Runnable r : queued) {
                r.run();
            }
            listener.render();
            countFrame();
        }
        if (doPause) {
            for (LifecycleListener l : lifecycleListeners) {
                l.pause();
            }
            listener.pause();
        }
        if (doDestroy) {
            for (LifecycleListener l : lifecycleListeners) {
                l.dispose();
            }
            listener.dispose();
        }
        // notifyAll wakes the caller blocked in awaitGlThread. Clearing created lets the next
        // surface create the listener again.
        if (doPause || doDestroy) {
            synchronized (lock) {
                pausing = false;
                if (doDestroy) {
                    destroying = false;
                    created = false;
                }
                lock.notifyAll();
            }
        }
    }

    /**
     * Only frames that render the listener are counted. Once a second or more has passed, fps
     * takes the count; for example, 58 frames over 1.01 s gives fps 58.
     */
    private void countFrame() {
        frames++;
        long now = System.nanoTime();
        if (now - frameStart >= 1000000000L) {
            fps = frames;
            frames = 0;
            frameStart = now;
        }
    }
}
