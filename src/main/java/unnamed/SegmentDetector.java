package unnamed;

/**
 * A body or hair segmentation engine run on each camera frame (CPU, GPU or mixed).
 */
interface SegmentDetector {
    /**
     * The frame comes both as a texture (textureId, width, height) and as NV21 bytes (planeWidth
     * by planeHeight).
     */
    void detect(FrameRenderer renderer, int sourceType, int textureId, int width, int height, byte[] nv21, int planeWidth,
                int planeHeight, int orientation, boolean isFrontCamera, boolean hasReset, int dilate, float score);

    void release();
}
