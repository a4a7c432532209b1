/*
 * Runs an OpenGL ES context on its own HandlerThread, sharing objects with the given context when
 * one is supplied. The constructor posts the creation of the context and a pbuffer to that thread,
 * then spins until the volatile contextReady flag is set. release() posts the teardown and spins
 * on releasing in the same way. queueEvent() posts work to the thread, where it runs only if
 * eglMakeCurrent succeeded; otherwise it is passed to the GLView's queue. Neither blocking call
 * may be made from this GL thread itself, because each waits for a runnable that only this thread
 * can run.
 */
package unnamed;

import android.opengl.EGL14;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GLThread10 {
    HandlerThread glThread;
    Handler handler;
    /**
     * Set by release() and cleared on the GL thread once teardown finishes; volatile so the
     * spinning caller sees the change.
     */
    volatile boolean releasing = false;
    volatile boolean contextReady = false;
    /**
     * Result of eglMakeCurrent; decides whether queued work runs here or on the main GL queue.
     */
    boolean madeCurrent;
    GLView mainQueue;

    EGLContext context;
    EGLSurface surface;
    EGLDisplay display;
    EGL10 egl;

    public GLThread10(final EGL10 egl, final EGLContext sharedContext, final EGLDisplay display, final EGLConfig config, GLView queue, final int version) {
        Log.d("FLY_GLThread10", "new GLThread10");

        mainQueue = queue;
        this.egl = egl;

        //create shared context
        glThread = new HandlerThread("myGLThread");
        glThread.start();
        handler = new Handler(glThread.getLooper());

        contextReady = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("FLY_GLThread10", "create context");
                // Create an OpenGL ES context
                int contextAttrs[] = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, version,
                        EGL14.EGL_NONE};
                // With no shared context, EGL_NO_CONTEXT gives an unshared context.
                context = egl.eglCreateContext(display, config, sharedContext != null ? sharedContext : EGL10.EGL_NO_CONTEXT, contextAttrs);

                GLThread10.this.display = display;
                int surfaceAttrs[] = new int[]{EGL14.EGL_WIDTH, 2, EGL14.EGL_HEIGHT, 2,
                        EGL14.EGL_NONE};
                // The context needs a surface to be made current, so a tiny 2x2 offscreen pbuffer
                // is used.
                surface = egl.eglCreatePbufferSurface(display, config, surfaceAttrs);

                madeCurrent = egl.eglMakeCurrent(display, surface, surface, context);
                // Written last, so the context, surface and madeCurrent are all set before the
                // waiting constructor sees the flag.
                contextReady = true;
            }

        });

        long time = System.currentTimeMillis();
        long totalWait = 0;
        // The loop spins without sleeping and logs the running total about every 100 ms; for
        // example, after three logs it reports roughly 300.
        while (!contextReady) {
            long now = System.currentTimeMillis();
            long diff = now - time;
            if (diff > 100) {
                totalWait += diff;
                Log.d("FLY_GLThread10", "waitting shared context created:" + totalWait);
                time = now;
            }
        }
    }

    public void release() {
        Log.d("FLY_GLThread10", "release");

        releasing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("FLY_GLThread10", "destroy context");

                // Destroy calls are skipped when the context never became current.
                if (madeCurrent) {
                    egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                    egl.eglDestroySurface(display, surface);
                    egl.eglDestroyContext(display, context);
                }

                context = EGL10.EGL_NO_CONTEXT;
                surface = EGL10.EGL_NO_SURFACE;
                display = EGL10.EGL_NO_DISPLAY;

                // Cleared before quit() so the caller spinning in release() returns; quit() stops
                // the looper after this runnable.
                releasing = false;

                glThread.quit();
                glThread = null;
                handler = null;
            }
        });

        long time = System.currentTimeMillis();
        long totalWait = 0;
        while (releasing) {
            long now = System.currentTimeMillis();
            long diff = now - time;
            if (diff > 100) {
                totalWait += diff;
                Log.d("FLY_GLThread10", "waitting shared context released:" + totalWait);
                time = now;
            }
        }
    }

    public void queueEvent(final Runnable runnable, boolean high) {
        if (high) {
            // A high-priority call drops every runnable still pending on the thread, so this one
            // runs next.
            handler.removeCallbacksAndMessages(null);
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (madeCurrent) {
                    Log.d("FLY_GLThread10", "runnable runs on shared context gl thread");
                    runnable.run();
                } else {
                    Log.w("FLY_GLThread10", "runnable queue to main gl thread");
                    mainQueue.queueEvent(runnable);
                }
            }
        });
    }

    public void queueEvent(final Runnable runnable) {
        queueEvent(runnable, false);
    }

}
