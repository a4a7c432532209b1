package unnamed;

/**
 * Callbacks between the camera preview view and the preview manager (MTCameraPreviewManager).
 */
public class FrameCallbacks {

    /**
     * Each rendered camera frame, on the render thread, with the camera data that came with it.
     */
    public interface FrameStatus {
        void onRawFrame(FrameRenderer renderer, byte[] rawData, int rawStride, int rawWidth, int rawHeight, int rawFormat,
                        int processStride, int processWidth, int processHeight, int processType, int timestamp);
    }

    /**
     * Works on the camera data of a frame (face detection) and hands back what it found.
     */
    public interface FrameData {
        FrameSource processFrame(FrameInput input);
    }

    /**
     * The first frame has been drawn.
     */
    public interface FirstFrameCallback {
        void onReady();
    }

    /**
     * Camera data (NV21) of one frame: inputData scaled for processing, nv21Data as the camera gave it.
     */
    public static class FrameInput {
        public byte[] inputData;
        public int inputStride;
        public int inputWidth;
        public int inputHeight;
        public byte[] nv21Data;
        public int nv21Width;
        public int nv21Height;
    }
}
