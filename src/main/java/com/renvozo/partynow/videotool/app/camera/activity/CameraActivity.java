/*
 * Runs the camera screen. onCreate puts a control fragment and a preview fragment into two layout
 * slots, reusing tagged instances the fragment manager restored, and links the presenter to both
 * the control fragment and this activity, which answers its aspect queries. The presenter is built
 * lazily and shared by every lifecycle callback, which pass permission results, UI refreshes and
 * teardown to it. Permission state lives in cameraHolder, which can swallow touches and supplies
 * the audio and camera permission listeners. Tip and effect overlays replace a shared selection
 * slot and go on the back stack.
 */
package com.renvozo.partynow.videotool.app.camera.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.partynow.videotool.app.camera.fragment.arCategory.fragment.ArCategoryFragment;
import com.renvozo.partynow.videotool.app.camera.fragment.segment.fragment.SegmentFragment;
import com.renvozo.partynow.videotool.app.camera.mvp.CameraControlPresenter;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspectMaskView;

import java.util.List;

import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.BaseApplication;
import unnamed.ImmersiveUtils;
import unnamed.StatusBarUtils;
import unnamed.R;
import unnamed.ArCoreCameraFragment;
import unnamed.CameraControlFragment;
import unnamed.CameraFragment;
import unnamed.ArManager;
import unnamed.CameraGuideTipsFragment;
import unnamed.RateTipsFragment;
import unnamed.FunctionVideoTipFragment;
import unnamed.CameraPresenterContract;
import unnamed.CameraPermissionUtil;
import unnamed.EffectPushFragment;
import unnamed.EffectRecommendHelper;
import unnamed.EditStatistics;
import unnamed.MusicManager;
import unnamed.CameraCacheHelper;
import unnamed.StickerManager;
import unnamed.DonHelper;
import unnamed.PartyLog;

/**
 * 相机 Activity
 */

public class CameraActivity extends BaseActivity implements CameraPresenterContract.AspectHelper, CameraPreviewAspectMaskView.AnimationCallback {

    private CameraControlFragment cameraControlFragment;
    private CameraFragment cameraFragment;
    private ArCoreCameraFragment arCoreCameraFragment;
    /**
     * Assigned through getPresenter at the start of onCreate, so every later callback treats it as
     * non-null.
     */
    private CameraPresenterContract.CameraControlView presenter;
    /**
     * Created lazily in onCreate, getAudioProcessor or getCamera, whichever runs first;
     * isCameraIdle dereferences it without a null check.
     */
    private CameraPermissionUtil cameraHolder;
    private CameraPreviewAspectMaskView maskView;
    /**
     * Becomes true once a location request is issued, so onStart and onRequestPermissionsResult
     * together request location at most once per activity instance.
     */
    private boolean locationRequested;
    /**
     * Holds the result of clearing the light status bar in onCreate; onWindowFocusChanged
     * reapplies that only when it is true.
     */
    private boolean immersive;
    /**
     * When true, dispatchTouchEvent reports events as consumed without delivering them to any
     * view.
     */
    private boolean touchBlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        immersive = StatusBarUtils.clearLightStatusBar(getWindow());
        setContentView(R.layout.videotool_camera_activity);
        presenter = getPresenter();
        presenter.setAspectHelper((CameraPresenterContract.AspectHelper) this);

        FragmentTransaction ft;
        // Any positive value makes the control fragment be (re)placed. 2 marks a fresh launch, 1 a
        // restored but unattached fragment, and 3 a newly built one. A restored, already added
        // fragment leaves 0 and is reused as is. Example: on a fresh launch the field is still
        // null, so 2 becomes 3 and the replace runs.
        int typeControl = 0;
        if (savedInstanceState == null) {
            typeControl = 2;
        } else {
            cameraControlFragment = (CameraControlFragment) getSupportFragmentManager().findFragmentByTag("CameraControlFragment");
            if (cameraControlFragment != null && !cameraControlFragment.isAdded()) {
                typeControl = 1;
            }
        }

        if (cameraControlFragment == null) {
            cameraControlFragment = CameraControlFragment.newInstance();
            typeControl = 3;
        }

        // The presenter is started and attached to the control fragment before the transaction
        // commits, so it holds the view reference before the fragment is on screen.
        presenter.start();
        presenter.attachView(cameraControlFragment);
        if (typeControl > 0) {
            try {
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.videotool_camera_control_layout, cameraControlFragment, "CameraControlFragment");
                // commitAllowingStateLoss lets the commit go ahead even after state has been
                // saved. Any exception is printed and otherwise ignored.
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //camera fragment
        int typeCamera = 0;
        // Same 0/1/2/3 scheme as typeControl, applied to the preview fragment under the
        // "CameraFragment" tag.
        if (savedInstanceState == null) {
            typeCamera = 2;
        } else {
            cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentByTag("CameraFragment");
            if (cameraFragment != null && !cameraFragment.isAdded()) {
                typeCamera = 1;
            }
        }

        // The holder is built here, before the preview fragment commits, so permission checks in
        // later callbacks find it.
        if (cameraHolder == null) {
            cameraHolder = new CameraPermissionUtil(this);
        }

        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
            typeCamera = 3;
        }

        if (typeCamera > 0) {
            try {
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.videotool_camera_preview_layout, cameraFragment, "CameraFragment");
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // initMaskView reads presenter.isSegmentModeEnabled, so it must run after the presenter
        // exists; the mask view's aspect methods assume it has run.
        initMaskView();
        EditStatistics.getInstance().reset();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 请求获取拍摄地点信息
        presenter.setFilterConfig(cameraHolder);
        // Before API 23, permissions are granted at install time, so location is requested
        // directly. From API 23 on it is requested only if coarse location is already granted;
        // otherwise onRequestPermissionsResult handles it.
        if (!locationRequested && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locationRequested = true;
            StickerManager.getInstance().requestLocation(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume refreshes the UI and then re-checks the camera permission, which covers
        // permissions changed while the app was in the background.
        presenter.refreshUi();
        presenter.checkCameraPermission(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the view from the presenter and resets the shared AR, music and video-cache
        // singletons when this screen goes away.
        presenter.detachView();
        ArManager.getInstance().resetSync();
        MusicManager.getInstance().resetRequestTime();
        BaseApplication.releaseVideoCache();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //定位权限是一个可选的权限，本地不需要监听，只要该请求授权，即进行获取位置操作
        for (int i = 0; !locationRequested && i < permissions.length; ++i) {
            // i indexes permissions and grantResults together. The loop stops at the first granted
            // coarse-location entry, or at once if a request was already made.
            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                locationRequested = true;
                StickerManager.getInstance().requestLocation(null);
                break;
            }
        }
        //其它必选权限，统一使用另外一个辅助方法，进行统一数据处理
        boolean allGranted = cameraHolder.onRequestPermissionsResult(permissions, grantResults);
        // The combined result for the required permissions from cameraHolder decides what the
        // presenter does next.
        presenter.checkPermission(this, allGranted);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only acts on gaining focus. On notched devices with a segment or AR category fragment
        // present, the window goes fullscreen; otherwise the status bar is cleared again if
        // immersive was set.
        if (hasFocus) {
            if (ImmersiveUtils.hasNotch() && (hasFragmentOfType(SegmentFragment.class) || hasFragmentOfType(ArCategoryFragment.class))) {
                ImmersiveUtils.setFullscreenUi(getWindow());
            } else if (immersive) {
                StatusBarUtils.clearLightStatusBar(getWindow());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes results on to the control fragment, which started the requests.
        if (cameraControlFragment != null) {
            cameraControlFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While DonHelper reports it is showing, events are dispatched normally, ignoring both
        // touchBlocked and permission state. Otherwise, an ACTION_DOWN while permission is denied
        // and no tip fragment is present restarts the permission check, and the event is not
        // passed on.
        if (DonHelper.isShowing(this)) {
            return super.dispatchTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN && cameraHolder != null && cameraHolder.isPermissionDenied()
                && !hasFragmentOfType(FunctionVideoTipFragment.class) && !hasFragmentOfType(CameraGuideTipsFragment.class)) {
            cameraHolder.onStartCheck(this);
            return false;
        } else {
            // The short-circuit returns true without dispatching when touches are blocked.
            return touchBlocked || super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void setAspectPreview(CameraPreviewAspect aspect, int orientation) {
        // Ignored until the mask view exists and the activity is resumed.
        if (maskView == null || !resumed) {
            return;
        }

        // The mask is made visible only during an active recording, and only when it is currently
        // hidden.
        if (presenter.isRecordingActive() && maskView.getVisibility() != View.VISIBLE) {
            maskView.setVisibility(View.VISIBLE);
        }
        maskView.setOrientation(orientation);
        maskView.setMaskRatio(aspect, true);
    }

    @Override
    public int getAspectMode() {
        // Returns the mask view's orientation as the aspect mode.
        return maskView.getOrientation();
    }

    @Override
    public RectF computeAspectRect(int aspectX, int aspectY, int orientation) {
        return maskView.computeRect(aspectX, aspectY, orientation);
    }

    @Override
    public CameraPreviewAspect getAspectPreview() {
        return maskView.getMaskRatio();
    }

    @Override
    public boolean isInAspectArea(float x, float y) {
        return maskView.containsPoint(x, y);
    }

    @Override
    public void onResult(boolean end) {
        // Animation callback from the mask view; the end flag is not read. When no recording is
        // active, it hides the mask and passes the back action to the presenter.
        if (!presenter.isRecordingActive()) {
            maskView.setVisibility(View.INVISIBLE);
            presenter.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The value is 0 when the extra is absent; only 1 passes the new intent to the control
        // fragment.
        int activityFrom = intent.getIntExtra("extra_activity_from", 0);
        PartyLog.debug("cpy", "onNewIntent() called with: intent = [" + activityFrom + "]");
        if (activityFrom == 1 && cameraControlFragment != null) {
            cameraControlFragment.handleNewIntent();
        }
    }

    private void initMaskView() {
        maskView = (CameraPreviewAspectMaskView) findViewById(R.id.videotool_camera_maskview);
        maskView.setAnimationCallback(this);
        CameraPreviewAspect mask;
        // There are four cases. Full mask with segment mode gives 16:9, and full mask alone gives
        // 9:16, both shown. Otherwise segment mode gives fullscreen portrait and its absence gives
        // fullscreen landscape, both hidden.
        boolean isFullMask = CameraCacheHelper.isMaskModeFull();
        boolean isSegmentMode = presenter.isSegmentModeEnabled();
        if (isFullMask) {
            mask = isSegmentMode ? CameraPreviewAspect.RATIO_16_9 : CameraPreviewAspect.RATIO_9_16;
            maskView.setVisibility(View.VISIBLE);
        } else {
            mask = isSegmentMode ? CameraPreviewAspect.FULLSCREEN_PORTRAIT : CameraPreviewAspect.FULLSCREEN_LANDSCAPE;
            maskView.setVisibility(View.INVISIBLE);
        }
        maskView.setMaskRatio(mask, true);
    }

    /**
     * Compares exact classes, so subclasses of wantedClass do not match; null entries in the
     * manager's list are skipped.
     */
    public boolean hasFragmentOfType(Class<? extends BaseFragment> wantedClass) {
        List<Fragment> currentFragments = getSupportFragmentManager().getFragments();
        for (Fragment currentFragment : currentFragments) {
            if (currentFragment != null && currentFragment.getClass().equals(wantedClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets other code route an activity result to CameraControlFragment#onActivityResult.
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        //使用该方法，手动分发一次 Activity 的返回。目的，调用 CameraControlFragment#onActivityResult
        if (cameraControlFragment != null) {
            cameraControlFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setTouchBlocked(boolean block) {
        touchBlocked = block;
    }

    /**
     * Builds a CameraControlPresenter on first call and returns the same instance afterwards.
     */
    public CameraPresenterContract.CameraControlView getPresenter() {
        if (presenter == null) {
            presenter = new CameraControlPresenter();
        }
        return presenter;
    }

    public void showEffectPushFragment() {
        EffectRecommendHelper recommendHelper = EffectRecommendHelper.getInstance();
        // Does nothing without a recommended video URI; otherwise the fragment gets the URI,
        // description and effect id.
        if (recommendHelper.hasVideoUri()) {
            EffectPushFragment effectPushFragment = EffectPushFragment.newInstance(recommendHelper.getVideoUri(),
                    recommendHelper.getEffectDesc(),
                    recommendHelper.getEffectId());
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // All overlays share the selection slot and are added to the back stack, so Back pops
            // them in turn.
            transaction.replace(R.id.videotool_camera_select_layout, effectPushFragment, "EffectPushFragment").addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    public void showFunctionVideoTipFragment() {
        FunctionVideoTipFragment functionVideoTipFragment = new FunctionVideoTipFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.videotool_camera_select_layout, functionVideoTipFragment, "FunctionVideoTipFragment").addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    public void showCameraGuideTipsFragment() {
        CameraGuideTipsFragment cameraGuideTipsFragment = new CameraGuideTipsFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.videotool_camera_select_layout, cameraGuideTipsFragment, "CameraGuideTipsFragment").addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The tag "CameraRateTipsFragment" differs from the class name, so lookups must use this exact
     * tag.
     */
    public void showCameraRateTipsFragment(int daysLeft) {
        RateTipsFragment rateTipsFragment = RateTipsFragment.newInstance(daysLeft);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.videotool_camera_select_layout, rateTipsFragment, "CameraRateTipsFragment").addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Reports idle whenever the permission is not denied; cameraHolder must already exist.
     */
    public boolean isCameraIdle() {
        return !cameraHolder.isPermissionDenied();
    }

    public void showArCoreCameraFragment() {
        // Reuses a fragment found by tag or builds one, and replaces the preview slot only if it
        // is not already added. The replace removes the normal camera fragment from that slot.
        arCoreCameraFragment = (ArCoreCameraFragment) getSupportFragmentManager().findFragmentByTag("ARCoreCameraFragment");
        PartyLog.debug("cpy", "showARCoreCameraFragment() called = " + arCoreCameraFragment);
        if (arCoreCameraFragment == null) {
            arCoreCameraFragment = new ArCoreCameraFragment();
        }

        if (!arCoreCameraFragment.isAdded()) {
            PartyLog.debug("cpy", "showARCoreCameraFragment() replace");
            FragmentTransaction bt = getSupportFragmentManager().beginTransaction();
            bt.replace(R.id.videotool_camera_preview_layout, arCoreCameraFragment, "ARCoreCameraFragment");
            bt.commitAllowingStateLoss();
        }
    }

    public void showNormalCameraFragment() {
        // This mirrors showArCoreCameraFragment: the preview slot switches back to the normal
        // camera fragment, removing the AR one.
        cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentByTag("CameraFragment");
        PartyLog.debug("cpy", "showNormalCameraFragment() called = " + cameraFragment);
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
        }
        if (!cameraFragment.isAdded()) {
            PartyLog.debug("cpy", "showNormalCameraFragment() replace");
            FragmentTransaction bt = getSupportFragmentManager().beginTransaction();
            bt.replace(R.id.videotool_camera_preview_layout, cameraFragment, "CameraFragment");
            bt.commitAllowingStateLoss();
        }
    }

    public MTAudioProcessor.PermissionListener getAudioProcessor() {
        // The holder is created on demand here too, so the audio permission listener is available
        // whichever method runs first.
        if (cameraHolder == null) {
            cameraHolder = new CameraPermissionUtil(this);
        }
        return cameraHolder.audioListener;
    }

    public MTCamera.SecurityProgramsListener getCamera() {
        // Same on-demand creation; returns the holder's security listener for the camera.
        if (cameraHolder == null) {
            cameraHolder = new CameraPermissionUtil(this);
        }
        return cameraHolder.securityListener;
    }
}
