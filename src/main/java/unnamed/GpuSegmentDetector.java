/*
 * Adapts the realtime GPU segmentation detector to the shared detector interface. The constructor
 * initializes it with the model, a shader cache path, a flush flag and high shader precision, and
 * throws IOException if init returns false. detect forwards only the source type, texture, size
 * and score; it ignores the renderer, NV21 data, orientation, camera facing, reset flag and
 * dilate.
 */
package unnamed;

import com.renvozo.core.segment.MteSegmentRealtimeDetector;

import java.io.IOException;

final class GpuSegmentDetector implements SegmentDetector {
    private final MteSegmentRealtimeDetector detector;

    GpuSegmentDetector(String modelFile, boolean isSaveFile, String saveFilePath, boolean isFlush) throws IOException {
        this.detector = new MteSegmentRealtimeDetector();
        boolean success = this.detector.init(modelFile, isSaveFile, saveFilePath, isFlush, MteSegmentRealtimeDetector.ShaderPrecisionType.GL_SHADER_HIGH_PRECISION);
        if (!success) {
            throw new IOException("Meitu GPU Segment init failed.");
        }
    }

    @Override
    public void detect(FrameRenderer renderer, int sourceType, int textureId, int width, int height, byte[] nv21, int planeWidth, int planeHeight, int orientation, boolean isFrontCamera, boolean hasReset, int dilate, float score) {
        this.detector.detect(sourceType, textureId, width, height, score);
    }

    @Override
    public void release() {
        this.detector.release();
    }
}
