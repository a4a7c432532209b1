/*
 * Shows the regular camera preview, with a face detection overlay, inside CameraActivity. onAttach
 * takes the activity's presenter, and onCreate registers the fragment as the presenter's rect
 * provider and starts camera setup with the activity's camera and audio processor. Each lifecycle
 * step after that calls one presenter method. The face view and camera layout answer the
 * presenter's rect callbacks.
 */
package unnamed;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;
import com.renvozo.partynow.videotool.app.camera.view.FaceView;

public class CameraFragment extends BaseFragment
        implements CameraPresenterContract.RectProvider,
        FaceView.FaceDetectCallback {
    private CameraPresenterContract.CameraControlView presenter;
    // 人脸识别视图
    private FaceView faceView;
    private MTCameraLayout cameraLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PartyLog.debug("CameraFragment", "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        // Relies on onAttach having found a CameraActivity. Otherwise presenter is null here, and
        // the activity cast on the next line fails.
        presenter.setRectProvider(this);
        CameraActivity activity = (CameraActivity) getActivity();
        presenter.initCamera(savedInstanceState, this, activity.getCamera(), activity.getAudioProcessor());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cameras on the black list get a separate preview layout. Both layouts must contain
        // musv_camera_face_view and camera_layout, which onViewCreated looks up.
        if (CameraPrefs.isInCameraBlackList()) {
            return inflater.inflate(R.layout.videotool_camera_preview_fix_fragment, container, false);
        } else {
            return inflater.inflate(R.layout.videotool_camera_preview_fragment, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.onViewCreated(view, savedInstanceState);
        faceView = view.findViewById(R.id.musv_camera_face_view);
        cameraLayout = view.findViewById(R.id.camera_layout);
        faceView.setFaceViewCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        PartyLog.debug("CameraFragment", "onStart() called");
        presenter.dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        PartyLog.debug("CameraFragment", "onResume() called");
        presenter.onFilterReset();
    }

    @Override
    public void onPause() {
        super.onPause();
        PartyLog.debug("CameraFragment", "onPause() called");
        presenter.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        PartyLog.debug("CameraFragment", "onStop() called");
        presenter.onCameraStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PartyLog.debug("CameraFragment", "onDestroy() called");
        presenter.onCameraStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PartyLog.debug("CameraFragment", "onSaveInstanceState() : outState = [" + outState + "]");
        // Hands outState to the presenter during the save step.
        presenter.restoreState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        PartyLog.debug("dev", "onAttach() called with: context = [" + context + "]");
        if (context instanceof CameraActivity) {
            presenter = ((CameraActivity) context).getPresenter();
        }
    }

    @Override
    public void onFaceDetected() {
        logFaceDetect();
    }

    @Override
    public void onMaterialDetected() {
        logFaceDetect();
    }

    @Override
    public void onRectShow() {
        // Face detection starts when the presenter shows the rect. Hiding the rect marks material
        // as detected instead.
        faceView.startDetect();
    }

    @Override
    public void onRectHide() {
        faceView.markMaterialDetected();
    }

    @Override
    public RectF getRectBounds() {
        // Rectangle of the visible preview on the camera surface, as computed by the camera
        // layout.
        return cameraLayout.getDisplayRectOnSurface();
    }

    private void logFaceDetect() {
        // The face detection info toast only appears when debug logging is on. Otherwise detection
        // callbacks do nothing.
        if(AppConfigure.isDebugLogEnabled()) {
            ToastUtils.show(faceView.getFaceDetectLogInfo());
        }
    }
}
