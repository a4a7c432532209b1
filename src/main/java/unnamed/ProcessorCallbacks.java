/*
 * Groups the listener interfaces used to hand processing events back to callers: surface readiness
 * and texture arrival, per-frame results, start/stop, raw YUV frames and bitmaps. FrameResult is a
 * plain mutable holder whose RGBA fields carry a buffer with its width, height and stride.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

public class ProcessorCallbacks {
    public interface SurfaceCallback {

        void onReady();

        void onTextureAvailable(SurfaceTexture surfaceTexture);
    }

    public static class FrameResult {
        public FrameSource detection;

        public GLFrame frameInfo;

        public byte[] rgbaData;
        public int rgbaWidth;
        public int rgbaHeight;
        public int rgbaStride;
    }

    public interface FrameCallback {
        void onFrameResult(FrameResult frameResult);
    }

    public interface LifecycleCallback {

        void onStart();

        void onStop();
    }

    public interface YuvCallback {
        void onYuvFrame(byte[] yuvData);
    }

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }
}
