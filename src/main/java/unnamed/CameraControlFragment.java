/*
 * Drives the controls layered over a camera preview: capture and next buttons, a settings menu,
 * the filter bar, the AR effect panel, a segment label and a ring progress bar. Clicks and menu
 * actions are forwarded to a presenter (cameraView), which the hosting CameraActivity hands over
 * in onAttach. The presenter reports back through the listener methods here: recording start and
 * end, progress, a finished take, filter and AR changes. A shared CameraTakeState tracks whether
 * any section exists and whether a countdown or recording is running. Restore data is saved
 * through RestoreUtils after each change, and the section list is rebuilt after the preview,
 * import and restore flows.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.partynow.framework.model.bean.ArBean;
import com.renvozo.partynow.framework.model.bean.ArCategory;
import com.renvozo.partynow.framework.modularprotocol.face.CommunityModuleInterface;
import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;
import com.renvozo.partynow.videotool.app.camera.fragment.arCategory.fragment.ArCategoryFragment;
import com.renvozo.partynow.videotool.app.camera.fragment.segment.fragment.SegmentFragment;
import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;
import com.renvozo.partynow.videotool.app.camera.view.CameraSegmentShootLayout;
import com.renvozo.partynow.videotool.app.camera.view.FilterEntranceLayout;
import com.renvozo.partynow.videotool.app.camera.view.take.CameraStateVisibilityView;
import com.renvozo.partynow.videotool.app.clearcache.VideoCacheCleaner;
import com.renvozo.partynow.videotool.app.recordfinish.activity.RecordFinishActivity;
import com.renvozo.partynow.videotool.app.videoalbum.activity.VideoalbumActivity;
import com.renvozo.partynow.videotool.app.videopreview.activity.VideoPreviewActivity;
import com.renvozo.partynow.videotool.model.FilterEntity;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.model.VideoEntity;
import com.renvozo.partynow.videotool.widgets.filterRv.FilterRecyclerView;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;
import com.renvozo.partynow.videotool.widgets.menu.ActionMenuLayout;
import com.renvozo.partynow.videotool.widgets.segment.SegmentLabelView;
import com.renvozo.partynow.videotool.widgets.segment.TakeVideoRingBarView;
import com.renvozo.partynow.videotool.widgets.takemode.CameraTakeRateBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Implements many listener interfaces so that the presenter, the effect panel, the filter bar
 * controller, the ring bar and the rate bar can all call back into one object; most callbacks end
 * in a change of visibility or state on the views bound in initViews2.
 */
public class CameraControlFragment extends BaseFragment implements View.OnClickListener,
        TransitionListener, EffectFragment.EffectListener, CameraPresenterContract.FilterListener,
        FilterRVController.OnFilterSelectedListener,
        TakeVideoRingBarView.TakeCallback, FilterEntranceLayout.FilterMenuListener,
        CameraTakeRateBar.TakeRateChangeListener {
    /* UI and Camera */
    private View rootView;
    /**
     * Filter entrance button; clicking it toggles the filter menu, and onMenuOpened and
     * onMenuClosed react to that menu.
     */
    private FilterEntranceLayout filterEntrance;
    /**
     * Collapsible settings menu; filterEntrance, switchBtn and importText are registered as its
     * items in initViews2.
     */
    private ActionMenuLayout actionMenu;
    private CameraTakeRateBar takeRateBar;
    /**
     * Ring progress bar of recorded sections; this fragment is its TakeCallback and asks it for
     * section lengths and the cursor position.
     */
    public TakeVideoRingBarView takeRingBarView;
    private FilterRecyclerView filterRv;
    /**
     * Wraps filterRv and filterEntrance; reports selections back through onFilterSelected and is
     * moved by locatePosition2 when the filter changes elsewhere.
     */
    private FilterRVController filterRvController;
    private CameraSegmentShootLayout segmentShootLayout;
    /**
     * Presenter taken from CameraActivity.getPresenter() in onAttach. initViews2 and the lifecycle
     * methods use it without a null check, so the fragment must be attached to a CameraActivity
     * before its view is created.
     */
    private CameraPresenterContract.CameraControlView cameraView;

    /* Controlling menus */
    private TextView importText, bottomLeftText;
    private View importLayout, switchBtn, nextBtn;
    private ImageView takeBtn, arBtn;
    private RelativeLayout topLayout;
    /**
     * Visibility of these three views follows the keys they are given in initViews2, read from
     * takeState whenever setTakeState is called.
     */
    private CameraStateVisibilityView setButton, maskBtn, deleteBtn;
    private ImageView arcoreCancelView;
    /**
     * Outer ARCore cancel area; it is the clickable part, while arcoreCancelView only has its
     * visibility switched by setProgressVisible.
     */
    private View arcoreOuterCancelView;
    /**
     * Segment mode is read back from this label wherever the fragment needs it, so the label acts
     * as the current mode for recording, import and restore.
     */
    private SegmentLabelView segmentLabel;
    private View effectLayout;

    /* inside Menus */
    private View markIcon, beautyIcon, timeIcon;
    private View takePhoneAnimView;
    private ImageView moreDotView, setDotView;
    private TextView timeLapseView;

    //builder
    private Don clearEffectDialog, discardDialog, restoreDialog;

    private EffectFragment effectFragment;
    /**
     * Shared with the settings button, mask button and delete button through setTakeState. It
     * holds the segment-empty flag, the flag set while recording runs, and the take value that the
     * timer toggle sets to STATE_TAKING.
     */
    private CameraTakeState takeState = new CameraTakeState();

    /* Others */
    private boolean wideScreen;
    /**
     * Created on demand in ensurePermission and set back to null once a grant callback has run;
     * onRequestPermissionsResult only forwards results while it is non-null.
     */
    private PermissionRequester permissionHelper;
    private Handler handler = new Handler();
    private View topMaskView, bottomMaskView;
    /**
     * Shared-element pairs passed to the AR category and segment pages: slot 0 is rewritten by
     * getMaskModeRes to the mask or delete button, slot 1 is the take button and slot 2 is the AR
     * button.
     */
    private Pair<View, String>[] sharePairs = new Pair[3];
    /**
     * Set by onTakeOver once the take is complete; while set, the take button shows a "record
     * full" toast instead of recording. Removing a section, a shorter preview result or a short
     * import clears it again.
     */
    private boolean markTakeOver = false;
    // defer locating the filter bar until the page is resumed
    private boolean pendingFilterLocate = false;
    /**
     * Filter position kept for applyPendingFilter; only meaningful while pendingFilterLocate is
     * true.
     */
    private int pendingFilterPos = -1;
    /**
     * Id of the last applied AR item; it is passed to ArCategoryFragment only while the presenter
     * still reports an AR effect, so a cleared effect opens the page with no preselection.
     */
    private String selectedArId;
    // a panel opened with a transition; clicks wait until its return transition has ended
    private boolean inTransition;

    /**
     * 是否为拍照模式
     */
    boolean photoMode = false;
    /**
     * 拍摄时需要隐藏、结束后需要恢复的控件
     */
    private ArrayList<View> visibleViews = new ArrayList<>(10);

    /**
     * 脏数据恢复flag
     */
    private boolean restoreRequested = false;
    /**
     * Set after the first successful storage check so later taps skip StorageUtil.
     */
    private boolean storageChecked;
    /**
     * 当第一次录制的时候设置为true
     */
    private boolean filmingStarted = false;

    /**
     * A 100 ms rapid-click guard and a resumed check keep double taps and taps during a transition
     * out. When the button is already activated (onDeleteStateChange sets that only for state 2),
     * this tap confirms a delete, so the filter and AR selections of the last section are popped
     * and reported before the ring bar handles the click.
     */
    private View.OnClickListener deleteClickListener = view -> {
        if (!isRapidClick(100L) && isResumed()) {
            hideMenus();
            if (deleteBtn.isActivated()) {
                // Index 0 holds the filter name and index 1 the AR name, as the two report keys
                // below show.
                String[] effects = EditStatistics.getInstance().popSelections();
                HashMap<String, String> params = new HashMap<>();
                params.put("滤镜删除", effects[0]);
                params.put("AR删除", effects[1]);
                EventReporter2.onEventWithAttributes("FilmPause_DeleteBtnClick", params);
                EditStatistics.getInstance().markDeleteSelected();
            }
            takeRingBarView.onDeleteClick();
        }
    };

    /**
     * Handles the settings button and the four menu entries. Clicks are dropped while the page is
     * faded (isBusy) or within 200 ms of the previous one. Each toggle starts from selected = true
     * and flips to false when the icon is already selected, so every click inverts the setting and
     * writes it to CameraPrefs at once.
     */
    private View.OnClickListener settingsClickListener = view -> {
        boolean selected = true;
        if (!isBusy() && !isRapidClick(200L)) {
            int id = view.getId();
            if (id == R.id.videotool_camera_set_iv) {
                actionMenu.toggle();
                // The red dot on the settings button is shown only until the first time the menu
                // is opened, and that choice is stored in FeedbackPrefs.
                if (setDotView.getVisibility() == View.VISIBLE) {
                    setDotView.setVisibility(View.GONE);
                    FeedbackPrefs.setShowDotOnSetting(false);
                }
            } else if (id == R.id.videotool_camera_set_beauty_btn) {
                if (beautyIcon.isSelected()) {
                    selected = false;
                }
                beautyIcon.setSelected(selected);
                CameraPrefs.setBeautyEnabled(selected);
                // The presenter is updated at once, so the preview reflects beauty before any
                // recording starts.
                cameraView.setBeautyEnabled(selected);
                if (selected) {
                    showSettingToast(R.string.videotool_camera_beauty_on_tips,
                            R.drawable.videotool_camera_beauty_on_pop_ic);
                } else {
                    showSettingToast(R.string.videotool_camera_beauty_off_tips,
                            R.drawable.videotool_camera_beauty_off_pop_ic);
                }
                EventReporter2.onEventWithValue("PreFilm_SettingBtnClick", "按钮点击", "美颜");
            } else if (id == R.id.videotool_camera_set_time_btn) {
                if (timeIcon.isSelected()) {
                    selected = false;
                }
                timeIcon.setSelected(selected);
                // The timer is stored as a take value rather than a separate flag: the take button
                // later checks takeState.isTaking() to start a countdown instead of recording or
                // taking a photo.
                takeState.setTakeStateValue(selected ? CameraTakeState.STATE_TAKING : CameraTakeState.STATE_IDLE);
                CameraPrefs.setTimerEnabled(selected);
                if (selected) {
                    showSettingToast(R.string.videotool_camera_timer_on_tips,
                            R.drawable.videotool_camera_timer_on_pop_ic);
                } else {
                    showSettingToast(R.string.videotool_camera_timer_off_tips,
                            R.drawable.videotool_camera_timer_off_pop_ic);
                }
                EventReporter2.onEventWithValue("PreFilm_SettingBtnClick", "按钮点击", "倒计时");
            } else if (id == R.id.videotool_camera_set_mark_btn) {
                if (markIcon.isSelected()) {
                    selected = false;
                }
                markIcon.setSelected(selected);
                CameraPrefs.setMarkEnabled(selected);
                if (selected) {
                    showSettingToast(R.string.videotool_camera_mark_on_tips,
                            R.drawable.videotool_camera_mark_on_pop_ic);
                } else {
                    showSettingToast(R.string.videotool_camera_mark_off_tips,
                            R.drawable.videotool_camera_mark_off_pop_ic);
                }
                EventReporter2.onEventWithValue("PreFilm_SettingBtnClick", "按钮点击", "水印");
            } else if (id == R.id.videotool_camera_set_more_btn && cameraView != null) {
                // Read before the confirm dialog is shown, so the runnable clears the effect only
                // if one was present when the user tapped.
                final boolean hasArEffect = cameraView.hasArEffect();
                // Opening the settings page with an AR effect applied first asks the user to
                // confirm that the effect will be cleared; without an effect the runnable runs at
                // once.
                runWithArConfirm(() -> {
                    if (hasArEffect) {
                        cameraView.clearArEffect();
                    }
                    if (moreDotView.getVisibility() == View.VISIBLE) {
                        moreDotView.setVisibility(View.GONE);
                        FeedbackPrefs.setShowDotOnMore(false);
                    }
                    hideMenus();
                    ModuleManager.getInstance().getModule(CommunityModuleInterface.class).gotoSettingActivity(getContext());
                    EventReporter2.onEventWithValue("PreFilm_SettingBtnClick", "按钮点击", "更多");
                }, hasArEffect);
            }
        }
    };

    /**
     * Sets an empty arguments bundle; all state comes from the activity's presenter and from
     * preferences.
     */
    public static CameraControlFragment newInstance() {
        Bundle args = new Bundle();
        CameraControlFragment fragment = new CameraControlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation so bindings and state survive. On reuse
        // it is detached from its old parent, because Android rejects adding a view that still has
        // a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.videotool_camera_control_fragment, container, false);
            initViews2(rootView, savedInstanceState);
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Binds every view, wires listeners, restores saved settings, sets up shared-element names and
     * the hidden effect panel, then runs layout fixes. It reads cameraView throughout, so it
     * depends on onAttach having run first.
     */
    private void initViews2(View rootView, Bundle savedInstanceState) {
        PartyLog.debug("cpy", "onCreate() called with: onViewCreated = [" + savedInstanceState + "]");
        filterEntrance = rootView.findViewById(R.id.videotool_camera_filter_layout);
        takeBtn = rootView.findViewById(R.id.videotool_camera_take_btn);
        // 控制拍摄按钮的状态
        takeBtn.setEnabled(false);
        nextBtn = rootView.findViewById(R.id.videotool_camera_next_btn);
        // 控制保存按钮的状态
        nextBtn.setEnabled(false);
        switchBtn = rootView.findViewById(R.id.videotool_camera_switch_btn);
        arBtn = rootView.findViewById(R.id.videotool_camera_ar_btn);
        // Both drawables are used as AnimationDrawable by startArAnim and stopArAnim; the dotted
        // variant marks a new effect and is swapped by setFilterVisible.
        arBtn.setImageResource(NewEffectPromptPrefs.isShowPromptInCamera() ? R.drawable.videotool_camera_ar_dot_animate_btn :
                R.drawable.videotool_camera_ar_animate_btn);
        deleteBtn = rootView.findViewById(R.id.videotool_camera_del_btn);
        deleteBtn.setActivated(false);
        maskBtn = rootView.findViewById(R.id.videotool_camera_mask_btn);
        importText = rootView.findViewById(R.id.videotool_camera_import_tv);
        importLayout = rootView.findViewById(R.id.videotool_camera_import_layout);
        bottomLeftText = rootView.findViewById(R.id.videotool_camera_bottom_left_tv);
        setButton = rootView.findViewById(R.id.videotool_camera_set_iv);

        takeRingBarView = rootView.findViewById(R.id.videotool_take_ring_bar_view);
        takeRingBarView.setTakeCallback(this);

        filterRv = rootView.findViewById(R.id.videotool_camera_filter_rv);
        effectLayout = rootView.findViewById(R.id.videotool_camera_effect_layout);
        takeRateBar = rootView.findViewById(R.id.videotool_camera_take_rate);
        takeRateBar.setITakeRateChange(this);


        segmentShootLayout = rootView.findViewById(R.id.videotool_camera_shootting_layout);
        takePhoneAnimView = rootView.findViewById(R.id.videotool_camera_takephone_anim_view);

        // Filter entities come from the presenter; with no presenter the controller is built with
        // null and can be filled later through setFilterList.
        ArrayList<FilterEntity> mEntities = cameraView != null ? cameraView.getFilterEntities() : null;

        filterRvController = new FilterRVController(filterRv, filterEntrance, handler, mEntities);
        filterRvController.setOnFilterSelectedListener(this);

        actionMenu = rootView.findViewById(R.id.videotool_camera_set_menu);
        actionMenu.addMenuItem(filterEntrance);
        actionMenu.addMenuItem(switchBtn);
        actionMenu.addMenuItem(importText);

        rootView.findViewById(R.id.videotool_camera_set_beauty_btn).setOnClickListener(settingsClickListener);
        rootView.findViewById(R.id.videotool_camera_set_time_btn).setOnClickListener(settingsClickListener);
        rootView.findViewById(R.id.videotool_camera_set_mark_btn).setOnClickListener(settingsClickListener);
        rootView.findViewById(R.id.videotool_camera_set_more_btn).setOnClickListener(settingsClickListener);

        moreDotView = rootView.findViewById(R.id.videotool_camera_set_more_dot_iv);
        if (FeedbackPrefs.isShowDotOnMore()) {
            moreDotView.setVisibility(View.VISIBLE);
        } else {
            moreDotView.setVisibility(View.GONE);
        }
        setDotView = rootView.findViewById(R.id.videotool_camera_set_dot_iv);
        if (FeedbackPrefs.isShowDotOnSetting()) {
            setDotView.setVisibility(View.VISIBLE);
        } else {
            setDotView.setVisibility(View.GONE);
        }

        markIcon = rootView.findViewById(R.id.videotool_camera_set_mark_iv);
        beautyIcon = rootView.findViewById(R.id.videotool_camera_set_beauty_iv);
        timeIcon = rootView.findViewById(R.id.videotool_camera_set_time_iv);

        setButton.setTakeState(takeState);
        // The settings and mask buttons use the same pair of keys; the delete button uses
        // STATE_BIT_16 as its second key in place of SEGMENT_EMPTY_VALUE.
        setButton.setStateKeys(CameraTakeState.SEGMENT_NOT_EMPTY_FLAG, CameraTakeState.SEGMENT_EMPTY_VALUE);
        maskBtn.setStateKeys(CameraTakeState.SEGMENT_NOT_EMPTY_FLAG, CameraTakeState.SEGMENT_EMPTY_VALUE);
        deleteBtn.setStateKeys(CameraTakeState.SEGMENT_NOT_EMPTY_FLAG, CameraTakeState.STATE_BIT_16);
        timeLapseView = rootView.findViewById(R.id.videotool_camera_time_lapse_tv);
        segmentLabel = rootView.findViewById(R.id.videotool_segment_label_view);
        //arcore cancel
        arcoreCancelView = rootView.findViewById(R.id.camera_arcore_cancel);
        arcoreOuterCancelView = rootView.findViewById(R.id.camera_arcore_outer_cancel);
        // Cancel for the ARCore flow is delegated to the presenter; this area's visibility is
        // driven by setCountdownVisible.
        arcoreOuterCancelView.setOnClickListener(v -> {
            if (cameraView != null) {
                cameraView.onArCoreCancelClick();
            }
        });

        filterEntrance.setOnClickListener(this);
        filterEntrance.setFilterMenuState(this);
        nextBtn.setOnClickListener(this);
        switchBtn.setOnClickListener(this);
        takeBtn.setOnClickListener(this);
        arBtn.setOnClickListener(this);
        maskBtn.setOnClickListener(this);
        importText.setOnClickListener(this);

        // The label click is routed through onClick so it passes the same transition and busy
        // guards as the other buttons.
        segmentLabel.setLabelClickListener(() -> onClick(segmentLabel));
        deleteBtn.setOnClickListener(deleteClickListener);
        setButton.setOnClickListener(settingsClickListener);

        topMaskView = rootView.findViewById(R.id.videotool_camera_top_mask_view);
        bottomMaskView = rootView.findViewById(R.id.videotool_camera_bottom_mask_view);
        topLayout = rootView.findViewById(R.id.videotool_camera_toplayout);

        // Views hidden while recording by hideControls and shown again by showControls; nextBtn,
        // setDotView and importText are handled separately there because their visibility depends
        // on other state.
        visibleViews.add(topMaskView);
        visibleViews.add(bottomMaskView);
        visibleViews.add(switchBtn);
        visibleViews.add(setButton);
        visibleViews.add(maskBtn);
        visibleViews.add(arBtn);
        visibleViews.add(filterEntrance);
        visibleViews.add(deleteBtn);
        visibleViews.add(bottomLeftText);
        visibleViews.add(takeRateBar);
        visibleViews.add(effectLayout);
        visibleViews.add(rootView.findViewById(R.id.videotool_camera_bottom_right_tv));

        // 摄像头设置
        if (CameraPrefs.isMarkEnabled()) {
            markIcon.setSelected(true);
        } else {
            markIcon.setSelected(false);
        }
        if (CameraPrefs.isBeautyEnabled()) {
            beautyIcon.setSelected(true);
        } else {
            beautyIcon.setSelected(false);
        }
        // The stored timer setting is turned back into the take value the take button checks,
        // matching what the settings toggle sets.
        boolean flag = CameraPrefs.isTimerEnabled();
        if (flag) {
            takeState.setTakeStateValue(CameraTakeState.STATE_TAKING);
        }
        timeIcon.setSelected(flag);

        // The stored segment mode is pushed to the label, the presenter and the ring bar together
        // so all three agree on total time and segment count.
        SegmentMode segmentMode = CameraPrefs.getSegmentMode();
        segmentLabel.setSegmentMode(segmentMode);
        cameraView.setSegmentMode(segmentMode);
        takeRingBarView.setTotalTime(segmentMode.getMsTotalTime());
        takeRingBarView.setSegmentNum(segmentMode.segment);
        // 过渡动画

        sharePairs[0] = new Pair<>(maskBtn, String.valueOf(R.drawable.videotool_camera_mask_full));
        sharePairs[1] = new Pair<>(takeBtn, getString(R.string.videotool_camera_record_btn_share_name));
        sharePairs[2] = new Pair<>(arBtn, getString(R.string.videotool_segment_fake_right_share_name));

        ViewCompat.setTransitionName(takeBtn, getString(R.string.videotool_camera_record_btn_share_name));
        ViewCompat.setTransitionName(arBtn, getString(R.string.videotool_segment_fake_right_share_name));
        // The mask button's transition name is its current drawable id as a string; setMaskMode
        // and getMaskModeRes keep the name and the pair in step when the image changes.
        ViewCompat.setTransitionName(maskBtn, String.valueOf(R.drawable.videotool_camera_mask_full));
        ViewCompat.setTransitionName(deleteBtn, String.valueOf(R.drawable.videotool_camera_delete_bg));


        // The effect panel is placed into its container hidden; onActivityResult shows it once an
        // AR category above zero is chosen. commitAllowingStateLoss avoids an exception if the
        // activity state was already saved.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (effectFragment == null) {
            effectFragment = new EffectFragment();
        }
        effectFragment.setListener(this);
        fragmentTransaction.replace(R.id.videotool_camera_effect_layout, effectFragment);
        fragmentTransaction.hide(effectFragment);
        fragmentTransaction.commitAllowingStateLoss();

        // Restores the saved wide-screen choice and records it in wideScreen, which onModeChanged
        // and the statistics read later.
        if (RestoreUtils.isWideScreen()) {
            setMaskMode(true);
            wideScreen = cameraView.isWideScreen();
        }

        // ensure importLayout positioned in the middle of filter and left button
        ViewTreeObserver obs = setButton.getViewTreeObserver();
        // Centers the import layout between the settings button and the filter entrance once sizes
        // are known. Example: filter x 600, settings x 100, settings width 100 and import width 80
        // give (600 − 100 − 100) / 2 − 40 = 160 as the right margin. The listener removes itself
        // so this runs only on the first layout.
        obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] positionFilter = new int[2];
                int[] positionSet = new int[2];
                filterEntrance.getLocationOnScreen(positionFilter);
                setButton.getLocationInWindow(positionSet);
                int marginRight = (positionFilter[0] - positionSet[0] - setButton.getWidth()) / 2 - importLayout.getWidth() / 2;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) importLayout.getLayoutParams();
                lp.rightMargin = marginRight;
                importLayout.setLayoutParams(lp);
                setButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // fit 劉海屏
        if (ImmersiveUtils.hasNotch()) {
            PartyLog.debug("CameraControlFragment", "hasNotchInScreen->");
            int immersiveTopOffset = ImmersiveUtils.getNotchHeight();
            if (immersiveTopOffset > 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionMenu.getLayoutParams();
                layoutParams.topMargin = immersiveTopOffset;
                actionMenu.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                layoutParams1.topMargin = immersiveTopOffset;
                topLayout.setLayoutParams(layoutParams1);
            }
        }

    }

    /**
     * Opens the AR category page with a transition from the effect panel. Flash is turned off in
     * ARCore mode. inTransition is set on Lollipop and above so clicks are ignored until
     * onTransitionStateChanged clears it.
     */
    @Override
    public void setFilterPosition(int stypeId) {
        hideMenus();
        // Called for its side effect as well: it rewrites sharePairs[0] to whichever of the delete
        // and mask buttons is visible.
        int resId = getMaskModeRes();
        boolean arModeSwitched = cameraView.isArCoreMode();
        cameraView.setFlashOn(!arModeSwitched);
        inTransition = TransitionCompat.isLollipopOrAbove();

        ArCategoryFragment.startWithTransition(this, cameraView.getArCategoryId(), stypeId, resId, true,
                cameraView.hasArEffect() ? selectedArId : null, this, sharePairs);
    }

    @Override
    public boolean hasPresenter(Class<? extends BaseFragment> clz) {
        // Delegates to the host activity, which knows its fragments; onResume uses it to skip
        // resuming capture while a tip fragment is present.
        return ((CameraActivity) getActivity()).hasFragmentOfType(clz);
    }

    /**
     * See{@link FilterEntranceLayout.FilterMenuListener}
     */
    @Override
    public void onMenuClosed(boolean effectMode) {
        filterRvController.hide(effectMode);
        switchBtn.setVisibility(View.VISIBLE);
        if (!takeState.isSegmentEmpty()) {
            nextBtn.setVisibility(View.VISIBLE);
        } else {
            setButton.setVisibility(View.VISIBLE);
            setDotView.setVisibility(FeedbackPrefs.isShowDotOnSetting() ? View.VISIBLE : View.GONE);
        }
        importText.setVisibility(View.VISIBLE);
    }

    /**
     * See{@link FilterEntranceLayout.FilterMenuListener}
     */
    @Override
    public void onMenuOpened(boolean effectMode) {
        filterRvController.show(effectMode);
        switchBtn.setVisibility(View.INVISIBLE);
        if (!takeState.isSegmentEmpty()) {
            nextBtn.setVisibility(View.INVISIBLE);
        } else {
            setButton.setVisibility(View.INVISIBLE);
            setDotView.setVisibility(View.GONE);
        }
        importText.setVisibility(View.GONE);
    }

    /**
     * Central click handler. It ignores everything while a shared-element transition is running or
     * the page is faded out, then dispatches by view id; the segment label arrives here through
     * its own listener.
     */
    @Override
    public void onClick(View v) {
        if (inTransition) {
            // 过渡动画中不响应点击事件
            return;
        }
        if (isBusy()) {
            // 页面淡出时不响应点击事件
            return;
        }
        int id = v.getId();
        if (id == R.id.videotool_camera_take_btn) {
            if (isResumed()) {
                // Rate mode 0 is photo mode (onModeChanged sets photoMode for mode 0). Photos
                // request storage permission on every tap and then either start the countdown or
                // shoot at once.
                if (takeRateBar.getCurrTakeRateMode() == 0) {
                    effectFragment.hideLoading();
                    ensurePermission(() -> {
                        if (takeState.isTaking()) {
                            cameraView.startCountdown(timeLapseView);
                        } else {
                            cameraView.takePhoto();
                            logPhotoModeSelected();
                        }
                        // Dropping the helper after the grant makes the next ensurePermission
                        // build a fresh one, and stops further permission results from reaching
                        // this callback.
                        permissionHelper = null;
                    });
                } else {
                    // In video modes the same button toggles: it stops a running recording,
                    // otherwise it starts one unless the take is already complete.
                    if (cameraView.isRecordingActive()) {//is recording -> stop
                        stopRecording();

                    } else {//stop -> recording
                        if (markTakeOver) {
                            showToastRes(R.string.videotool_camera_record_full);
                        } else {
                            // Only checks storage and does not request it; without permission the
                            // tap does nothing.
                            if (hasStoragePermission()) {
                                hideMenus();
                                effectFragment.hideLoading();
                                // With the timer on, the countdown view is handed to the presenter
                                // instead of recording starting directly.
                                if (takeState.isTaking()) {
                                    cameraView.startCountdown(timeLapseView);
                                } else {
                                    startRecord();
                                }
                            }
                        }
                    }
                }

            }
            return;
        } else if (id == R.id.videotool_camera_next_btn) {
            if (isResumed()) {
                onNextClick();
            }
            return;
        } else if (id == R.id.videotool_camera_switch_btn) {
            // Camera switching is refused in ARCore mode with a toast, and no statistics event is
            // sent then.
            if (cameraView.isArCoreMode()) {
                Context context = BaseApplication.getInstance2();
                ToastUtil2.showToastWithContext(context, getResources().getString(
                        R.string.videotool_camera_arcore_tip_switch_camera));
                return;
            } else {
                cameraView.switchCamera();
            }
            EventReporter2.onEvent("PreFilm_CameraBtnClick");
            return;
        } else if (id == R.id.videotool_camera_filter_layout) {
            filterEntrance.toggleFilterMenu();
            // A menu opened by hand is marked as not auto-dismissing.
            filterRv.setAutoDismiss(false);
            return;
        } else if (id == R.id.videotool_camera_ar_btn) {
            hideMenus();
            // Any pending delete mark is cancelled before leaving for the AR page, so the ring bar
            // does not come back in delete state.
            resetDeleteState();
            int category = cameraView.getArCategoryId();
            int currentResId = getMaskModeRes();
            boolean arModeSwitched = cameraView.isArCoreMode();
            cameraView.setFlashOn(!arModeSwitched);
            // Same transition guard as setFilterPosition: clicks stay blocked until the return
            // transition ends.
            inTransition = TransitionCompat.isLollipopOrAbove();

            ArCategoryFragment.startWithTransition(this, category, currentResId, false,
                    cameraView.hasArEffect() ? selectedArId : null, this, sharePairs);
            return;

        } else if (id == R.id.videotool_camera_import_tv) {
            importVideo();
            return;

        } else if (id == R.id.videotool_camera_mask_btn) {
            // Flips between 16:9 and full frame, then stores the choice in wideScreen and in
            // RestoreUtils so it survives a restart and is reported correctly.
            setMaskMode(maskBtn.isSelected() ? false : true);
            wideScreen = cameraView.isWideScreen();
            // 保存画幅设置
            RestoreUtils.setWideScreen(cameraView.isWideScreen());
            //统计数据上报
            EventReporter2.onEventWithValue("PicModeClick", "画幅模式", wideScreen ? "宽屏" : "竖屏");
            return;
        } else if (id == R.id.videotool_segment_label_view) {
            PartyLog.debug("CameraControlFragment", "label click!->isRecording:"
                    + cameraView.isRecordingActive() + " markTakeOverCalled:" + markTakeOver
                    + " isResumed:" + isResumed() + " firstOri=" + cameraView.getPreviewOrientation());

            // Label taps are ignored while recording or when the page is not resumed.
            if (cameraView.isRecordingActive()) {
                return;
            }
            if (!isResumed()) {
                return;
            }
            // A disabled label opens the preview page for the recorded sections; an enabled one
            // opens the segment-mode picker. resetAll sets the label enabled again.
            if (!this.segmentLabel.isEnabled()) {
                resetDeleteState();
                // 调到预览界面
                ArrayList<RecordEntity> mSectionRecordEntityList = cameraView.getRecordEntities();
                VideoPreviewActivity.launch(getActivity(),
                        mSectionRecordEntityList, cameraView.getAspectPreview());
                EventReporter2.onEvent("PreviewClick");
                return;
            } else {
                // 调到分段模式
                hideMenus();
                SegmentMode segmentMode = this.segmentLabel.getSegmentMode();
                int resId = getMaskModeRes();
                int currSelected = takeRateBar.getCurrTakeRateMode();
                boolean arModeSwitched = cameraView.isArCoreMode();
                cameraView.setFlashOn(!arModeSwitched);
                inTransition = TransitionCompat.isLollipopOrAbove();

                // The current rate mode and mask image travel with the transition so the segment
                // page can match the controls it animates from.
                SegmentFragment.showWithTransition(this, segmentMode, currSelected, resId, this, sharePairs);
            }

        } else {
            return;
        }
    }

    /**
     * 设置镜头模式 竖屏、宽屏
     */

    public void setMaskMode(boolean mode) {
        maskBtn.setSelected(mode);
        int resId;
        if (maskBtn.isSelected()) {
            resId = R.drawable.videotool_camera_mask_16x9;
            bottomLeftText.setText(R.string.videotool_camera_mask_mode_16x9);
            cameraView.setWideScreen(true);
        } else {
            resId = R.drawable.videotool_camera_mask_full;
            bottomLeftText.setText(R.string.videotool_camera_mask_mode_full);
            cameraView.setWideScreen(false);
        }
        cameraView.updatePreviewAspect();
        maskBtn.setImageResource(resId);
        ViewCompat.setTransitionName(maskBtn, String.valueOf(resId));
    }

    @Override
    public void onPause() {
        super.onPause();
        PartyLog.debug("CameraControlFragment", "onPause() called");
        stopArAnim();
        cameraView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.onResume();
        PartyLog.debug("CameraControlFragment", "onResume() called");
        if (TransitionCompat.isPreLollipop()) {
            if (!hasPresenter(FunctionVideoTipFragment.class)) {
                cameraView.resumeCapture();
            }
            applyPendingFilter();
        }
        SegmentMode segmentMode;
        segmentMode = this.segmentLabel.getSegmentMode();
        // Import stays enabled only while the recorded time is below the mode's total; for example
        // 60000 ms recorded out of 60000 ms disables it.
        importText.setEnabled(cameraView.getRecordDuration() < segmentMode.getMsTotalTime());
        startArAnim();
        VideoCacheCleaner.checkTerminate();
    }

    @Override
    public void onTransitionStateChanged(Transition transition, boolean b) {
        inTransition = false;
        PartyLog.debug("CameraControlFragment", "onTransitionFinish() called with: cancel = [" + b + "]");
        if (TransitionCompat.isLollipopOrAbove()) {
            cameraView.resumeCapture();
            applyPendingFilter();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tracked page name follows filmingStarted, matching the switch made by markFilming.
        EventReporter2.onPageStart(filmingStarted ? "Filming" : "PreFilm");
    }

    @Override
    public void onStop() {
        super.onStop();
        cameraView.saveFacing();
        EventReporter2.onPageEnd(filmingStarted ? "Filming" : "PreFilm");
        // assure fading of page remains if interrupted in the middle of recording takeover
        if (isBusy()) {
            rootView.setAlpha(1.0f);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtils.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            // 滤镜位置可能已在其他页面改变
            int newFilterPos = CameraPrefs.getCameraFilterIndex();
            if (newFilterPos != filterRvController.getCurrentPosition()) {
                FilterAdapter adapter = (FilterAdapter) (filterRv.getAdapter());
                if (adapter != null && newFilterPos < adapter.getItemCount() && newFilterPos >= 0) {
                    //only update ui
                    filterRvController.locatePosition2(newFilterPos);
                    // and update information kept in presenter
                    cameraView.setFilterWithIndex(adapter.getFilter(newFilterPos), newFilterPos);
                }
            }
        }
        if (data == null || resultCode != -1) {
            return;
        }

        switch (requestCode) {
            // New segment mode from the picker: applied to the label, presenter and ring bar, then
            // stored and reported.
            case 2:
                SegmentMode segmentMode = (SegmentMode) data.getSerializableExtra("key_for_selected_segment_mode");
                segmentLabel.setSegmentMode(segmentMode);
                cameraView.setSegmentMode(segmentMode);
                takeRingBarView.setTotalTime(segmentMode.getMsTotalTime());
                takeRingBarView.setSegmentNum(segmentMode.segment);
                CameraPrefs.setSegmentMode(segmentMode);
                EventReporter2.onEventWithValue("PreFilm_SegmentationBtnClick", "分段模式",
                        segmentMode.getStatisticsDescribe());
                break;
            // AR category result. An unchanged id returns early. Ids above zero show the effect
            // panel, others hide it and leave any ARCore category; the panel then loads the new
            // category.
            case 1:
                int cid = cameraView.getArCategoryId();
                String categoryId = data.getStringExtra("key_for_selected_ar_category_id");
                // Ids that do not parse are treated as 0, which takes the hide path below.
                int newCid = NumberFormatUtil.parseIntOrZero(categoryId);
                if (cid == newCid) {
                    PartyLog.debug("CameraControlFragment", "request ARCategory onActivityResult: category id is same");
                    return;
                }
                PartyLog.debug("CameraControlFragment", "request ARCategory onActivityResult: category id change");
                cameraView.setArCategoryId(newCid);
                // 隐藏特效栏
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                boolean arModeSwitched = cameraView.isArCoreMode();
                if (newCid > 0) {
                    fragmentTransaction.show(effectFragment);
                } else {
                    fragmentTransaction.hide(effectFragment);
                    if (arModeSwitched) {
                        cameraView.exitArCoreCategory();
                    }
                }
                effectFragment.loadCategory(categoryId);
                int type = data.getIntExtra("key_for_ar_category_type", 0);
                boolean isArcore = ArCategory.isARCore(type);
                // Only a change of ARCore type switches modes: the rate scroller is hidden in
                // ARCore, rate mode is forced to 1, and the activity swaps the camera fragment.
                if (isArcore != arModeSwitched) {
                    cameraView.setArCoreMode(isArcore);
                    takeRateBar.setScrollerHidden(isArcore);
                    cameraView.setTakeRateMode(1);
                    if (isArcore) {
                        ((CameraActivity)getActivity()).showArCoreCameraFragment();
                    } else {
                        ((CameraActivity)getActivity()).showNormalCameraFragment();
                    }
                }
                // Committed after the mode switch so the show or hide of the effect panel applies
                // whichever camera fragment is now active.
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case 3:
                // The preview page returns the sections that remain; resetAfterPreviewVideo
                // rebuilds the take from them.
                ArrayList<VideoEntity> mSectionVideoEntityList = data.getParcelableArrayListExtra(
                        "extra_videos_preview_result");
                if (mSectionVideoEntityList != null) {
                    resetAfterPreviewVideo(mSectionVideoEntityList);
                }
                break;
            case 4:
                // A cropped import clip is appended as a new section.
                final RecordEntity recordEntity = data.getParcelableExtra("key_for_video_crop_result");
                appendRecord(recordEntity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onArSelected(ArBean arModel, int category, boolean fromDownload, boolean fromFaceDetect) {
        if (cameraView != null) {
            // no prompt for face-detection selections or when the same effect is selected
            FilterEntity entity = new FilterEntity(arModel);
            // The variable keeps its name but holds the entity's effectId, which is compared with
            // the presenter's current effect id.
            int categoryId = entity.effectId;
            boolean hasPrompt = cameraView.hasArEffect() &&
                    (cameraView.getCurrentEffectId() != categoryId && !fromFaceDetect);
            runWithArConfirm(() -> {
                if (arModel != null) {
                    selectedArId = arModel.getAr_id();
                }
                if (effectFragment != null) {
                    effectFragment.selectItem(arModel, category, true);
                }
                cameraView.applyFilter(entity, fromFaceDetect);
                // Picks that arrive from a finished download are not reported as user clicks.
                if (!fromDownload) {
                    EventReporter2.onEventWithValue("PreFilm_ARFilterClick", "AR素材", entity.getArStatisticsId());

                }
            }, hasPrompt);
        }
    }

    /**
     * Handle events from EffectFragment{@link EffectFragment.EffectListener}
     */
    @Override
    public void onShow() {
        // The multi-face tip is shown only while the page is resumed.
        if (resumed) {
            Context context = BaseApplication.getInstance2();
            ToastUtil2.showToastWithContext(context, context.getString(
                    R.string.videotool_camera_use_multiface_tips));
        }
    }

    @Override
    public void setFilterVisible(boolean isNew) {
        if (arBtn != null) {
            arBtn.setImageResource(isNew ? R.drawable.videotool_camera_ar_dot_animate_btn :
                    R.drawable.videotool_camera_ar_animate_btn);
        }
    }

    @Override
    public void onArLocated(final ArBean arModel, final int category) {
        runOnUiThread(() -> {
            if (cameraView == null) {
                return;
            }
            final boolean isInTimeLaspsing = takeState.isFlagSet();
            final boolean isRecording = cameraView.isRecordingActive();
            PartyLog.debug("CameraControlFragment", "autoApplyARByDownload() called with: " +
                    "position = [" + category + "], " + "isInTimeLaspsing = " + isInTimeLaspsing +
                    ", isRecording = " + isRecording + ", isResumed = " + resumed);
            if (isRecording || isInTimeLaspsing) {
                return;
            }
            FilterEntity entity = new FilterEntity(arModel);
            if (arModel != null) {
                selectedArId = arModel.getAr_id();
            }
            if (effectFragment != null) {
                effectFragment.selectItem(arModel, category, false);
            }
            cameraView.applyFilter(entity, false);
        });
    }

    @Override
    public void dismissPanel() {
        hideMenus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        reportPermissionResults(permissions, grantResults);
    }

    @Override
    public void onTimeUp() {
        PartyLog.debug("cpy", "onTimeUp() called");
        takeBtn.setEnabled(true);
    }

    @Override
    public void onReset() {
        PartyLog.debug("cpy", "onReset() called");
        takeBtn.setEnabled(false);
    }

    @Override
    public void showToastMessage(String message) {
        ToastUtils.show(message);
    }


    /**
     * 结束拍摄
     */
    @Override
    public void setLoadingVisible(boolean cancel) {
        PartyLog.debug("CameraControlFragment", "onEndRecord: cancel " + cancel);
        SegmentMode mode;
        mode = this.segmentLabel.getSegmentMode();

        if (cancel && mode.isFreedomMode()) {

            cancel = false;
        }
        importText.setEnabled(cameraView.getRecordDuration() < mode.getMsTotalTime());
        cameraView.stopRecording(cancel);
    }

    @Override
    public void setDialogVisible(boolean success) {
        if (success) {
            showToastResId(R.string.videotool_picture_save_success, true);
        } else {
            showToastResId(R.string.videotool_picture_save_failed, true);
        }
    }

    @Override
    public void updateRecordTimes(final long totalTime, final long lastSectionTime, final long currentTime) {
        runOnUiThread(() -> {
            // 更新进度条
            takeRingBarView.updateProgress(lastSectionTime);
            final SegmentMode segmentMode;
            segmentMode = segmentLabel.getSegmentMode();

            if (segmentMode.isFreedomMode()) {
                // update description of segment label
                int statisticsMsMaxValue = segmentMode.totalTime * 1000;
                int labelTime = (currentTime <= statisticsMsMaxValue) ? (int) currentTime : statisticsMsMaxValue;
                segmentLabel.setDescription(NumberFormatUtil.formatSeconds(labelTime),
                        String.valueOf(segmentMode.totalTime));
            } else if (segmentShootLayout.isSegmentShooting()) {
                // format shooting time lapse
                int time = (int) ((segmentMode.getSegmentTime() - totalTime));
                time = time <= 0 ? 0 : time;
                segmentShootLayout.setSegmentShootingTimeLapse(time);
            }

            // With debug logging on, the presenter also gets the raw time to refresh its debug
            // overlay.
            if (AppConfigure.isDebugLogEnabled()) {
                // 实时更新DEBUG信息
                cameraView.onRecordProgress(currentTime);
            }

        });
    }

    /**
     * 拍摄完成
     */
    @Override
    public void setFilterState(boolean markDeleteOnRecordFinish, boolean gotoNextPage) {
        final boolean isPainting = cameraView.isPainting();
        PartyLog.debug("CameraControlFragment", "setFilterState() called with: " +
                "gotoNextPage = [" + gotoNextPage + "], markDeleteOnRecordFinish = "
                + markDeleteOnRecordFinish + " isPainting=" + isPainting + " isResume=" + isResumed());
        runOnUiThread(() -> {
            // 需要重置界面
            resetViewOnRecordFinish(markDeleteOnRecordFinish);
            PartyLog.debug("CameraControlFragment", "setFilterState() called with: " +
                    "gotoNextPage = [" + gotoNextPage + "], markDeleteOnRecordFinish = "
                    + markDeleteOnRecordFinish);
            // 判断是否结束删除的视频
            if (markDeleteOnRecordFinish) {
                takeRingBarView.removeLastSection();
            } else {
                saveRestoreState(true);
                if (gotoNextPage) {
                    gotoRecordFinish();
                }
            }
        });
        // When the presenter is painting and the page is resumed, the root is faded to alpha 0,
        // which makes isBusy true and blocks clicks.
        if (isPainting && isResumed()) {
            setFilterStrength(0.f);
        }
    }

    @Override
    public void setBeautyVisible(boolean restoreLastState) {
        runOnUiThread(() -> {
            // 需要重置界面
            resetViewOnRecordFinish(restoreLastState);
            if (restoreLastState) {
                takeRingBarView.removeLastSection();
            }
        });
    }

    /**
     * 隐藏拍摄过程中不需要用到菜单
     */
    public void hideControls() {
        for (View view : visibleViews) {
            if (view instanceof TakeStateListener) {
                ((TakeStateListener) view).setTakeState(takeState);
            }
            view.setVisibility(View.INVISIBLE);
        }
        nextBtn.setVisibility(View.INVISIBLE);
        setDotView.setVisibility(View.GONE);
        importText.setVisibility(View.INVISIBLE);
    }

    /**
     * Brings back what hideControls hid. The black top and bottom bars return only outside
     * wide-screen mode, the next button only once sections exist, and the settings dot only when
     * the settings button is visible and the stored preference allows it.
     */
    public void showControls() {
        for (View view : visibleViews) {
            if (view instanceof TakeStateListener) {
                ((TakeStateListener) view).setTakeState(takeState);
            }
            if (view == topMaskView || view == bottomMaskView) {
                // 没有打开画幅模式，就显示上下黑框
                if (!cameraView.isWideScreen()) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        if (!takeState.isSegmentEmpty()) {
            nextBtn.setVisibility(View.VISIBLE);
        }
        if (setButton.getVisibility() == View.VISIBLE) {
            setDotView.setVisibility(FeedbackPrefs.isShowDotOnSetting() ? View.VISIBLE : View.GONE);
        }

        importText.setVisibility(View.VISIBLE);
    }

    /**
     * use to animating view off and on, using alpha propr
     */
    @Override
    public void setFilterStrength(final float value) {
        runOnUiThread(() -> {
            if (rootView != null) {
                rootView.setAlpha(value);
            }
        });
    }

    @Override
    public void setProgressVisible(boolean visible) {
        runOnUiThread(() -> {
            if (arcoreCancelView != null) {
                arcoreCancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void setCountdownVisible(boolean visible) {
        runOnUiThread(() -> {
            if (arcoreOuterCancelView != null) {
                arcoreOuterCancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onDismiss() {
        takeState.setFlag(false);
        takeBtn.setVisibility(View.VISIBLE);
        int currTakeRateMode = takeRateBar.getCurrTakeRateMode();
        if (currTakeRateMode == 0) {
            segmentLabel.setVisibility(View.INVISIBLE);
            takeRingBarView.setVisibility(View.INVISIBLE);
        } else {
            segmentLabel.setVisibility(View.VISIBLE);
            takeRingBarView.setVisibility(View.VISIBLE);
        }
        if (!takeState.isSegmentEmpty()) {
            nextBtn.setVisibility(View.VISIBLE);
        } else if (nextBtn.getVisibility() != View.GONE) {
            nextBtn.setVisibility(View.GONE);
        }
        resetViewOnRecordFinish(false);
    }

    @Override
    public boolean isShown() {
        return actionMenu.collapse(true) || filterEntrance.hideFilterMenu(true);
    }

    @Override
    public void enableNextBtn() {
        nextBtn.setEnabled(true);
    }

    @Override
    public void disableNextBtn() {
        nextBtn.setEnabled(false);
    }

    /**
     * 一段视频拍完之后回调
     */
    @Override
    public void onTakeOver() {
        boolean deleteMenuVisible = cameraView.isMarkDeleteOnRecordFinish();
        boolean inRecovering = cameraView.isRestoring();
        PartyLog.debug("CameraControlFragment", "takedOver() called " +
                "markDeleteOnRecordFinish = " + deleteMenuVisible);
        // NOTE in restoring mode, continue restoring instead
        if (inRecovering) {
            cameraView.clearRestoring();
        } else if (!markTakeOver && !deleteMenuVisible) {
            markTakeOver = true;
            if (cameraView.isRecordingActive()) {
                cameraView.setGotoNextPage();
                stopRecording();
            } else {
                ((CameraActivity) getActivity()).setTouchBlocked(true);
                postOnUiThread(() -> {
                    ((CameraActivity) getActivity()).setTouchBlocked(false);
                    gotoRecordFinish();
                }, 500L);
            }
        }
    }

    @Override
   public boolean onDeleteLastSection() {
        if (markTakeOver) {
            markTakeOver = false;
        }
        long lastTime = cameraView.removeLastSegment();
        SegmentMode segmentMode;
        segmentMode = this.segmentLabel.getSegmentMode();
        importText.setEnabled(cameraView.getRecordDuration() < segmentMode.getMsTotalTime());
        PartyLog.debug("CameraControlFragment", "deleteLastSection lastTime=" + lastTime);
        return true;
    }

    @Override
    public void onTakeRateUpdate(int mode) {

    }

    /**
     * 删除状态改变的处理
     */
    @Override
    public void onDeleteStateChange(int state) {
        PartyLog.debug("CameraControlFragment", "deleteStateChange() called with: state = [" + state + "]");
        if (state == 0) {
            saveRestoreState(false);
            resetTakeViews();
            EditStatistics.getInstance().reset();
        } else if (state == 1) {
            // save restore state, do not clear
            saveRestoreState(false);
            refreshSegmentLabel();
            if (AppConfigure.isDebugLogEnabled()) {
                cameraView.onRecordProgress(cameraView.getRecordDuration());
            }
        }
        deleteBtn.setActivated(state == 2);
    }

    /**
     * 滤镜栏被选中事件回调
     */
    @Override
    public void onFilterSelected(FilterEntity filterEntity, int newFilterPos) {
        PartyLog.debug("CameraControlFragment", "onFilterSwitched->:entity arId:" +
                filterEntity.getArStatisticsId() + " staticId:" +
                filterEntity.getStatisticsId() + " filterIndex:" + newFilterPos);
        cameraView.setFilterWithIndex(filterEntity, newFilterPos);
        EventReporter2.onEventWithValue("PreFilm_FilterClick", "滤镜", filterEntity.getStatisticsId());
        CameraPrefs.setCameraFilterIndex(newFilterPos);
    }

    @Override
    public void onVideoStopped() {

    }

    /**
     * 定位滤镜栏位置
     */
    @Override
    public void setFilterEnabled(final int filterPos, final boolean fromArCategoryActivity) {
        PartyLog.debug("CameraControlFragment", "locateFilterBarPos() called with: filterPos = [" + filterPos + "], " +
                "fromARCategoryPage = [" + fromArCategoryActivity + "]");
        runOnUiThread(() -> {
            // make sure we locate filter after transition animation finished
            if (!resumed || fromArCategoryActivity && !TransitionCompat.isPreLollipop()) {
                pendingFilterLocate = true;
                pendingFilterPos = filterPos;
            } else if (filterRvController != null) {
                filterRvController.locatePosition2(filterPos);
            }
        });
    }

    @Override
    public void setAnimating(final boolean backgroundClicked) {
        actionMenu.collapse(true);
        if (backgroundClicked) {
            filterRvController.switchToNext();
        } else {
            filterRvController.switchToPrevious();
        }
    }

    @Override
    public void setFilterList(ArrayList<FilterEntity> filterList) {
        if (filterRvController != null) {
            filterRvController.setFilters(filterList);
        }
    }

    @Override
    public void onRecordStart() {
        hideMenus();
        takeState.setFlag(true);
        hideControls();
        takeBtn.setVisibility(View.INVISIBLE);
        nextBtn.setVisibility(View.INVISIBLE);
        segmentLabel.setVisibility(View.INVISIBLE);
        takeRingBarView.setVisibility(View.INVISIBLE);
        cameraView.applyRecordingState(false, false);
        resetDeleteState();
    }

    @Override
    public void onRecordEnd() {
        takeState.setFlag(false);
        takeBtn.setVisibility(View.VISIBLE);
        if (takeRateBar.getCurrTakeRateMode() == 0) {
            resetViewOnRecordFinish(false);
            resetTakeViews();
            cameraView.takePhoto();
            logPhotoModeSelected();
        } else {
            segmentLabel.setVisibility(View.VISIBLE);
            takeRingBarView.setVisibility(View.VISIBLE);
            beginRecording();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CameraActivity) {
            cameraView = ((CameraActivity) context).getPresenter();
        }
    }

    @Override
    public void setSelection(int setDotState, int moreDotVisibility) {
        if (setDotState == 0 && setButton.getVisibility() == View.VISIBLE) {
            setDotView.setVisibility(View.VISIBLE);
        } else {
            setDotView.setVisibility(View.GONE);
        }
        moreDotView.setVisibility(moreDotVisibility);
    }

    @Override
    public void onRetry() {
        startTakePhoneAnim();
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    protected boolean shouldAttachToActivity() {
        return true;
    }

    @Override
    public void setTipVisible(boolean show) {
        if (topMaskView == null || bottomMaskView == null) {
            return;
        }
        if (show) {
            topMaskView.setVisibility(View.VISIBLE);
            bottomMaskView.setVisibility(View.VISIBLE);
        } else {
            topMaskView.setVisibility(View.INVISIBLE);
            bottomMaskView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isBusy() {
        return rootView.getAlpha() < 1.f;
    }

    @Override
    public void onEnter() {
        if (restoreDialog == null) {
            Don.Builder builder = new Don.Builder(getActivity())
                    .setLayoutType(5)
                    .setDimAmount(0.5f)
                    .setThemeRes(R.style.DonStyle)
                    .setMessageRes(R.string.videotool_request_restore_taokevideo_camera)
                    .setDismissOnTouch(false)
                    .setCancelable(false)
                    .setNegativeTextRes(R.string.common_cancel)
                    .setNegativeAction(() -> {
                        RestoreUtils.clearRestoreData(true);
                    })
                    .setPositiveTextRes(R.string.common_goon)
                    .setPositiveAction(this::onExit);
            restoreDialog = builder.build();
        }
        restoreDialog.show();

    }

    @Override
    public void onExit() {
        // The rate bar is bound in initViews2; without it the view is not ready, so the restore is
        // skipped.
        if (takeRateBar == null) {
            PartyLog.error("CameraControlFragment","restoreLastTakeVideo: mCameraTakeRateBar ==null ");
            return;
        }
        restoreRequested = true;
        final SharedPreferences preferences = RestoreUtils.getRestorePrefs();
        final ArrayList<RecordEntity> restoreEntities = RestoreUtils.getRestoreEntities();
        long[] sectionArray = RestoreUtils.parseLongArray(preferences.getString("SAVE_INSTANCE_SECTION_LIST", null));
        long totalTime = preferences.getLong("SAVE_TAKE_TOTAL_TIME", 0L);
        Stack<Long> restorePoints = RestoreUtils.parseLongStack(preferences.getString("SAVE_INSTANCE_RECORD_POINTS", null));
        int savedOrientation = preferences.getInt("SAVE_INSTANCE_RECORD_ORIENTATION", 90);
        // 无法拍摄后面的照片
        takeRateBar.setTakePhotoEnable(false);
        final ArrayList<Long> sectionList = new ArrayList<>();
        if (sectionArray != null && sectionArray.length > 0) {
            // 恢复上次拍摄段落数
            EditStatistics.getInstance().pushEmptySelections(sectionArray.length);
            markFilming();
            for (long sectionTime : sectionArray) {
                sectionList.add(sectionTime);
            }
            if (takeRingBarView != null) {
                updateProgressView(totalTime, sectionList);
            }
        }
        cameraView.restoreRecordState(restoreEntities, restorePoints, sectionList, totalTime, savedOrientation);
        // If the restored take is short of the maximum, restoring ends here. At the maximum the
        // flag stays set, so the next onTakeOver only clears it instead of finishing the take.
        if (!isMaxDurationReached() && cameraView.isRestoring()) {
            cameraView.clearRestoring();
        }

    }

    /**
     * Reports only the first storage entry; a result of −1 (PackageManager.PERMISSION_DENIED) is
     * reported as denied.
     */
    private void reportPermissionResults(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permissions[i])) {
                EventReporter2.onEventWithValue("SystemOption", "存储卡权限", grantResults[i] == -1 ? "不允许" : "允许");
                break;
            }
        }
    }

    /**
     * 顺序有问题，保证在onResume之后调用
     */
    private void applyPendingFilter() {
        // The flag is cleared before use, so a deferred position is applied at most once.
        if (pendingFilterLocate) {
            pendingFilterLocate = false;
            if (filterRvController != null) {
                filterRvController.locatePosition2(pendingFilterPos);
            }
        }
    }

    /**
     * Returns the drawable id used as the shared-element name for slot 0 and points sharePairs[0]
     * at whichever of the delete and mask buttons is visible. The delete button wins when visible;
     * otherwise the mask image follows the selected frame mode.
     */
    private int getMaskModeRes() {
        int resId;
        if (deleteBtn.getVisibility() == View.VISIBLE) {
            resId = R.drawable.videotool_camera_delete_bg;
            sharePairs[0] = new Pair<>(deleteBtn, String.valueOf(resId));
        } else {
            if (maskBtn.isSelected()) {
                resId = R.drawable.videotool_camera_mask_16x9;
            } else {
                resId = R.drawable.videotool_camera_mask_full;
            }
            sharePairs[0] = new Pair<>(maskBtn, String.valueOf(resId));
        }
        return resId;
    }

    /**
     * Freedom mode shows the recorded time, capped at the mode total in ms. Other modes show the
     * section count against the segment count, for example "3" of "5"; with no entity list the
     * label is left as it is.
     */
    private void refreshSegmentLabel() {
        final SegmentMode segmentMode = segmentLabel.getSegmentMode();
        if (segmentMode.isFreedomMode()) {
            // update description of segment label
            int labelTime = (int) cameraView.getRecordDuration();
            if (labelTime > segmentMode.getMsTotalTime()) {
                labelTime = segmentMode.getMsTotalTime();
            }
            segmentLabel.setDescription(NumberFormatUtil.formatSeconds(labelTime),
                    String.valueOf(segmentMode.totalTime));

        } else {
            ArrayList<RecordEntity> list = cameraView.getRecordEntities();
            if (list != null) {
                segmentLabel.setDescription(String.valueOf(list.size()), String.valueOf(segmentMode.segment));
            }
        }

    }

    /**
     * Leaves delete mode only if it was entered, cancelling the ring bar's delete mark with it.
     */
    private void resetDeleteState() {
        if (deleteBtn.isActivated()) {
            deleteBtn.setActivated(false);
            takeRingBarView.cancelDeleteState();
        }
    }

    private void hideMenus() {
        actionMenu.collapse(false);
        filterEntrance.hideFilterMenu(false);
    }

    /**
     * The first positive check is cached; a negative result only returns false and does not ask
     * for permission.
     */
    private boolean hasStoragePermission() {
        if (storageChecked || StorageUtil.isStorageGranted(getActivity())) {
            if (!storageChecked) {
                storageChecked = true;
            }
            return true;
        }

        return false;
    }

    /**
     * Starts only when the presenter reports neither an active nor a processing recording, which
     * keeps double starts out.
     */
    private void startRecord() {


        if (!cameraView.isRecordingActive() && !cameraView.isCameraRecording()) {
            PartyLog.debug("CameraControlFragment", "onStartRecord: ");
            // hide UI
            hideControls();
            beginRecording();
        } else {
            PartyLog.debug("CameraControlFragment", "Camera is Recording or is Processing.");
        }
    }


    /**
     * Starts a section. The first section switches the screen to its recording layout: caption,
     * menus closed, photo mode disabled, label reset to zero and made unclickable. Freedom mode
     * marks the take button active, and segment mode enters the segment shoot layout that
     * resetViewOnRecordFinish leaves. The presenter starts before the ring progress.
     */
    public void beginRecording() {
        cameraView.applyRecordingState(false, true);
        final boolean isFirstTake = takeState.isSegmentEmpty();
        if (isFirstTake) {
            // 拍摄时状态切换
            takeState.setSegmentEmpty(false);
            bottomLeftText.setText(R.string.videotool_camera_des_delete);
            hideMenus();
            takeRateBar.setTakePhotoEnable(false);
        }
        markFilming();
        SegmentMode segmentMode;
        segmentMode = this.segmentLabel.getSegmentMode();
        boolean isFreeMode = segmentMode.isFreedomMode();
        // refresh time and segment number
        if (isFirstTake) {
            if (isFreeMode) {
                // A first freedom-mode take shows "0.0" against the total seconds; segment mode
                // shows "0" against the segment count.
                segmentLabel.setDescription(String.valueOf(0.0), String.valueOf(segmentMode.totalTime));
            } else {
                segmentLabel.setDescription(String.valueOf(0), String.valueOf(segmentMode.segment));

            }
            segmentLabel.setSegmentClickable(false);
        }

        if (deleteBtn.isActivated()) {
            deleteBtn.setActivated(false);
        }
        if (isFreeMode) {
            takeBtn.setActivated(true);
        } else {
            segmentShootLayout.enterSegmentShoot(takeBtn);
        }
        // 开始录制
        cameraView.startRecording();

        takeRingBarView.startProgress();
        // 发点统计
        if (isFirstTake) {
            final String modeMsg = wideScreen ? "宽屏" : "竖屏";

            EditStatistics.getInstance().reportPreFilmSelect(cameraView.getSelectedStatisticsId(), cameraView.getArStatisticsId(),
                    takeRateBar.getStaticCurrTakeRateMode(), segmentMode.getStatisticsDescribe(), modeMsg, true);
        } else {
            EditStatistics.getInstance().reportPreFilmSelect(cameraView.getSelectedStatisticsId(), cameraView.getArStatisticsId(),
                    takeRateBar.getStaticCurrTakeRateMode(), null, null, false);
        }

    }

    /**
     * Switches page tracking from PreFilm to Filming once per take; resetAll clears filmingStarted
     * for the next take.
     */
    private void markFilming() {
        if (!filmingStarted) {
            EventReporter2.onPageEnd("PreFilm");
            filmingStarted = true;
            EventReporter2.onPageStart("Filming");
        }
    }

    /**
     * 数据初始化处理
     */
    private void resetTakeViews() {
        takeState.setSegmentEmpty(true);

        deleteBtn.setTakeState(takeState);
        maskBtn.setTakeState(takeState);
        setButton.setTakeState(takeState);

        nextBtn.setVisibility(View.GONE);

        if (deleteBtn.getVisibility() == View.VISIBLE) {
            deleteBtn.setVisibility(View.INVISIBLE);
        }
        if (maskBtn.getVisibility() != View.VISIBLE) {
            maskBtn.setVisibility(View.VISIBLE);
            //use a simple animation
            ViewAnimator.animate(new View[]{maskBtn}).fadeIn().setDuration(300L).start();
            if (cameraView.isWideScreen()) {
                bottomLeftText.setText(R.string.videotool_camera_mask_mode_16x9);
            } else {
                bottomLeftText.setText(R.string.videotool_camera_mask_mode_full);
            }
        }
        // The settings button comes back only when the filter bar is not auto-dismissing and the
        // button is hidden.
        if (filterRvController != null && !filterRvController.isAutoDismissing() && setButton.getVisibility() != View.VISIBLE) {
            setButton.setVisibility(View.VISIBLE);
            setDotView.setVisibility(!FeedbackPrefs.isShowDotOnSetting() ? View.GONE : View.VISIBLE);
        }

        // 分段label可点击
        segmentLabel.setSegmentClickable(true);

        // 续拍
        takeRateBar.setTakePhotoEnable(true);
    }


    /**
     * Non-cancelling stop, used by the take button, the next button and onTakeOver.
     */
    private void stopRecording() {
        setLoadingVisible(false);
    }

    /**
     * Restores the UI after a recording: ring progress stopped, controls shown and the presenter
     * told recording is over. Freedom mode releases the take button; segment mode leaves the shoot
     * layout and, unless cancelled, refreshes the count. The preview aspect is updated last.
     */
    private void resetViewOnRecordFinish(boolean cancel) {
        PartyLog.debug("CameraControlFragment", "resetViewOnRecordFinish");
        // set progress view flag to initial IDLE
        takeRingBarView.stopProgress();
        // resume UI components
        showControls();
        cameraView.applyRecordingState(true, true);
        SegmentMode segmentMode;
        segmentMode = this.segmentLabel.getSegmentMode();
        ArrayList<RecordEntity> list = cameraView.getRecordEntities();
        if (segmentMode.isFreedomMode()) {
            takeBtn.setActivated(false);
        } else {
            segmentShootLayout.exitSegmentShoot(takeBtn);
            if (!cancel && list != null) {
                // reset time description and segment number
                segmentLabel.setDescription(String.valueOf(list.size()), String.valueOf(segmentMode.segment));
            }
        }
        if (!cancel) {
            updateSegmentLabel();
        }
        cameraView.updatePreviewAspect();
    }


    /**
     * Saves the ring bar sections and the presenter's entities, points, orientation and duration;
     * reset is passed through to RestoreUtils. It returns silently if either side is missing.
     */
    private void saveRestoreState(boolean reset) {
        if (takeRingBarView == null || cameraView == null) {
            return;
        }
        ArrayList<Long> sections = takeRingBarView.getSelectionList();
        RestoreUtils.saveRestoreData(sections, cameraView.getRecordEntities(), cameraView.getSegmentTimes(),
                cameraView.getPreviewOrientation(), cameraView.getRecordDuration(), reset);
    }

    /**
     * 点击下一步的响应事件
     */
    private void onNextClick() {
        // From the recording screen, next stops a running recording and lets the presenter open
        // the finish page afterwards; when idle it opens the page directly.
        resetDeleteState();
        if (cameraView.isRecordingActive()) {
            // is recording
            cameraView.setGotoNextPage();
            stopRecording();
        } else {
            gotoRecordFinish();
        }
    }

    /**
     * 录制全部结束，跳转到录制完成页面
     */
    private void gotoRecordFinish() {

        final SegmentMode segmentMode;
        segmentMode = this.segmentLabel.getSegmentMode();
        // 设置聚合数据信息
        // 美颜是否选中
        EditStatistics.getInstance().setBeautyState(beautyIcon.isSelected());
        // 是否开启水印
        EditStatistics.getInstance().setWaterMarkState(markIcon.isSelected());
        // 计时器是否选中
        EditStatistics.getInstance().setCountdownState(timeIcon.isSelected());

        EditStatistics.getInstance().setSegmentMode(segmentMode.isFreedomMode(), segmentMode.getStatisticsDescribe());

        EditStatistics.getInstance().setPicMode(wideScreen ? "宽屏" : "竖屏");

        final ArrayList<RecordEntity> sectionList = cameraView.getRecordEntities();
        EditStatistics.getInstance().reportVideoComplete(sectionList);

        // 记录日志
        if (AppConfigure.isDebugLogEnabled()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < sectionList.size(); i++) {
                RecordEntity recordEntity = sectionList.get(i);
                PartyLog.debug("CameraControlFragment", "gotoRecordFinishActivity() called rect="
                        + recordEntity.getVideoRect() + " oritation=" + recordEntity.getOrientation());
                String path = recordEntity.getVideoPath();
                sb.append("file( ").append(i + 1).append(") = ").append(path)
                        .append(", ").append(" exist = ")
                        .append(SystemUtils2.fileExists(path));
            }
            PartyLog.debug("CameraControlFragment", "gotoRecordFinishActivity: " + sb.toString());
        }

        long currentTime = cameraView.getRecordDuration();
        int musicType = segmentMode.getMusicTypeByTime(currentTime, sectionList.size());

        cameraView.prepareRecordFinish();
        // 跳转到视频合成界面
        RecordFinishActivity.start(getActivity(), musicType, sectionList, cameraView.getAspectPreview(), segmentMode, currentTime, false);
    }


    /**
     * 退出应用
     */
    private void confirmExit() {
        if (takeRingBarView.getCursorPos() == 0F) {
            if (null != cameraView) {
                runWithArConfirm(() -> {
                    VideoCacheCleaner.getInstance().startClear();
                    getActivity().finish();
                }, cameraView.hasArEffect());
            }
        } else {
            if (discardDialog == null) {
                Don.Builder builder = new Don.Builder(getActivity())
                        .setLayoutType(5)
                        .setDimAmount(0.5f)
                        .setThemeRes(R.style.DonStyle)
                        .setMessageRes(R.string.videotool_camera_discard_video)
                        .setDismissOnTouch(false)
                        .setPositiveAction(() -> discardVideo());
                discardDialog = builder.build();
            }
            discardDialog.show();
        }
    }

    /**
     * 放弃此次已经录制的视频
     */
    private void discardVideo() {
        // The presenter discards its sections and restore data is cleared before the activity
        // finishes, so no restore is offered next time.
        cameraView.discardRecords();
        RestoreUtils.clearRestoreData(false);
        exitActivity();
    }


    /**
     * 清理缓存并退出
     */
    private void exitActivity() {
        // The cache clear and finish run only while the fragment is attached.
        if (getActivity() != null) {
            VideoCacheCleaner.getInstance().startClear();
            getActivity().finish();
        }
    }

    /**
     * 更新进度条
     */
    private void updateProgressView(final long totalTime, final ArrayList<Long> sectionList) {
        takeRingBarView.post(() -> {
            boolean isMoreThanMax = takeRingBarView.restoreSections(sectionList);
            // 已经录制好一段视频了，显示右边按钮
            nextBtn.setVisibility(View.VISIBLE);
            segmentLabel.setSegmentClickable(false);
            refreshSegmentLabel();
            // update status when isMoreThanMax true
            if (isMoreThanMax) {
                nextBtn.setEnabled(true);
            }
            takeState.setSegmentEmpty(false);
            maskBtn.setTakeState(takeState);
            deleteBtn.setTakeState(takeState);
            setButton.setTakeState(takeState);
            maskBtn.setVisibility(View.INVISIBLE);
            bottomLeftText.setText(R.string.videotool_camera_des_delete);
            deleteBtn.setVisibility(View.VISIBLE);
            setButton.setVisibility(View.INVISIBLE);
            setDotView.setVisibility(View.GONE);
            SegmentMode mode;
            mode = this.segmentLabel.getSegmentMode();
            importText.setEnabled(cameraView.getRecordDuration() < mode.getMsTotalTime());
        });
    }


    /**
     * 拍照动画
     */
    private void startTakePhoneAnim() {
        // Flashes the overlay from 0.8 to 0 alpha over 200 ms, making it visible at the start and
        // gone at the end.
        ViewAnimator.animate(new View[]{takePhoneAnimView})
                .alpha(0.8f, 0.0f)
                .setDuration(200L)
                .setStartListener((AnimatorChain.OnStartListener) () -> {
                    takePhoneAnimView.setVisibility(View.VISIBLE);
                    PartyLog.debug("CameraControlFragment", "startTakePhoneAnim onAnimationStart ");
                })
                .setEndListener((AnimatorChain.AnimatorEndCallback) () -> {
                    takePhoneAnimView.setVisibility(View.GONE);
                    PartyLog.debug("CameraControlFragment", "startTakePhoneAnim onAnimationEnd ");
                })
                .start();
    }

    /**
     * 刷新分段标签提示
     */
    private void updateSegmentLabel() {
        // The preview hint runs at most once per process, guarded by the shared
        // VideoToolApplication flag: only below the maximum, and only after a restore or when
        // exactly one section exists.
        segmentLabel.stopPreviewHintAnim();

        ArrayList<RecordEntity> list = cameraView.getRecordEntities();
        if (!VideoToolApplication.initialized2) {
            VideoToolApplication.initialized2 = true;
            if (!isMaxDurationReached() && (restoreRequested || list != null && list.size() == 1)) {
                if (restoreRequested) {
                    restoreRequested = false;
                }

                segmentLabel.startPreviewHintAnim();
            }
        }
    }

    /**
     * start ar icon animation
     */
    private void startArAnim() {
        // The AR icon is always set to an animation drawable in initViews2 and setFilterVisible,
        // so the cast holds.
        AnimationDrawable animationDrawable = (AnimationDrawable) arBtn.getDrawable();
        animationDrawable.start();
    }

    /**
     * stop ar icon animation
     */
    private void stopArAnim() {
        AnimationDrawable animationDrawable = (AnimationDrawable) arBtn.getDrawable();
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    /**
     * True when the recorded time has reached the mode total; false if the label is not bound or
     * has no mode.
     */
    private boolean isMaxDurationReached() {
        if (segmentLabel == null) return false;
        SegmentMode segmentMode;
        segmentMode = this.segmentLabel.getSegmentMode();
        return segmentMode != null && cameraView.getRecordDuration() >= segmentMode.getMsTotalTime();
    }

    // simulate a singleton toast pop-up window for switch related behavior
    private void showSettingToast(int msgResId, int iconResId) {
        // Fixed-size toast with icon and text taken from application resources.
        ToastUtils.ToastParams params = new ToastUtils.ToastParams();
        Resources res = BaseApplication.getInstance2().getResources();
        params.width = (int) res.getDimension(R.dimen.videotool_camera_setting_toast_width);
        params.height = (int) res.getDimension(R.dimen.videotool_camera_setting_toast_height);
        params.icon = res.getDrawable(iconResId);
        params.text = res.getString(msgResId);
        ToastUtils.show(params);
    }

    /**
     * Maps the sections returned by the preview page back onto the recorded ones and tells the
     * statistics which indices remain. With as many videos as records only the mapping is
     * reported. With fewer, records that are gone and not imported have their files deleted on a
     * background thread. With no records, or more videos than records, it returns without
     * reporting.
     */
    private static void syncRecords(final List<VideoEntity> videoEntities, List<RecordEntity> recordEntities) {
        if (recordEntities == null || videoEntities.size() >= recordEntities.size()) {
            if (recordEntities != null && videoEntities.size() == recordEntities.size()) {
                List<Long> keptIds = new ArrayList<>();
                for (int i = 0; i < recordEntities.size(); i++) {
                    RecordEntity recordEntity = recordEntities.get(i);
                    long id = recordEntity.getId();
                    keptIds.add(id);
                }
                final int[] keptDistribution = new int[videoEntities.size()];

                // 找出视频与原视频的分布情况，-1位置即为不存在的视频的位置（正序）
                for (int i = 0; i < videoEntities.size(); i++) {
                    VideoEntity videoEntity = videoEntities.get(i);
                    if (videoEntity == null) {
                        continue;
                    }
                    long id = videoEntity.getId();
                    int matchedPos = -1;
                    for (int j = 0; j < keptIds.size(); j++) {
                        long keptId = keptIds.get(j);
                        if (id == keptId) {
                            matchedPos = j;
                            break;
                        }
                    }
                    keptDistribution[i] = matchedPos;
                }
                EditStatistics.getInstance().keepSelectedIndices(keptDistribution);
            }
            return;
        }


        final Set<Long> keepSetsIds = new HashSet<>();
        final List<Long> fromRecoveryIds = new ArrayList<>();
        final List<String> toRemoveVideoPaths = new ArrayList<>();

        // 原拍摄视频存储的id
        for (int i = 0; i < recordEntities.size(); i++) {
            RecordEntity recordEntity = recordEntities.get(i);
            long id = recordEntity.getId();
            fromRecoveryIds.add(id);
        }

        // 找出剩下的视频与原删除的视频的分布情况，-1位置即为被删除的视频的位置（正序）
        final int[] keptDistribution = new int[videoEntities.size()];

        for (int i = 0; i < videoEntities.size(); i++) {
            VideoEntity videoEntity = videoEntities.get(i);
            if (videoEntity == null) {
                continue;
            }
            long id = videoEntity.getId();
            keepSetsIds.add(id);
            int matchedPos = -1;
            for (int j = 0; j < fromRecoveryIds.size(); j++) {
                long keptId = fromRecoveryIds.get(j);
                if (id == keptId) {
                    matchedPos = j;
                    break;
                }
            }
            keptDistribution[i] = matchedPos;
        }
        for (int i = 0; i < recordEntities.size(); i++) {
            RecordEntity recordEntity = recordEntities.get(i);
            long id = recordEntity.getId();
            String path = recordEntity.getVideoPath();

            // Imported clips keep their files, and a shared path is queued only once.
            if (!recordEntity.isFromImport() && !keepSetsIds.contains(id) && !toRemoveVideoPaths.contains(path)) {
                toRemoveVideoPaths.add(path);
            }
        }

        EditStatistics.getInstance().keepSelectedIndices(keptDistribution);

        if (!toRemoveVideoPaths.isEmpty()) {
            ThreadUtils.execute(new ThreadUtils.NamedRunnable("deleteVideoAfterPreviewVideo") {
                @Override
                public void doWork() {
                    for (int i = 0; i < toRemoveVideoPaths.size(); i++) {
                        String path = toRemoveVideoPaths.get(i);
                        boolean isOk = FileUtils3.deleteFile(path);
                        PartyLog.debug("CameraControlFragment", "resetAfterPreviewVideo->删除预览页移除的视频:isOk:" + isOk
                                + " path:" + path);
                    }


                }
            });
        }
    }

    /**
     * 预览页返回后，按剩余的视频重建分段数据
     */
    public void resetAfterPreviewVideo(List<VideoEntity> videos) {
        PartyLog.debug("CameraControlFragment", "resetAfterPreviewVideo->videoEntities:" + videos);
        if (videos.isEmpty()) {
            EditStatistics.getInstance().reportPreviewDelete();
            RestoreUtils.clearRestoreData();
            resetAll();
            return;
        }
        ArrayList<RecordEntity> newRecordEntities = new ArrayList<>();
        ArrayList<Long> times = new ArrayList<>();
        Stack<Long> points = new Stack<>();
        long totalTime = 0;

        syncRecords(videos, cameraView.getRecordEntities());
        for (int i = 0; i < videos.size(); i++) {
            VideoEntity videoEntity = videos.get(i);
            RecordEntity recordEntity = videoEntity.getRecordEntity();
            long curTime = recordEntity.getDuration();
            newRecordEntities.add(recordEntity);
            times.add(curTime);
            points.add(totalTime);
            totalTime += curTime;
        }
        // The orientation comes from the last saved restore data, 90 if none was saved.
        int dest = RestoreUtils.getRestorePrefs().getInt("SAVE_INSTANCE_RECORD_ORIENTATION", 90);
        cameraView.restoreRecordState(newRecordEntities, points, times, totalTime, dest);
        // update flag to keep takeover effect
        if (segmentLabel != null) {
            final SegmentMode segmentMode;
            segmentMode = this.segmentLabel.getSegmentMode();
            if ((!segmentMode.isFreedomMode() && videos.size() < segmentMode.segment)
                    || (segmentMode.isFreedomMode() && totalTime < segmentMode.getMsTotalTime())) {
                if (markTakeOver) {
                    markTakeOver = false;
                }
            }
        }

        boolean saveEnabled = totalTime >= 2500;
        nextBtn.setEnabled(saveEnabled);
        if (takeRingBarView != null) {
            updateProgressView(totalTime, times);
        }

        RestoreUtils.saveRestoreData(times, newRecordEntities, points, dest, totalTime, true);
    }

    /**
     * Empties the ring bar and the presenter's sections, re-enables the label, disables next,
     * clears the take-complete mark and resets page tracking for a fresh take.
     */
    public void resetAll() {
        final ArrayList<RecordEntity> list = new ArrayList<>();
        final ArrayList<Long> times = new ArrayList<>();
        final Stack<Long> points = new Stack<>();

        // 重置
        takeRingBarView.reset();
        segmentLabel.setEnabled(true);
        nextBtn.setEnabled(false);

        cameraView.restoreRecordState(list, points, times, 0L, 90);

        // update flag to keep takeover effect
        if (markTakeOver) {
            markTakeOver = false;
        }
        filmingStarted = false;
    }

    /**
     * Back from the edit finish page after a saved video: the take is done, so the camera starts
     * a new one.
     */
    public void handleNewIntent() {
        // An empty list takes the full-reset path, then the views return to the empty-take layout.
        resetAfterPreviewVideo(new ArrayList<>());
        resetTakeViews();
    }

    /**
     * Reuses a pending helper and replaces its grant listener, then requests read and write
     * storage permission.
     */
    private void ensurePermission(PermissionRequester.PermissionGrantListener callback) {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(this);
        }
        permissionHelper.setMessageRes(R.string.permission_sdcard_message);
        permissionHelper.setGrantListener(callback);
        permissionHelper.requestPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Appends an imported clip as a new section. Its start point is the current duration and its
     * length the clip's. Example: 8000 ms recorded plus a 5000 ms clip pushes point 8000 and a
     * total of 13000. The presenter is rebuilt from these values, and restore data is saved.
     */
    private void appendRecord(RecordEntity recordEntity) {
        // 无法拍摄后面的照片
        takeRateBar.setTakePhotoEnable(false);

        ArrayList<RecordEntity> list = cameraView.getRecordEntities();
        if (list == null) {
            list = new ArrayList<>();
        }
        // report Statistics information
        EditStatistics.getInstance().pushSelection(cameraView.getFilterNameById(recordEntity.getFilterId()), null,
                CameraTakeRateBar.modeToLabel(recordEntity.getRateMode()));
        list.add(recordEntity);

        Stack<Long> points = cameraView.getSegmentTimes();
        points.add(cameraView.getRecordDuration());

        ArrayList<Long> times = cameraView.getSegmentDurations();
        times.add(recordEntity.getDuration());

        // The new total is the current duration plus the imported clip. It is passed to
        // restoreRecordState, so cameraView is not asked for it again afterwards.
        long totalTime = cameraView.getRecordDuration() + recordEntity.getDuration();
        int dest = RestoreUtils.getRestorePrefs().getInt("SAVE_INSTANCE_RECORD_ORIENTATION", 90);
        cameraView.restoreRecordState(list, points, times, totalTime, dest);

        // 判断是否已经可以停止拍摄
        if (segmentLabel != null &&
                totalTime < segmentLabel.getSegmentMode().getMsTotalTime()
                ) {
            if (markTakeOver) {
                markTakeOver = false;
            }
        }
        if (takeRingBarView != null) {
            updateProgressView(totalTime, times);
        }
        updateSegmentLabel();

        RestoreUtils.saveRestoreData(times, list, points, dest, totalTime, true);
    }

    /**
     * Imports a clip only when storage is already granted. At least 1000 ms must remain; for
     * example 60000 − 59500 = 500 shows a toast. The crop ratio is 16:9 in wide mode, otherwise
     * the preview ratio, and 0 aborts.
     */
    private void importVideo() {

        if (StorageUtil.isStorageGranted(getActivity())) {
            resetDeleteState();
            final SegmentMode segmentMode;
            segmentMode = this.segmentLabel.getSegmentMode();
            final long maxTime = segmentMode.getMsTotalTime() - cameraView.getRecordDuration();
            if (maxTime < 1000L) {
                ToastUtil2.showToast(R.string.videotool_import_over_duration_toast);
            } else {
                hideMenus();
                float ratio = 0;
                if (cameraView.isWideScreen()) {
                    ratio = CameraPreviewAspect.RATIO_16_9.value();
                } else {
                    ratio = cameraView.getPreviewRatio();
                }
                if (ratio == 0) {
                    // 截取视频的宽高比出错
                    PartyLog.error("CameraControlFragment", "截取视频的宽高比出错");
                    return;
                }
                final float finalRatio = ratio;
                ensurePermission(() -> {
                    if (cameraView != null) {

                        final boolean needArHide = cameraView.hasArEffect();
                        runWithArConfirm(() -> {
                            if (needArHide) {
                                cameraView.clearArEffect();
                            }

                            // Freedom mode lets the user select from 1000 ms up to the remaining
                            // time; segment mode fixes both bounds at one segment's length.
                            long selectionTime = segmentMode.isFreedomMode()
                                    ? 1000L : segmentMode.getSegmentTime();
                            long maxDuration = segmentMode.isFreedomMode()
                                    ? maxTime : segmentMode.getSegmentTime();

                            // Request code 4 returns through onActivityResult, which appends the
                            // cropped clip.
                            VideoalbumActivity.start(getActivity(), finalRatio,
                                    selectionTime, maxDuration, 4);
                        }, needArHide);

                    }
                    permissionHelper = null;
                });
                EventReporter2.onEvent("PreFilm_ImportBtnClick");
            }
        }
    }

    /**
     * Runs the action at once when no effect is applied; otherwise it shows the clear-effect
     * dialog. The dialog is reused but its action is replaced on each call, so confirming runs the
     * latest request.
     */
    private void runWithArConfirm(final Runnable runnable, boolean hasEffect) {
        if (!hasEffect) {
            if (runnable != null) {
                runnable.run();
            }
        } else {
            if (clearEffectDialog == null) {

                Don.Builder builder = new Don.Builder(getActivity())
                        .setLayoutType(5)
                        .setDimAmount(0.5f)
                        .setThemeRes(R.style.DonStyle)
                        .setMessageRes(R.string.videotool_camera_arcore_tip_clear_effect)
                        .setDismissOnTouch(false)
                        .setPositiveAction(runnable);
                clearEffectDialog = builder.build();
            }
            // update runnable
            clearEffectDialog.setCallbacks(runnable, null);
            clearEffectDialog.show();
        }
    }

    @Override
    public boolean consumesBackPress() {
        PartyLog.debug("CameraControlFragment", "consumesBackPress() called");
        if (!cameraView.cancelCountdown()) {
            if (cameraView.isRecordingActive()) {
                setLoadingVisible(true);
            } else {
                confirmExit();
            }
        }
        return true;
    }

    @Override
    public void onModeChanged(int mode) {
        switch (mode) {
            case 0:
                wideScreen = cameraView.isWideScreen();
                ensurePermission((PermissionRequester.PermissionGrantListener) null);
                break;
            case 1:
                takeRingBarView.setTakeRate(1.f);
                cameraView.setTakeRateMode(mode);
                break;
            case 2:
                if (cameraView.shouldShowRateDialog(mode)) {
                    CameraActivity activity = (CameraActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.showCameraRateTipsFragment(mode);
                    }
                }
                takeRingBarView.setTakeRate(1.f);
                cameraView.setTakeRateMode(mode);
                break;
            case 3:
                if (cameraView.shouldShowRateDialog(mode)) {
                    CameraActivity activity = (CameraActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.showCameraRateTipsFragment(mode);
                    }
                }
                takeRingBarView.setTakeRate(1.f);
                cameraView.setTakeRateMode(mode);
                break;
            case 4:
                takeRingBarView.setTakeRate(2.5f);
                cameraView.setTakeRateMode(mode);
                break;
            default:
                break;
        }
        // Example: switching from 16:9 video to photo stores true, then full frame is set;
        // switching back finds true differing from the full frame and restores 16:9.
        photoMode = mode == 0;
        if (photoMode) {
            setMaskMode(false);
        } else if (wideScreen != cameraView.isWideScreen()) {
            setMaskMode(wideScreen);
        }
        takeBtn.setImageResource((photoMode ? R.drawable.videotool_camera_shoot_photo_bg :
                R.drawable.videotool_camera_shoot_bg));
        segmentLabel.setVisibility((photoMode ? View.INVISIBLE : View.VISIBLE));
        takeRingBarView.setVisibility((photoMode ? View.INVISIBLE : View.VISIBLE));
        importLayout.setVisibility((photoMode ? View.INVISIBLE : View.VISIBLE));
        maskBtn.setEnabled(!photoMode);
        bottomLeftText.setEnabled(!photoMode);
        // 统计上报
        EventReporter2.onEventWithValue("ShootModeClick", "拍摄模式", CameraTakeRateBar.modeToLabel(mode));
    }

    /**
     * Reports a photo together with beauty, timer, filter and AR choices.
     */
    private void logPhotoModeSelected() {
        EventReporter2.onEventWithValue("ShootModeSelect", "拍摄模式", "拍照");
        HashMap<String, String> params = new HashMap<>();
        params.put("美颜", beautyIcon.isSelected() ? "on" : "off");
        params.put("倒计时", timeIcon.isSelected() ? "on" : "off");
        params.put("滤镜", cameraView.getSelectedStatisticsId());
        params.put("AR素材", cameraView.getArStatisticsId());
        EventReporter2.onEventWithAttributes("PhotoSave", params);
    }
}
