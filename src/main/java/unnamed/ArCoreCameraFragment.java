/*
 * Hosts the ARCore camera preview inside CameraActivity and shows guidance cards while tracking
 * runs. onAttach takes the activity's presenter. The DisplayView surface and touch events are
 * forwarded to it, and the presenter reports tracking changes back through TrackingListener. Those
 * callbacks are moved onto the UI thread before they touch views. At any moment at most one card
 * (movingTipsView) is shown in cardContainer. Card type 0 is idle, 1 tracking, 2 timeout and 3
 * moving-forward. A 10-second timeoutTask swaps the idle card for the timeout card if tracking has
 * not begun. resumeOnStart links onStop and onTrackingPause to onStart so the loading view is
 * hidden on return.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.gpuimagex.ARCoreCamera;
import com.renvozo.gpuimagex.Camera;
import com.renvozo.gpuimagex.DisplayView;
import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;

public class ArCoreCameraFragment extends BaseFragment
        implements CameraPresenterContract.TrackingListener,
                   DisplayView.SurfaceListener {
    private CameraPresenterContract.CameraControlView presenter;

    private ViewGroup cardContainer;

    /**
     * Written by onTrackingStateChanged, possibly off the UI thread, and read by the touch
     * listener to decide whether moves reach the presenter.
     */
    private ARCoreCamera.ARCoreCameraTrackingState trackingState = ARCoreCamera.ARCoreCameraTrackingState.Paused;
    private ToastCard movingTipsView;
    private ToastCardFactory tipsFactory = new ToastCardFactory();
    /**
     * Set when the fragment stops while the app is in the background or the screen is off, or when
     * onTrackingPause asks for it; onStart clears it and hides the loading view.
     */
    private boolean resumeOnStart = false;

    /**
     * Kept as the inverse of setTrackingEnabled; when true, ACTION_DOWN is refused, so the rest of
     * that gesture is not delivered to this view.
     */
    private boolean interruptDrawEvent = false;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            PartyLog.debug("ARCoreCameraFragment", "PN-1951 onTouch() called with: state = [" + trackingState + "], event = [" + event + "] mInteruptDrawEvent=" + interruptDrawEvent);
            // Refusing ACTION_DOWN makes Android skip the rest of the gesture for this view.
            if (interruptDrawEvent && action == MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (presenter != null && action == MotionEvent.ACTION_DOWN) {
                // If the presenter does not accept the tap, the whole gesture is dropped the same
                // way.
                if (!presenter.handleFocusTap(event.getX(), event.getY())) {
                    return false;
                }
            }
            // Events pass through only while tracking, except that ACTION_UP always passes so the
            // presenter sees every gesture end.
            if (action == MotionEvent.ACTION_UP || trackingState == ARCoreCamera.ARCoreCameraTrackingState.Tracking) {
                if (presenter != null) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        // A touch-down while tracking hides the current card. If that card is the
                        // type 3 card, recording also finishes.
                        handleTouchAction(true, true);
                    }
                    presenter.onPreviewTouch(event);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Posted with a 10000 ms delay from onSurfaceCreated and from any non-tracking state change,
     * and removed when tracking begins.
     */
    private Runnable timeoutTask = this::showTimeoutTips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PartyLog.debug("ARCoreCameraFragment", "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]" + " mPresenter=" + presenter);
        // presenter is only set when the host is a CameraActivity. onAttach runs before onCreate,
        // so it is already known here.
        if (presenter != null) {
            presenter.setTrackingListener(this);
            presenter.showLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.videotool_camera_arcore_fragment, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PartyLog.debug("ARCoreCameraFragment", "onViewCreated() called with: view = [" + view + "], savedInstanceState = [" + savedInstanceState + "]");
        super.onViewCreated(view, savedInstanceState);
        DisplayView mDisplayView = view.findViewById(R.id.camera_arcore_display);
        mDisplayView.setListener(this);
        mDisplayView.setOnTouchListener(touchListener);
        cardContainer = view.findViewById(R.id.camera_arcore_card_cotainer);
    }

    @Override
    public void onResume() {
        super.onResume();
        PartyLog.debug("ARCoreCameraFragment", "PN-1951 onResume() called");
        // ARCore installation is requested only once camera permission has been granted.
        if (!Camera.hasCameraPermission(getActivity())) {
            Camera.requestCameraPermission(getActivity());
        } else {
            ARCoreCamera.requestInstallIfNeeded(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        boolean appInForeground = ImeiValidator.isAppInForeground(MainApplication.getInstance());
        boolean screenOn = ImeiValidator.isScreenOn(MainApplication.getInstance());
        PartyLog.debug("ARCoreCameraFragment", "PN-1951 onStop() called: isForeground = " + appInForeground + " isScreenOn = " + screenOn);
        // While the app is visible with the screen on, a stop only shows the hint if a pause was
        // already flagged.
        if (appInForeground && screenOn) {
            if (resumeOnStart) {
                presenter.showRecordHint();
            }
            return;
        }
        // Any other stop, such as the app going to the background or the screen turning off, flags
        // the fragment so onStart hides the loading view.
        resumeOnStart = true;
        presenter.showRecordHint();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (resumeOnStart) {
            resumeOnStart = false;
            presenter.hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PartyLog.debug("ARCoreCameraFragment", "onDestroy() called");
        if (presenter != null) {
            // Tells the presenter through onRecordStarted when the fragment is destroyed.
            presenter.onRecordStarted();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        PartyLog.debug("ARCoreCameraFragment", "onAttach() called with: context = [" + context + "]");
        if (context instanceof CameraActivity) {
            presenter = ((CameraActivity) context).getPresenter();
        }
    }

    @Override
    public void onSurfaceCreated(DisplayView displayView) {
        PartyLog.debug("ARCoreCameraFragment", "PN-1951 onDisplayViewCreate() called with: displayView = [" + displayView + "]");
        if (presenter != null) {
            presenter.attachDisplayView(getActivity(), displayView);
        }
        // The timeout starts counting as soon as the surface exists, before any tracking state
        // arrives.
        showIdleTips();
        handler.postDelayed(timeoutTask, 10000);
    }

    @Override
    public void onSurfaceDestroyed(DisplayView displayView) {
        PartyLog.debug("ARCoreCameraFragment", "PN-1951 onDisplayViewDestroy() called with: displayView = [" + displayView + "]");
        if (presenter != null) {
            presenter.setDisplayView(displayView);
        }
    }

    /**
     * The surface swap, ready and released callbacks do nothing. Only creation and destruction are
     * passed to the presenter.
     */
    @Override
    public void onSwapToScreen(DisplayView view) {

    }

    @Override
    public void onSurfaceReady(DisplayView view) {

    }

    @Override
    public void onSurfaceReleased(DisplayView view) {

    }

    @Override
    public void onTrackingStateChanged(ARCoreCamera.ARCoreCameraTrackingState state) {
        PartyLog.debug("ARCoreCameraFragment", "PN-1951 onArCoreTrackingStateChanged() called with: state = [" + state + "]");
        // Set before the UI post, so the touch listener sees the new state right away.
        this.trackingState = state;
        runOnUiThread(() -> {
            if (state == ARCoreCamera.ARCoreCameraTrackingState.Tracking) {
                handler.removeCallbacks(timeoutTask);
                showTrackingTips();
            } else {
                // Any state other than Tracking restarts the 10-second countdown to the timeout
                // card.
                handler.postDelayed(timeoutTask, 10000);
                showIdleTips();
            }
        });
    }

    @Override
    public void onTrackingStart() {
        runOnUiThread(() -> {
            cardContainer.setVisibility(View.GONE);
        });
    }

    @Override
    public void onTrackingStop() {
        runOnUiThread(() -> {
            cardContainer.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Hides the card only when it is type 3, and finishes recording when that card was showing and
     * manual is true.
     */
    @Override
    public void onTrackingVisible(boolean manual) {
        runOnUiThread(() -> {
            PartyLog.debug("ARCoreCameraFragment", "onMovingForward10CM() called manual=" + manual);
            handleTouchAction(false, manual);
        });
    }

    @Override
    public void onPaintCleared() {
        // Replaces whatever card is showing with the type 3 card. onTrackingReset and
        // handleTouchAction then treat it specially.
        runOnUiThread(() -> {
            PartyLog.debug("ARCoreCameraFragment", "showMovingForwardTips() called");
            if (movingTipsView != null) {
                movingTipsView.hide();
            }
            movingTipsView = tipsFactory.getCard(getContext(), cardContainer, 3);
            if (movingTipsView != null) {
                movingTipsView.show();
            }
        });
    }

    @Override
    public void onTrackingReset() {
        runOnUiThread(() -> {
            if (movingTipsView != null) {
                // A type 3 card gives way to the tracking card. Any other card is just shown
                // again.
                if (movingTipsView.getType() == 3) {
                    showTrackingTips();
                } else {
                    movingTipsView.show();
                }
            }
        });
    }

    @Override
    public void onTrackingPause() {
        // Only flags the pause. The next onStart clears the flag and hides loading, or a
        // foreground onStop shows the record hint.
        resumeOnStart = true;
    }

    @Override
    public void setTrackingEnabled(boolean send) {
        interruptDrawEvent = !send;
    }

    /**
     * showIdleTips, showTimeoutTips and showTrackingTips follow the same steps: hide the old card,
     * ask the factory for a card of one type, then show it. If the factory returns null, no card
     * is tracked until the next call.
     */
    private void showIdleTips() {
        if (movingTipsView != null) {
            movingTipsView.hide();
        }
        movingTipsView = tipsFactory.getCard(getContext(), cardContainer, 0);
        if (movingTipsView != null) {
            movingTipsView.show();
        }
    }

    private void showTimeoutTips() {
        if (movingTipsView != null) {
            movingTipsView.hide();
        }
        movingTipsView = tipsFactory.getCard(getContext(), cardContainer, 2);
        if (movingTipsView != null) {
            movingTipsView.show();
        }
    }

    private void showTrackingTips() {
        if (movingTipsView != null) {
            movingTipsView.hide();
        }
        movingTipsView = tipsFactory.getCard(getContext(), cardContainer, 1);
        if (movingTipsView != null) {
            movingTipsView.show();
        }
    }

    /**
     * isDown hides any card. Otherwise only a type 3 card is hidden. Example: a touch-down over a
     * type 3 card calls this with (true, true), which hides it and calls finishRecording.
     */
    private void handleTouchAction(boolean isDown, boolean manual) {
        if (movingTipsView != null) {
            int type = movingTipsView.getType();
            if (isDown) {
                movingTipsView.hide();
            } else {
                if (type == 3) {
                    movingTipsView.hide();
                }
            }
            if (type == 3 && manual && presenter != null) {
                presenter.finishRecording();
            }
        }
    }

}
