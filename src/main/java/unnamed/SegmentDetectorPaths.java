/*
 * Supplies a fixed path string for a segment detector model file.
 */
package unnamed;

public final class SegmentDetectorPaths {
    public static String getModelPath() {
        return "meitu/segmentdetector/m_r_b_a_1.6.0.bin";
    }
}
