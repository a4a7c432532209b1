/*
 * Lets a filter ask for face detection and receive face results.
 */
package unnamed;

public interface FaceAwareFilter {
    boolean needsFaceDetection();

    void onFaceResult(ArTrackingData.ArTrackingBase result);
}
