/*
 * Adapts the optical-flow segmentation detector, initialized with a shader cache path, a flush
 * flag, high shader precision and a segment model, to the shared detector interface. The
 * constructor throws IOException when native init returns false, so an instance always wraps an
 * initialized detector. detect forwards every argument except the renderer, including the NV21
 * plane, orientation, front-camera flag, reset flag, dilate and score, and release frees the
 * native detector.
 */
package unnamed;

import com.renvozo.core.segment.MteOpticalFlowSegmentRealtimeDetector;
import com.renvozo.core.segment.MteSegmentRealtimeDetector;

import java.io.IOException;

final class MixSegmentDetector implements SegmentDetector {
    private final MteOpticalFlowSegmentRealtimeDetector detector;

    MixSegmentDetector(String modelFile, boolean isSaveFile, String saveFilePath, boolean isFlush, MteOpticalFlowSegmentRealtimeDetector.SegmentModel model) throws IOException {
        this.detector = new MteOpticalFlowSegmentRealtimeDetector();
        boolean success = this.detector.init(modelFile, isSaveFile, saveFilePath, isFlush, MteSegmentRealtimeDetector.ShaderPrecisionType.GL_SHADER_HIGH_PRECISION, model);
        if (!success) {
            throw new IOException("Meitu GPU Segment init failed.");
        }
    }

    @Override
    public void detect(FrameRenderer renderer, int sourceType, int textureId, int width, int height, byte[] nv21, int planeWidth, int planeHeight, int orientation, boolean isFrontCamera, boolean hasReset, int dilate, float score) {
        this.detector.detect(sourceType, textureId, width, height, nv21, planeWidth, planeHeight, orientation, isFrontCamera, hasReset, dilate, score);
    }

    @Override
    public void release() {
        this.detector.release();
    }
}
