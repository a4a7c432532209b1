/*
 * Base for camera components that plug into a camera container. It registers itself as a frame
 * processor on the required MTCameraPreviewManager and, when the constructor flags ask for it, as
 * a listener on FaceDetectionManager and MTSegmentDetector. setContainer must run before
 * runOnPreview or setFrontFacing, because both use the preview manager it looks up. The listeners
 * read the active flags on every poll, so setFaceDetectionActive and setSegmentActive switch
 * delivery on and off without unregistering. Results are forwarded to the overridable
 * onFaceDetected, onSegmentFrame and onSegmentDetected hooks, which do nothing here.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;

import com.renvozo.core.MTFilterLibrary;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

import java.util.List;

/**
 * 自定义 component 封装
 */
public abstract class BaseCameraPresenter extends CameraComponent implements MTCameraPreviewManager.PreviewListener {

    /**
     * Compared in setFrontFacing so filters are marked dirty only on a real change, and returned
     * by ensureExecutor.
     */
    private boolean frontFacing;
    /**
     * faceDetectionEnabled and segmentEnabled are fixed at construction and decide, in
     * setContainer, which detector components are required.
     */
    private boolean faceDetectionEnabled;
    private boolean segmentEnabled;
    private MTCameraPreviewManager previewManager;
    /**
     * Polled by the face listener's wantsFaces. It is false by default, so no faces are delivered
     * until setFaceDetectionActive(true).
     */
    private boolean faceDetectionActive;
    private boolean segmentActive;
    private boolean segmentBackgroundActive;

    /**
     * Static, so it is shared by every instance: MTFilterLibrary.ndkInit runs only on the first
     * setContainer while this class is loaded.
     */
    private static boolean filterLibraryInitialized = false;

    protected BaseCameraPresenter(boolean frontFacing, boolean faceDetectionEnabled, boolean segmentEnabled) {
        this.frontFacing = frontFacing;
        this.faceDetectionEnabled = faceDetectionEnabled;
        this.segmentEnabled = segmentEnabled;
    }

    @Override
    protected void setContainer(CameraContainer container, Bundle savedInstanceState) {
        super.setContainer(container, savedInstanceState);
        // A missing preview manager is a setup error, and the component throws rather than run
        // without it.
        previewManager = findComponent(MTCameraPreviewManager.class);
        if (previewManager == null) {
            throw new RuntimeException("You must add MTCameraPreviewManager component to camera.");
        }

        // Registered before the optional detectors, so if a detector is missing and the method
        // throws below, this processor is already added.
        previewManager.addFrameProcessor(this);
        if (faceDetectionEnabled) {
            FaceDetectionManager faceManager = findComponent(FaceDetectionManager.class);
            if (faceManager == null) {
                throw new RuntimeException("You must add mtFaceDetectionManager component to camera.");
            }

            // The listener only bridges. wantsFaces reads faceDetectionActive at each call, and
            // each detection goes to the overridable onFaceDetected with all arguments unchanged.
            faceManager.addFaceListener(new FaceDetectionManager.FaceDetectionListener() {
                @Override
                public boolean wantsFaces() {
                    return BaseCameraPresenter.this.faceDetectionActive;
                }

                @Override
                public void onFaceDetected(FaceData faces, List<Rect> rect, byte[] data, int width, int height, int orientation, MTCamera.Facing mFacing) {
                    BaseCameraPresenter.this.onFaceDetected(faces, rect, data, width, height, orientation, mFacing);
                }
            });
        }
        if (segmentEnabled) {
            MTSegmentDetector segment = findComponent(MTSegmentDetector.class);
            if (segment == null) {
                throw new RuntimeException("You must add MTSegmentDetector component to camera.");
            }

            // wantsBodySegment follows segmentActive and wantsHairSegment follows
            // segmentBackgroundActive. Body masks go to onSegmentFrame and hair masks to
            // onSegmentDetected.
            segment.addListener(new MTSegmentDetector.SegmentListener() {
                @Override
                public boolean wantsBodySegment() {
                    return BaseCameraPresenter.this.segmentActive;
                }

                @Override
                public boolean wantsHairSegment() {
                    return BaseCameraPresenter.this.segmentBackgroundActive;
                }

                @Override
                public void onResetChanged(boolean isReset) {

                }

                @Override
                public void onBodyMask(int isSegmentEnable, int index, int orientation) {
                    BaseCameraPresenter.this.onSegmentFrame(isSegmentEnable, index, orientation);
                }

                @Override
                public void onHairMask(int isSegmentEnable, int index, int orientation) {
                    BaseCameraPresenter.this.onSegmentDetected(isSegmentEnable, index, orientation);
                }
            });
        }

        // The first container set up in the process runs the native filter init with this
        // component's context; later presenters skip it.
        if (!filterLibraryInitialized) {
            filterLibraryInitialized = true;
            MTFilterLibrary.ndkInit(getContext());
        }
    }

    /**
     * Requires setContainer first, since previewManager is null before it.
     */
    protected void runOnPreview(Runnable runnable) {
        previewManager.runOnGlThreadIfReady(runnable);
    }

    /**
     * Only an actual change of facing marks the preview filters dirty. Setting the same value
     * again just stores it. Requires setContainer first.
     */
    public void setFrontFacing(boolean inFront) {
        if (frontFacing != inFront) {
            previewManager.markFiltersDirty();
        }

        frontFacing = inFront;
    }

    /**
     * Returns the facing flag last given to the constructor or setFrontFacing.
     */
    public boolean ensureExecutor() {
        return frontFacing;
    }

    @Override
    public void onPreviewStart() {

    }

    @Override
    public void onPreviewStop() {

    }

    public void setFaceDetectionActive(boolean faceDetectionActive) {
        this.faceDetectionActive = faceDetectionActive;
    }


    protected void setSegmentActive(boolean segmentActive) {
        this.segmentActive = segmentActive;
    }

    /**
     * No-op hooks; subclasses override the ones matching the detectors they enabled.
     */
    public void onFaceDetected(FaceData faces, List<Rect> rect, byte[] data, int width, int height, int orientation, MTCamera.Facing mFacing) {

    }

    public void onSegmentFrame(int isSegmentEnable, int index, int orientation) {
    }

    public void onSegmentDetected(int isSegmentEnable, int index, int orientation) {
    }
}
