/*
 * Forwards SurfaceTexture frame callbacks to a native output. Each new frame first notifies an
 * optional FrameListener, then the native side prepares its GL context, updateTexImage latches the
 * frame into the texture, and native code is told the frame is available.
 */
package com.renvozo.gpuimagex;

import android.graphics.SurfaceTexture;

public class CameraOutput extends Output implements SurfaceTexture.OnFrameAvailableListener {
    public interface FrameListener {
        void onFrame();
    }

    private FrameListener frameListener = null;

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (frameListener != null) {
            frameListener.onFrame();
        }
        // The context must be current before updateTexImage, which needs the GL context that owns
        // the texture.
        prepareGLContext(nativeOutput);
        surfaceTexture.updateTexImage();
        surfaceTextureAvailable(nativeOutput);
    }

    private native long init();

    private native void prepareGLContext(long nativeOutput);

    private native int surfaceTexture(long nativeOutput);

    private native void surfaceTextureAvailable(long nativeOutput);

    private native void setPreviewParams(long nativeOutput, int width, int height, int orientation);

    private native void setIsFrontCamera(long nativeOutput, boolean value);
}
