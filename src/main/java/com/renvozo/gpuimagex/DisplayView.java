/*
 * A SurfaceView whose surface backs a native render target. Holder callbacks drive the
 * surfaceReady, released and surfaceActive flags. The native handle is created from the Surface
 * the first time the surface becomes usable, and later recreations swap the new Surface into the
 * same handle. Size changes go to native layout, and a SurfaceListener hears creation, readiness,
 * destruction, release and each swap to screen. After release the native handle is destroyed and
 * the view stays inactive.
 */
package com.renvozo.gpuimagex;

import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import unnamed.NativeTarget;

public class DisplayView extends SurfaceView implements NativeTarget, SurfaceHolder.Callback {
    static {
        Context.ensureLoaded();
    }

    public interface SurfaceListener {
        void onSurfaceCreated(DisplayView view);

        void onSurfaceReleased(DisplayView view);

        void onSurfaceReady(DisplayView view);

        void onSurfaceDestroyed(DisplayView view);

        void onSwapToScreen(DisplayView view);
    }

    private long nativeHandle = 0L;
    private SurfaceListener listener = null;
    private boolean released = false;
    private boolean surfaceReady = false;
    private boolean surfaceActive = false;

    public DisplayView(android.content.Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public DisplayView(android.content.Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // The handle is built before onSurfaceReady, so the listener can use it unless the view
        // was released.
        updateNativeSurface();
        if (listener != null) {
            listener.onSurfaceReady(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Size changes before the first native handle exists are ignored.
        if (nativeHandle != 0L) {
            viewDidLayout(nativeHandle, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Only marks the view inactive; no native call runs here, so the handle keeps its old
        // Surface until the next create replaces it.
        updateNativeSurface();
        if (listener != null) {
            listener.onSurfaceDestroyed(this);
        }
    }

    /**
     * Acts only on an inactive-to-active transition. surfaceActive follows the surface, so a
     * second surfaceCreated while already active changes nothing.
     */
    private void updateNativeSurface() {
        boolean shouldActive = surfaceReady && !released;
        boolean needUpdate = shouldActive && (surfaceActive == false);

        if (needUpdate) {
            if (nativeHandle == 0L) {
                // Example: the first create calls initWithNativeWindow and onSurfaceCreated; after
                // a destroy, the next create calls replaceSurface instead.
                nativeHandle = initWithNativeWindow(getHolder().getSurface());
                if (listener != null) {
                    listener.onSurfaceCreated(this);
                }
            } else {
                replaceSurface(nativeHandle, getHolder().getSurface());
            }
        }
        surfaceActive = shouldActive;
    }

    @Keep
    private void displayViewSwapToScreen() {
        if (listener != null) {
            listener.onSwapToScreen(this);
        }
    }

    private native long initWithNativeWindow(Object o);

    private native void destroy(long nativeHandle);

    private native void replaceSurface(long nativeHandle, Object o);

    private native void viewDidLayout(long nativeHandle, int width, int height);

    public void setListener(SurfaceListener listener) {
        this.listener = listener;
    }

    @Override
    public long getNativeHandle() {
        return nativeHandle;
    }

    @Override
    public void release() {
        // A released view builds no native handle for a surface created after this.
        released = true;
        surfaceReady = false;
        surfaceActive = false;
        // The listener hears the release while the native handle is still valid; it is destroyed
        // right after.
        if (listener != null) {
            listener.onSurfaceReleased(this);
        }
        if (nativeHandle != 0L) {
            destroy(nativeHandle);
            // Zeroing the handle stops surfaceChanged and getNativeHandle from exposing a
            // destroyed handle.
            nativeHandle = 0L;
        }
    }
}
