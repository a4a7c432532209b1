/*
 * Shows AR effect categories in a horizontally paged list over the camera screen, and returns the
 * chosen category to the camera activity. It is the view half of an MVP pair: taps go to the
 * presenter, and the view callbacks (storage and network checks, canPlayAr, the download dialog,
 * the progress updates and openCategory) carry the download and apply flow back here. The selected
 * and showing category ids come from the fragment arguments and are read both when the selection
 * is restored and when a category is opened. startWithTransition builds the fragment with its
 * enter, return and shared-element transitions and puts it on the back stack. exitArPage later
 * pops that entry and hands control back to the camera.
 */
package com.renvozo.partynow.videotool.app.camera.fragment.arCategory.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leochuan.ViewPagerLayoutManager;
import com.renvozo.partynow.framework.model.bean.ArBean;
import com.renvozo.partynow.framework.model.bean.ArCategory;
import com.renvozo.partynow.framework.modularprotocol.face.AppModuleInterface;
import com.renvozo.partynow.framework.widget.SizeRecyclerView;
import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;
import com.renvozo.partynow.videotool.widgets.ar.ArScaleLayoutManager;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AlphaSlideTransition;
import unnamed.AppConfigure;
import unnamed.R;
import unnamed.ARCoreUtils;
import unnamed.ArCategoryAdapter;
import unnamed.ArCategoryContract;
import unnamed.ArCategoryPresenter;
import unnamed.ArManager;
import unnamed.ArProgressFragment;
import unnamed.BaseApplication;
import unnamed.BaseMvpFragment;
import unnamed.CameraChangeBoundsTransition;
import unnamed.CameraPresenterContract;
import unnamed.CameraControlFragment;
import unnamed.CategoryScrollListener;
import unnamed.Don;
import unnamed.DisplayUtils;
import unnamed.EventReporter2;
import unnamed.FlagHolder;
import unnamed.ImageLoaderHolder;
import unnamed.ImmersiveUtils;
import unnamed.NameParamsPair;
import unnamed.NetworkUtils;
import unnamed.NewEffectPromptPrefs;
import unnamed.PartyLog;
import unnamed.PreloadScrollListener;
import unnamed.Presenter;
import unnamed.SimpleTransitionListener;
import unnamed.StatusBarUtils;
import unnamed.StorageUtil;
import unnamed.TransitionListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ModuleManager;

/**
 * One instance serves as the MVP view, the share-button click listener, the adapter's category
 * click listener, the progress dialog's cancel listener and the pager's page-change listener, so
 * all these callbacks share the fields below.
 */
public class ArCategoryFragment extends BaseMvpFragment implements View.OnClickListener, ArCategoryAdapter.OnCategoryClickListener, ArProgressFragment.CancelListener, ArCategoryContract.ArCategoryView, ViewPagerLayoutManager.OnPageChangeListener {
    private static final String TAG = "ArCategoryFragment";
    /**
     * ARG_FOR_APPLYING_AR_ID is also the Intent extra key under which returnWithCategory sends the
     * chosen category id back to CameraActivity.
     */
    private static final String ARG_FOR_APPLYING_AR_ID = "key_for_selected_ar_category_id";
    private static final String ARG_FOR_SHOWING_AR_ID = "key_for_showing_ar_category_id";
    private static final String ARG_FOR_SHARE_ICON_NAME = "key_for_left_share_icon_res_id";
    private static final String ARG_FOR_IS_CHECK_GUIDE = "key_for_need_check_guide_and_restore";
    private static final String ARG_FOR_ARBEAN_ID = "key_for_arbean_id";

    private View rootView;
    private SizeRecyclerView recyclerView;
    private ArCategoryAdapter adapter;
    private ImageView shareView;
    private ImageView dotImageView;
    private TextView typeTextView;
    private TextView numTextView;
    private TextView upperNumTextView;
    /**
     * Set in onPause from the adapter's playing state, so onResume restarts the preview only if it
     * was playing when the fragment paused.
     */
    private boolean restoreOnResume;
    /**
     * When true, exitArPage also asks the camera presenter about storage permission and recorded
     * segments after leaving this page.
     */
    private boolean needCheckGuide;
    private ArScaleLayoutManager layoutManager;
    private String arBeanId;//需要应用的ARBeanID
    private CategoryScrollListener scrollListener;

    /**
     * Created on the first download and afterwards only shown or hidden, never replaced, so its
     * cancel listener is set once.
     */
    private ArProgressFragment progressFragment;

    /**
     * Both default to 0 when the argument is absent; restoreSelection treats showingCategoryId
     * values of -1 and 0 as special cases rather than as real ids.
     */
    private int selectedCategoryId, showingCategoryId;

    @Override
    protected Presenter createPresenter() {
        // Delegates to newPresenter, which returns the contract type, so the casts to
        // ArCategoryPresenterBase elsewhere depend on overrides of newPresenter keeping that type.
        return newPresenter();
    }

    protected ArCategoryContract.ArCategoryPresenterBase newPresenter() {
        PartyLog.debug(TAG, "onLoadPresenter called.");
        return new ArCategoryPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();
        PartyLog.debug(TAG, "onStart called.");
        EventReporter2.onPageStart("ARFilter");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventReporter2.onPageEnd("ARFilter");
    }

    @Override
    public void onResume() {
        super.onResume();
        PartyLog.debug(TAG, "onResume called.");
        // Only a preview that was playing at pause time is resumed, so one the user had left
        // stopped stays stopped.
        if (restoreOnResume) {
            adapter.resumePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PartyLog.debug(TAG, "onPause() called");
        restoreOnResume = adapter.isVideoPlaying();
    }

    @Override
    public void onDestroyView() {
        // Detaches the scroll listener and stops the player before the view goes away, then drops
        // the EventBus registration that initData made.
        recyclerView.removeOnScrollListener(scrollListener);
        adapter.stopPlayer();
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PartyLog.debug(TAG, "onCreateView() mRootView=" + rootView);
        // The inflated view is kept across view recreation; on reuse it is first detached from its
        // old parent, because a view that still has a parent cannot be added to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.videotool_ar_fragment, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;

    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The arguments are expected to come from newInstance; missing ints read as 0 and a
        // missing guide flag reads as false.
        arBeanId = getArguments().getString(ARG_FOR_ARBEAN_ID);
        selectedCategoryId = getArguments().getInt(ARG_FOR_APPLYING_AR_ID, 0);
        showingCategoryId = getArguments().getInt(ARG_FOR_SHOWING_AR_ID, 0);
        needCheckGuide = getArguments().getBoolean(ARG_FOR_IS_CHECK_GUIDE, false);
        PartyLog.debug(TAG, "initViews() called with: view = [" + view + "] mApplyingArId=" + selectedCategoryId + " mShowingCategoryId:" + showingCategoryId);
        // bindViews also runs restoreSelection against the cached categories, so a selection is
        // visible before the presenter delivers any data.
        bindViews(view);
    }

    @Override
    protected void initData() {
        shareView.setOnClickListener(this);
        // Paired with the unregister in onDestroyView; it must happen before FlagHolder events can
        // update the dot icon.
        EventBus.getDefault().register(this);
    }

    @Override
    public void showCategories(boolean cached, List<ArCategory> categories) {
        // The cache is updated first because getLastUpperCategoryIndex reads the cached list, not
        // the adapter.
        ArManager.setCachedCategories(categories);
        // A cached list stops the player, reselects by id and redraws everything in place without
        // moving the pager; a fresh list goes through restoreSelection, which also scrolls and
        // refreshes the labels.
        if (cached) {
            adapter.stopPlayer();
            adapter.setCategories(categories, false);
            adapter.selectCategoryById(selectedCategoryId);
            adapter.notifyDataSetChanged();

        } else {
            adapter.setCategories(categories, true);
            restoreSelection();
        }
    }

    @Override
    public boolean isViewActive() {
        return StorageUtil.checkStorageEnough(getActivity());
    }

    @Override
    public boolean isLoadingEnabled() {
        // Shows the network-error toast as a side effect whenever it reports that loading is not
        // possible.
        boolean available = NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2());
        if (!available) {
            showToastResId(R.string.common_network_error,true);
        }
        return available;
    }

    @Override
    public void showDownloadDialog() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Reuses the existing progress fragment if there is one; commitAllowingStateLoss lets the
        // dialog appear even after the state has been saved, at the cost of losing the change if
        // that state is restored.
        if (progressFragment != null) {
            transaction.show(progressFragment)
                    .commitAllowingStateLoss();
        } else {
            progressFragment = ArProgressFragment.newInstance();
            progressFragment.setCancelListener(this);
            transaction.replace(R.id.videotool_ar_category_progress_layout, progressFragment)
                    .commitAllowingStateLoss();
        }


    }

    /**
     * With cancel true, the presenter is first told to cancel the download. The dialog is only
     * hidden, not removed, so showDownloadDialog can show it again.
     */
    public void hideProgress(boolean cancel) {
        if (cancel) {
            ((ArCategoryContract.ArCategoryPresenterBase) presenter).cancelDownload();
        }

        if (progressFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .hide(progressFragment)
                    .commitAllowingStateLoss();
        }
    }


    @Override
    public void onCancel(View view) {
        hideProgress(true);
    }

    @Override
    public void updateDownloadProgress(ArCategory category, int state, int type, int progress) {
        // A type of 8 shows the download-failed tip and cancels. Any other type goes to
        // onCategoryResult, which finishes the flow only for type 6 at progress 100.
        if (type == 8) {
            showToastResId(R.string.videotool_ar_download_failed_tips,true);
            hideProgress(true);
        } else {
            onCategoryResult(category, progress, type);
        }
    }

    @Override
    public void updateProgress(ArCategory category, int progress) {
        // Always passes type 6, so a progress value of 100 arriving here hides the dialog and may
        // open the category.
        onCategoryResult(category, progress, 6);
    }


    @Override
    public void onCategorySelected(int position) {
        // getCategory can yield null, and in that case every label is blanked and hidden.
        ArCategory category = adapter.getCategory(position);
        if (category != null) {
            typeTextView.setText(getTypeNameRes(category.getSafeType()));
            // The new-effect count is a nullable Integer. When it is above 0, the upper label
            // shows it and the plain count is hidden; for example, 3 new effects shows only the
            // upper label. Otherwise the total count is shown.
            Integer newnum = category.getNewEffectCount();
            if (null != newnum && newnum > 0) {
                upperNumTextView.setText(formatCountText(R.string.videotool_ar_new_effect_num_fmt, newnum));
                numTextView.setVisibility(View.INVISIBLE);
                upperNumTextView.setVisibility(View.VISIBLE);
            } else {
                int num = category.getSafeCount();
                numTextView.setText(formatCountText(R.string.videotool_ar_num_fmt, num));
                numTextView.setVisibility(View.VISIBLE);
                upperNumTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            typeTextView.setText("");
            numTextView.setText("");
            upperNumTextView.setText("");
            numTextView.setVisibility(View.INVISIBLE);
            upperNumTextView.setVisibility(View.INVISIBLE);
        }

        // Playback moves only when the selected position changes, so selecting the current item
        // again leaves the preview running.
        if (adapter.getPlayingPosition() != position) {
            adapter.stopPlayer();
            adapter.setPlayingPosition(position);
        }
    }

    @Override
    public void onPageChanged(int position) {
        // Landing on position 0 resumes the preview; any other page hides both count labels.
        if (position == 0) {
            adapter.resumePlayer();
        } else {
            adapter.isVideoPlaying();
            upperNumTextView.setVisibility(View.INVISIBLE);
            numTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean canPlayAr() {
        // Only state 0 allows AR. State 2 shows a system-error toast and state 3 shows the
        // unsupported dialog; any other state returns false without any message.
        int supportState = ARCoreUtils.getArCoreSupportState(getActivity());
        if (supportState == 2) {
            showToastRes(R.string.common_system_error);
        } else if (supportState == 3) {
            showArCoreUnsupported();
        }
        return supportState == 0;
    }

    @Override
    public void onCategoryClick(int position, ArCategory category) {
        ((ArCategoryContract.ArCategoryPresenterBase) presenter).onCategoryClick(position, category);
    }

    @Override
    public void openCategory(ArCategory category) {
        if (category != null) {
            ArBean arBean = category.getFirst_resource();
            PartyLog.debug(TAG, "onApplyCategory() called with: category = [" + category + "]");
            // A real category needs its first resource downloaded and unzipped before it can be
            // applied, and otherwise the call returns silently. Fake categories skip this check.
            if ((arBean == null || !arBean.hasUnzipped()) && !category.isFake()) {
                return;
            }
            // When an AR bean id was passed in, switching to another category or to a fake one
            // first shows the clear-effect confirmation. For example, with selectedCategoryId 12,
            // category "12" returns at once, while "15" waits for the positive button.
            if (!TextUtils.isEmpty(arBeanId)) {
                if (category.isFake() || !TextUtils.equals(category.getId(), String.valueOf(selectedCategoryId))) {
                    runSafely(() -> returnWithCategory(category));
                } else {
                    returnWithCategory(category);
                }
            } else {
                returnWithCategory(category);
            }
        }
    }

    @Override
    public boolean consumesBackPress() {
        // Back first cancels a visible download. Otherwise it leaves the page if the activity is
        // still alive. It always returns true, so the back press never reaches anyone else.
        if (progressFragment != null && progressFragment.isVisible()) {
            hideProgress(true);
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                exitArPage(activity);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The share view works as a close button by taking the same path as a back press.
        if (v.getId() == R.id.videotool_ar_shareview_iv) {
            consumesBackPress();
        }
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    protected boolean shouldAttachToActivity() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onEvent(FlagHolder event) {
        // The event's flag is only logged; the icon is chosen from the stored prompt preference,
        // and the null check keeps events that arrive without a bound view harmless.
        PartyLog.debug(TAG, "PNEventBus->onEvent:EffectPromptVisibilityChangedEvent(" + event.booleanVal + ")");
        if (dotImageView != null) {
            dotImageView.setImageResource(NewEffectPromptPrefs.isShowPromptInCamera()
                    ? R.drawable.videotool_camera_ar_dot_normal
                    : R.drawable.videotool_camera_ar_normal);
        }
    }


    /**
     * Returns an empty string for a count of 0 or less, and for any resource other than the two
     * count formats. For a count of 1, a trailing "s" is cut off, so text such as "1 effects"
     * becomes "1 effect".
     */
    private String formatCountText(int resId, int count) {
        String hint = "";
        if (count <= 0) {
            return hint;
        }
        if (resId == R.string.videotool_ar_new_effect_num_fmt
                || resId == R.string.videotool_ar_num_fmt) {
            hint = getString(resId, count);
            if (count == 1 && hint.endsWith("s")) {
                hint = hint.substring(0, hint.length() - 1);
            }
        }
        return hint;
    }

    /**
     * A blocking notice with no negative button that cannot be dismissed by touching outside it.
     */
    private void showArCoreUnsupported() {
        new Don.Builder(getActivity())
                .setLayoutType(5)
                .setDimAmount(0.5f)
                .setThemeRes(R.style.DonStyle)
                .setTitle(R.string.videotool_ar_core_not_support)
                .setDismissOnTouch(false)
                .setMessageRes(R.string.videotool_ar_core_not_support_subtitle)
                .setNegativeText(null)
                .build()
                .show();
    }

    /**
     * Runs the action only from the dialog's positive button; if the dialog is closed any other
     * way, nothing happens.
     */
    private void runSafely(Runnable action) {
        new Don.Builder(getActivity())
                .setLayoutType(5)
                .setDimAmount(0.5f)
                .setThemeRes(R.style.DonStyle)
                .setDismissOnTouch(false)
                .setMessageRes(R.string.videotool_camera_arcore_tip_clear_effect)
                .setPositiveAction(action)
                .build()
                .show();
    }

    /**
     * Leaves the page first, which resets the adapter selection and pops this fragment. It then
     * forwards the category id and type to CameraActivity with request code 1 and result -1, the
     * value of Activity.RESULT_OK. Any other host activity gets nothing.
     */
    private void returnWithCategory(ArCategory category) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            exitArPage(activity);
            if (activity instanceof CameraActivity) {
                Intent data = new Intent();
                data.putExtra(ARG_FOR_APPLYING_AR_ID, category.getId());
                data.putExtra("key_for_ar_category_type", category.getSafeType());
                ((CameraActivity) activity).forwardActivityResult(1, -1, data);
                EventReporter2.onEventWithValue("ARCateClick", "AR分类", category.getId());
            }
        }
    }

    private void exitArPage(FragmentActivity activity) {
        // Undoes the light status bar on notch devices, where bindViews applied the notch overlay.
        if (ImmersiveUtils.hasNotch()) {
            StatusBarUtils.clearLightStatusBar(activity.getWindow());
        }
        adapter.resetSelection();
        FragmentManager fragmentManager = getFragmentManager();
        // Popping is skipped once the state is saved, because popBackStack would throw then. If a
        // CameraControlFragment is still in the manager, nothing is popped and an error event
        // listing the fragments is reported instead.
        if (fragmentManager != null && !fragmentManager.isStateSaved()) {
            if (hasCameraControlFragment(fragmentManager)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("error", "ARCategoryFragment pop, CameraControlFragment is in FragmentManager#mAdded list [ "+fragmentManager.getFragments().toString()+" ]");
                ModuleManager.getInstance()
                        .getModule(AppModuleInterface.class)
                        .fabricEvent(new NameParamsPair("FragmentPopupError", params));
            } else {
                fragmentManager.popBackStack();
            }
        }
        // With the guide check on, the camera presenter clears recorded segments when storage
        // permission is granted; otherwise, if recording is not allowed, it queries the recorded
        // segments.
        if (needCheckGuide) {
            if (activity instanceof CameraActivity) {
                CameraPresenterContract.CameraControlView view = ((CameraActivity)getActivity()).getPresenter();
                if (view!=null) {
                    if (view.checkStoragePermission(getActivity())) {
                        view.clearSegments();
                    } else if (!view.isRecordAllowed()) {
                        view.hasRecordedSegments();
                    }
                }
            }
        }
    }

    /**
     * Scans the fragment manager's current fragments and stops at the first CameraControlFragment;
     * an empty list gives false.
     */
    public static boolean hasCameraControlFragment(FragmentManager fragmentManager) {
        boolean hasCameraControlFragment = false;
        for (Fragment fragment : fragmentManager.getFragments()){
            if(fragment instanceof CameraControlFragment){
                hasCameraControlFragment = true;
                break;
            }
        }
        return hasCameraControlFragment;
    }

    private void onCategoryResult(ArCategory category, int progress, int type) {
        // Progress goes to the dialog only while it is attached, because updates can arrive before
        // it is added or after the view is gone.
        if (progressFragment != null && progressFragment.isAdded()) {
            progressFragment.setProgress(progress);
        }
        // Completion needs both progress 100 and type 6. The dialog is hidden without cancelling,
        // and the category opens only if this fragment is resumed and the user has not cancelled
        // the download in the meantime.
        if (progress == 100 && type == 6) {
            hideProgress(false);
            if (resumed && !((ArCategoryContract.ArCategoryPresenterBase) presenter).isDownloadCancelled()) {
                openCategory(category);
            }
        }
    }

    /**
     * Type 2 maps to the draw label and type 3 to the put label; every other value, unknown ones
     * included, falls back to the normal label.
     */
    public static int getTypeNameRes(int type) {
        int nameRes;
        if (type == 2) {
            nameRes = R.string.videotool_ar_type_draw;
        } else if (type == 3) {
            nameRes = R.string.videotool_ar_type_put;
        } else {
            nameRes = R.string.videotool_ar_type_normal;
        }
        return nameRes;
    }

    private void clearSelection() {
        // Called when the enter transition ends, so video in the list is enabled only after the
        // page has finished animating in.
        adapter.enableVideo();
    }

    private void restoreSelection() {
        int newEffectCatePosition;
        // With -1, the pager goes to the category with the newest update, or to position 1 if
        // there is none. With 0, it does the same but falls back to 0. Any other value is looked
        // up by id. The > 0 tests catch the -1 that getLastUpperCategoryIndex returns when nothing
        // qualifies.
        if (showingCategoryId == -1) {
            int normalCatePosition = getLastUpperCategoryIndex();
            newEffectCatePosition = normalCatePosition > 0 ? normalCatePosition : 1;
        } else if (showingCategoryId == 0) {
            int normalCatePosition = getLastUpperCategoryIndex();
            newEffectCatePosition = normalCatePosition > 0 ? normalCatePosition : 0;
        } else {
            newEffectCatePosition = adapter.findCategoryPosition(String.valueOf(showingCategoryId));
        }

        // Scrolling comes before the label update so that onCategorySelected describes the
        // position the pager now shows, while selectCategoryById marks the applied category
        // separately.
        layoutManager.scrollToPosition(newEffectCatePosition);
        adapter.selectCategoryById(selectedCategoryId);
        onCategorySelected(newEffectCatePosition);
    }

    private int getLastUpperCategoryIndex() {
        List<ArCategory> categories = ArManager.getCachedCategories();
        // Returns the list index plus one of the category with new effects and the latest update
        // time, or -1 if there is none. For example, with B (2 new, time 100) at index 1 and C (1
        // new, time 300) at index 2, it picks C and returns 3.
        int positionOfLastUpperCategory = -1;
        long lastUpperTime = 0L;
        for (int i = 0; i < categories.size(); i++) {
            ArCategory category = categories.get(i);
            // The strict > against a start of 0 means a category whose update time is 0 or less is
            // never chosen, and on equal times the earlier category wins.
            if (category.getSafeNewEffectCount() > 0 && category.getSafeLastUpperTime() > lastUpperTime) {
                lastUpperTime = category.getSafeLastUpperTime();
                positionOfLastUpperCategory = i + 1;
                PartyLog.debug(TAG, "getLastUpperCategoryIndex->:" + positionOfLastUpperCategory);
            }
        }
        return positionOfLastUpperCategory;
    }


    private void bindViews(View view) {
        recyclerView = (SizeRecyclerView) view.findViewById(R.id.videotool_ar_rcv);
        shareView = (ImageView) view.findViewById(R.id.videotool_ar_shareview_iv);
        ImageView shareIcon = view.findViewById(R.id.videotool_ar_fake_left);
        dotImageView = view.findViewById(R.id.videotool_ar_fake_right);
        dotImageView.setImageResource(NewEffectPromptPrefs.isShowPromptInCamera()
                ? R.drawable.videotool_camera_ar_dot_normal
                : R.drawable.videotool_camera_ar_normal);
        typeTextView = (TextView) view.findViewById(R.id.videotool_ar_type_tv);
        typeTextView.setSelected(true);
        numTextView = (TextView) view.findViewById(R.id.videotool_ar_num_tv);
        upperNumTextView = (TextView) view.findViewById(R.id.videotool_ar_upper_num_tv);
        // The pager uses 26dp of padding and lets items grow to 1/0.85 of their size, about 1.18
        // times. Change animations are made instant so rebinding an item does not fade it.
        final int padding = DisplayUtils.dpToPx(26);
        layoutManager = new ArScaleLayoutManager(padding);
        layoutManager.setMaxScale(1.0f / 0.85f);
        layoutManager.setOnPageChangeListener(this);
        layoutManager.setMoveSpeed(1.5f);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new PreloadScrollListener(ImageLoaderHolder.getImageLoader(), true, true));
        recyclerView.getItemAnimator().setChangeDuration(0L);
        adapter = new ArCategoryAdapter();
        // The adapter starts from the cached categories so that restoreSelection below has data
        // before the presenter loads anything.
        adapter.setCategories(ArManager.getCachedCategories(), false);
        adapter.setOnCategoryClickListener(this);
        recyclerView.setAdapter(adapter);
        scrollListener = new CategoryScrollListener();
        recyclerView.addOnScrollListener(scrollListener);

        restoreSelection();

        // The share icon defaults to the full mask image. Its transition name is the resource id
        // as text, so the caller's matching shared element must carry that same name.
        int shareIconRes = getArguments().getInt(ARG_FOR_SHARE_ICON_NAME, R.drawable.videotool_camera_mask_full);
        shareIcon.setImageResource(shareIconRes);
        ViewCompat.setTransitionName(shareIcon, String.valueOf(shareIconRes));
        ViewCompat.setTransitionName(shareView, getString(R.string.videotool_camera_record_btn_share_name));
        ViewCompat.setTransitionName(dotImageView, getString(R.string.videotool_segment_fake_right_share_name));

        // These tags mark the views for alpha-change handling during the camera transitions; the
        // share view gets the solid variant.
        shareIcon.setTag(R.id.key_for_camera_transition_alpha_change, true);
        dotImageView.setTag(R.id.key_for_camera_transition_alpha_change, true);

        shareView.setTag(R.id.key_for_camera_transition_solid_alpha_change, true);
        // 设置沉浸式
        if (ImmersiveUtils.hasNotch()) {
            ImmersiveUtils.applyNotchOverlay(getActivity().getWindow());
        }
    }


    /**
     * Packs every start value into the arguments so that initViews can read them back after the
     * fragment is recreated.
     */
    public static ArCategoryFragment newInstance(String arbeanId, int applyingArId, int showingCategoryId, int shareIconRes, boolean needCheck) {
        Bundle args = new Bundle();
        args.putInt(ARG_FOR_APPLYING_AR_ID, applyingArId);
        args.putInt(ARG_FOR_SHOWING_AR_ID, showingCategoryId);
        args.putInt(ARG_FOR_SHARE_ICON_NAME, shareIconRes);
        args.putBoolean(ARG_FOR_IS_CHECK_GUIDE, needCheck);
        args.putString(ARG_FOR_ARBEAN_ID, arbeanId);
        ArCategoryFragment fragment = new ArCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void startWithTransition(Fragment fragment, int applyingArId, int shareIconRes, boolean needCheck, String arbeanId, TransitionListener listener, Pair<View, String>... sharedElements) {
        // Uses the applying id as the showing id too, so the pager opens on the category that is
        // already applied.
        startWithTransition(fragment, applyingArId, applyingArId, shareIconRes, needCheck, arbeanId, listener, sharedElements);
    }

    public static void startWithTransition(Fragment fragment, int applyingArId, int showingCategoryId, int shareIconRes, boolean needCheck, String arbean, TransitionListener listener, Pair<View, String>... sharedElements) {
        // Both transition sets fade the mask over 450 ms and alpha-slide the list and title over
        // 300 ms. The enter set enables video when it ends, while the return set reports to the
        // listener: false when it ends and true when it is cancelled.
        final ArCategoryFragment categoryFragment = newInstance(arbean, applyingArId, showingCategoryId, shareIconRes, needCheck);

        TransitionSet inSet = new TransitionSet();
        Fade fadeAr = new Fade();
        fadeAr.addTarget(R.id.videotool_ar_mask);
        fadeAr.setDuration(450);
        inSet.addTransition(fadeAr);
        AlphaSlideTransition enterTrans = new AlphaSlideTransition();
        enterTrans.addTarget(R.id.videotool_ar_rcv);
        enterTrans.addTarget(R.id.videotool_ar_title_cl);
        enterTrans.setDuration(300);
        inSet.addTransition(enterTrans);
        inSet.addListener(new SimpleTransitionListener() {
            @Override
            public void onTransitionEnd(Transition transition) {
                super.onTransitionEnd(transition);
                // Removing the listener inside its own callback makes it fire only once.
                inSet.removeListener(this);
                categoryFragment.clearSelection();
            }
        });
        categoryFragment.setEnterTransition(inSet);

        TransitionSet outSet = new TransitionSet();
        Fade fadeOut = new Fade();
        fadeOut.addTarget(R.id.videotool_ar_mask);
        fadeOut.setDuration(450);
        outSet.addTransition(fadeOut);
        AlphaSlideTransition slideTrans = new AlphaSlideTransition();
        slideTrans.addTarget(R.id.videotool_ar_rcv);
        slideTrans.addTarget(R.id.videotool_ar_title_cl);
        slideTrans.setDuration(300);
        outSet.addTransition(slideTrans);
        outSet.addListener(new SimpleTransitionListener() {
            @Override
            public void onTransitionEnd(Transition transition) {
                super.onTransitionEnd(transition);
                outSet.removeListener(this);
                if (listener != null) {
                    listener.onTransitionStateChanged(transition, false);
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                super.onTransitionCancel(transition);
                outSet.removeListener(this);
                if (listener != null) {
                    listener.onTransitionStateChanged(transition, true);
                }
            }
        });
        categoryFragment.setReturnTransition(outSet);
        // Overlap is turned off so the enter transition waits for the outgoing views, and the
        // bounds changes on shared elements run for 300 ms in each direction.
        categoryFragment.setAllowEnterTransitionOverlap(false);
        final CameraChangeBoundsTransition changeBounds = new CameraChangeBoundsTransition(true);
        changeBounds.setDuration(300);
        categoryFragment.setSharedElementEnterTransition(changeBounds);
        final CameraChangeBoundsTransition outBounds = new CameraChangeBoundsTransition(false);
        outBounds.setDuration(300);
        categoryFragment.setSharedElementReturnTransition(outBounds);

        // Replaces the camera control layout and adds the change to the back stack, so the
        // popBackStack call in exitArPage brings the previous screen back.
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction()
                .replace(R.id.videotool_camera_control_layout, categoryFragment)
                .addToBackStack(null);
        // Each caller-supplied view is registered under its given name; the transition name is
        // read only when debug logging is on.
        if (sharedElements != null && sharedElements.length > 0) {
            for (Pair<View, String> sharedElement : sharedElements) {
                if (AppConfigure.isDebugLogEnabled()) {
                    String shareName = ViewCompat.getTransitionName(sharedElement.first);
                    PartyLog.debug(TAG, "ShareView Info{ "
                            + "view=" + sharedElement.first
                            + " shareName=" + shareName
                            + " }.");
                }
                transaction.addSharedElement(sharedElement.first, sharedElement.second);
            }
        }
        transaction.commitAllowingStateLoss();
    }

}
