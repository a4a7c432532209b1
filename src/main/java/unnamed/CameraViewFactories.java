/*
 * Builds the GL preview view. GLCameraView makes the camera's external texture and its
 * SurfaceTexture on the GL thread and hands them out through the surface callback. Each camera
 * frame then requests a render. onDrawFrame copies the image into a frame texture and gives it,
 * with the latest camera bytes and detection result, to the registered callbacks. It then reads
 * bitmaps for any pending captures and draws the frame to the screen. Camera bytes arrive on the
 * camera thread and are shared under frameLock, while other cross-thread state is volatile or
 * posted with queueEvent.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.renvozo.flycamera.GLUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The preview views MTCameraPreviewManager can be built with.
 */
public class CameraViewFactories {

    public static CameraViewFactory createDefault() {
        return new CameraViewFactory() {
            @Override
            public CameraViewBase createView(Context context) {
                return new GLCameraView(context);
            }
        };
    }

    /**
     * A GLSurfaceView that owns the camera's SurfaceTexture. Each frame is drawn into a frame
     * texture, handed to the frame callback (where the preview filters run) and then drawn to the
     * screen; the camera data of the frames goes to the frame data callback.
     */
    static class GLCameraView extends CameraViewBase implements GLSurfaceView.Renderer {
        private final GLSurfaceView view;
        private final FrameRenderer frameRenderer = new FrameRenderer();
        private final int[] cameraTexture = new int[1];
        private final float[] transform = new float[16];
        private SurfaceTexture surfaceTexture;
        private ProcessorCallbacks.SurfaceCallback surfaceCallback;
        private ProcessorCallbacks.LifecycleCallback lifecycleCallback;
        private ProcessorCallbacks.FrameCallback frameCallback;
        private FrameCallbacks.FirstFrameCallback firstFrameCallback;
        private FrameCallbacks.FrameStatus frameStatus;
        private FrameCallbacks.FrameData frameData;
        /**
         * Written on the camera thread and used once, by the next frame drawn, which clears it.
         */
        private volatile FrameSource detection;
        /**
         * Guards lastFrame, which the camera thread overwrites in place while the render thread
         * clones it.
         */
        private final Object frameLock = new Object();
        private byte[] lastFrame;
        private volatile int cameraWidth;
        private volatile int cameraHeight;
        private volatile int textureWidth;
        private volatile int textureHeight;
        private volatile int displayRotation;
        private volatile boolean enabled = true;
        private volatile boolean firstFramePending = true;
        private ProcessorCallbacks.BitmapCallback rawCapture;
        private ProcessorCallbacks.BitmapCallback processedCapture;
        private int viewWidth;
        private int viewHeight;
        /**
         * The texture of the last frame drawn, 0 when there is none. It is redrawn while the view
         * is disabled, so the screen keeps the last image.
         */
        private int lastOutput;
        /**
         * Counts the frames drawn and numbers each GLFrame; nothing resets it.
         */
        private int frameNumber;

        GLCameraView(Context context) {
            view = new GLSurfaceView(context);
            view.setEGLContextClientVersion(2);
            view.setRenderer(this);
            // Frames are drawn only on requestRender, which onDestroy (a new camera frame) and
            // onEffectApplied make.
            view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void onSurfaceEvent(ProcessorCallbacks.SurfaceCallback callback) {
            surfaceCallback = callback;
        }

        @Override
        public void onPhotoResult(ProcessorCallbacks.LifecycleCallback callback) {
            lifecycleCallback = callback;
        }

        @Override
        public void onFocusChanged(ProcessorCallbacks.FrameCallback callback) {
            frameCallback = callback;
        }

        @Override
        public void onDataReady(FrameCallbacks.FirstFrameCallback callback) {
            firstFrameCallback = callback;
        }

        @Override
        public void onCameraEvent(FrameCallbacks.FrameStatus status) {
            frameStatus = status;
        }

        @Override
        public void onFrameData(FrameCallbacks.FrameData data, int previewWidth, int previewHeight) {
            frameData = data;
        }

        /**
         * Called each time the camera preview is about to start: live frames are drawn again (a
         * capture may have frozen them) and the first one is reported.
         */
        @Override
        public void onSizeChanged3(int previewWidth, int previewHeight, int format) {
            cameraWidth = previewWidth;
            cameraHeight = previewHeight;
            enabled = true;
            firstFramePending = true;
        }

        @Override
        public void onSizeChanged(int previewWidth, int previewHeight) {
            textureWidth = previewWidth;
            textureHeight = previewHeight;
        }

        @Override
        public void onDisplayRotation(int displayRotation) {
            this.displayRotation = displayRotation;
        }

        @Override
        public void onRegionChanged(final RectF rect) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The crop is set on the render thread, where frameRenderer is used.
                    frameRenderer.setCropRect(rect);
                }
            });
        }

        /**
         * Camera data of a frame, on the camera thread. The camera reuses the array once this
         * returns, so it is processed here and copied for the render thread.
         */
        @Override
        public void onPreviewData(byte[] data) {
            // A null buffer is ignored, and the previous copy stays in place.
            if (data == null) {
                return;
            }
            if (frameData != null) {
                FrameCallbacks.FrameInput input = new FrameCallbacks.FrameInput();
                input.inputData = data;
                // NV21 rows are as wide as the frame, so the stride equals the width. The same
                // array serves as both the input and the NV21 data.
                input.inputStride = cameraWidth;
                input.inputWidth = cameraWidth;
                input.inputHeight = cameraHeight;
                input.nv21Data = data;
                input.nv21Width = cameraWidth;
                input.nv21Height = cameraHeight;
                detection = frameData.processFrame(input);
            }
            synchronized (frameLock) {
                // The copy buffer is reused while the frame size stays the same and is replaced
                // when it changes. For example, a 1280x720 NV21 frame is 1280*720*1.5 = 1382400
                // bytes, and another size allocates anew.
                if (lastFrame == null || lastFrame.length != data.length) {
                    lastFrame = new byte[data.length];
                }
                System.arraycopy(data, 0, lastFrame, 0, data.length);
            }
        }

        /**
         * The camera has a new frame in the SurfaceTexture.
         */
        @Override
        public void onDestroy() {
            view.requestRender();
        }

        @Override
        public void onEffectApplied(final ProcessorCallbacks.BitmapCallback raw, final ProcessorCallbacks.BitmapCallback processed,
                                    boolean ended, int frameId) {
            // The capture callbacks are set on the render thread, so onDrawFrame sees both
            // together. requestRender then draws a frame even when the view is disabled.
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    rawCapture = raw;
                    processedCapture = processed;
                }
            });
            view.requestRender();
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void postTask(Runnable runnable) {
            view.queueEvent(runnable);
        }

        @Override
        public void runOnRenderThread(Runnable runnable) {
            view.queueEvent(runnable);
        }

        @Override
        public void onStart() {
            view.onResume();
        }

        /**
         * The GL context goes with the pause, so the SurfaceTexture is given up first.
         */
        @Override
        public void onStop() {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    releaseSurface();
                }
            });
            view.onPause();
        }

        /**
         * The camera has closed; the next camera's first frame is reported again.
         */
        @Override
        public void onRelease() {
            firstFramePending = true;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // The external texture receives the camera image. Its SurfaceTexture, which
            // updateTexImage refreshes each frame, is handed to the surface callback.
            GLUtils.genExternalTextures(cameraTexture);
            surfaceTexture = new SurfaceTexture(cameraTexture[0]);
            // A new surface comes with a new context, so the next frame drawn is reported as the
            // first again.
            firstFramePending = true;
            if (lifecycleCallback != null) {
                lifecycleCallback.onStart();
            }
            if (surfaceCallback != null) {
                surfaceCallback.onTextureAvailable(surfaceTexture);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            viewWidth = width;
            viewHeight = height;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            if (surfaceTexture == null) {
                return;
            }
            boolean capturing = rawCapture != null || processedCapture != null;
            // While the view is disabled and no capture is pending, the camera texture is not
            // updated and the last output is redrawn, which freezes the preview.
            if (!enabled && !capturing) {
                if (lastOutput != 0) {
                    frameRenderer.drawOutput(lastOutput, viewWidth, viewHeight);
                }
                return;
            }
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transform);
            // Until onSizeChanged gives a texture size nothing is drawn, though the camera image
            // has already been consumed.
            if (textureWidth == 0 || textureHeight == 0) {
                return;
            }
            // The camera image is landscape; turned by 90 or 270 degrees it fills a portrait frame.
            boolean portrait = displayRotation % 180 == 90;
            // For example, a 1280x720 texture with rotation 90 gives a 720x1280 frame, and with
            // rotation 0 it stays 1280x720.
            int width = portrait ? textureHeight : textureWidth;
            int height = portrait ? textureWidth : textureHeight;
            int texture = frameRenderer.renderInput(cameraTexture[0], transform, width, height);
            frameNumber++;
            if (frameStatus != null) {
                byte[] data;
                synchronized (frameLock) {
                    // The bytes are cloned under the lock, so onRawFrame gets a copy the camera
                    // thread cannot overwrite. The value is null before the first camera data
                    // arrives.
                    data = lastFrame != null ? lastFrame.clone() : null;
                }
                frameStatus.onRawFrame(frameRenderer, data, cameraWidth, cameraHeight, displayRotation, 0,
                        texture, width, height, width, height);
            }
            // The raw capture is read before the frame callback and the processed capture after
            // it, from the texture id the frame holds once the callback returns.
            Bitmap rawBitmap = rawCapture != null ? readTexture(texture, width, height) : null;
            GLFrame frame = new GLFrame(texture, width, height, frameNumber);
            ProcessorCallbacks.FrameResult result = new ProcessorCallbacks.FrameResult();
            result.frameInfo = frame;
            result.detection = detection;
            // Each detection result is used by at most one frame; later frames get null until new
            // camera data is processed.
            detection = null;
            result.rgbaWidth = width;
            result.rgbaHeight = height;
            if (frameCallback != null) {
                frameCallback.onFrameResult(result);
            }
            lastOutput = frame.getTextureId();
            Bitmap processedBitmap = processedCapture != null ? readTexture(lastOutput, width, height) : null;
            frameRenderer.drawOutput(lastOutput, viewWidth, viewHeight);
            // The flag is cleared before the callback, so onReady fires once after each reset by
            // onSizeChanged3, onRelease or a new surface.
            if (firstFramePending) {
                firstFramePending = false;
                if (firstFrameCallback != null) {
                    firstFrameCallback.onReady();
                }
            }
            if (capturing) {
                // The callbacks are taken and cleared before being called, so the next frame does
                // not capture again.
                ProcessorCallbacks.BitmapCallback raw = rawCapture;
                ProcessorCallbacks.BitmapCallback processed = processedCapture;
                rawCapture = null;
                processedCapture = null;
                if (raw != null) {
                    raw.onBitmap(rawBitmap);
                }
                if (processed != null) {
                    processed.onBitmap(processedBitmap);
                }
            }
        }

        private Bitmap readTexture(int texture, int width, int height) {
            ImageCapture.CaptureParams params = new ImageCapture.CaptureParams();
            params.sourceTextureId = texture;
            params.width = width;
            params.height = height;
            // Reads the texture back into a bitmap using the renderer's output setup; it runs on
            // the GL thread while the context is current.
            return new ImageCapture(frameRenderer.getOutputInfo()).captureBitmap(params);
        }

        private void releaseSurface() {
            // The null check makes a second onStop do nothing, so the callbacks hear of the loss
            // once per surface.
            if (surfaceTexture != null) {
                if (surfaceCallback != null) {
                    // The surface and lifecycle callbacks hear of the loss before the texture is
                    // released.
                    surfaceCallback.onReady();
                }
                if (lifecycleCallback != null) {
                    lifecycleCallback.onStop();
                }
                surfaceTexture.release();
                surfaceTexture = null;
                frameRenderer.release();
                // Clearing lastOutput keeps the disabled path from drawing a texture that belonged
                // to the lost context.
                lastOutput = 0;
            }
        }
    }
}
