/*
 * Implements FaceEngine on the shared MTFaceTracker instance. start initializes detection with the
 * stored context, stop ends tracking, and detect runs the tracker on one frame. Every detect
 * writes into the same FaceData object, so the data held by a returned MtFaceResult is overwritten
 * by the next call.
 */
package unnamed;

import android.content.Context;

import com.renvozo.core.facedetect.MTFaceTracker;
import com.renvozo.core.types.FaceData;
import com.renvozo.mtcameracore.FaceEngine;

public class MtFaceEngine implements FaceEngine {
    private final MTFaceTracker tracker = MTFaceTracker.instance();
    private Context context = null;
    private FaceData faceData = null;

    public MtFaceEngine(Context context) {
        this.context = context;
        this.faceData = new FaceData();
    }

    @Override
    public void start() {
        this.tracker.faceDetect_init(this.context);
    }

    @Override
    public void stop() {
        this.tracker.faceDetect_StopTracking();
    }

    @Override
    public FaceEngine.FaceResult detect(FaceEngine.FrameFormat format, int cols, int rows, int orientation, byte[] data) {
        int numFaces = 0;
        switch(format) {
            case NV21:
                // The stride passed equals cols. NV21 and RGBA pass different format codes, and
                // any other format reports zero faces without calling the tracker.
                numFaces = this.tracker.faceDetect_detect(data, cols, rows, 3, cols, orientation, this.faceData);
                break;
            case RGBA:
                numFaces = this.tracker.faceDetect_detect(data, cols, rows, 1, cols, orientation, this.faceData);
                break;
            default:
                numFaces = 0;
        }

        return this.wrapResult(this.faceData, numFaces);
    }

    private FaceEngine.FaceResult wrapResult(FaceData data, int numFaces) {
        FaceEngine.FaceResult result = new MtFaceEngine.MtFaceResult(numFaces, data);
        return result;
    }

    /**
     * faceCount is stored but has no getter here, so callers read only the shared FaceData.
     */
    public class MtFaceResult implements FaceEngine.FaceResult {
        private int faceCount = 0;
        private FaceData data = null;

        MtFaceResult(int faceCount, FaceData data) {
            this.data = data;
            this.faceCount = faceCount;
        }

        public FaceData getFaceData() {
            return this.data;
        }
    }
}
