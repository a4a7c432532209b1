/*
 * Shows recorded clips for preview: a player area, a horizontal strip of clip items that can be
 * reordered by dragging, a play button, and delete and return buttons. It implements the
 * contract's view, so the presenter drives it through those methods, while its own listeners turn
 * taps, long presses, strip drags, back presses and touches into presenter calls. The arguments
 * built by newInstance supply the records and aspect that initData reads. isLoading gates input,
 * and the static isFreshStart flag decides whether initData continues.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renvozo.partynow.framework.widget.PowerfulRV;
import com.renvozo.partynow.videotool.app.videopreview.activity.VideoPreviewActivity;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.model.VideoEntity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoPreviewFragment extends BaseMvpFragment<VideoPreviewContract.AbstractVideoPreviewPresenter> implements View
        .OnClickListener, ActivityCallback, VideoPreviewContract.VideoPreviewView {

    private static final String TAG = "VideoPreviewFragment";

    /**
     * This key and KEY_VIDEO_PATHS must match between newInstance, which writes them, and
     * initData, which reads them.
     */
    private static final String CAMERA_PREVIEW_RATIO = "key_for_camera_preview_ratio";
    private static final String KEY_VIDEO_PATHS = "key_video_paths";
    /**
     * Duration passed to startScrollBy when ensureItemVisible scrolls the strip;
     * PLAY_VIEW_ANIM_DURATION times the play button fade.
     */
    private static final int RV_ANIM_DURATION = 300;
    private static final long PLAY_VIEW_ANIM_DURATION = 210L;

    private LinearLayout deleteLayout;
    private FrameLayout containerLayout;
    private RelativeLayout controlLayout;
    private ImageView coverImageView;
    private ImageView playImageView;

    public ProgressBar prepareProgressBar;
    private PowerfulRV framesRecyclerView;
    public LinearLayoutManager layoutManager;
    private VideoPreviewAdapter frameAdapter;
    private ImageView returnImageView;

    public GestureDetector gestureDetector;

    /**
     * Holds the most recently requested visibility of the play button, not the view's actual
     * state. The animator listeners compare against it so that a stale fade cannot override a
     * newer request.
     */
    public int playViewVisibility = View.GONE;

    public ViewAnimator showAnimator;
    public ViewAnimator hideAnimator;

    /**
     * Starts true, so clicks, back presses and touches are ignored until hideLoading clears it.
     */
    public boolean isLoading = true;

    private Don deleteDialog;

    /**
     * Uptime at the latest onResume; onPause subtracts it to detect a pause that comes right after
     * resume.
     */
    private long resumeTimeMillis;

    private FragmentCallbacks lifecycleDispatcher;
    /**
     * Static, so it is shared by every instance and outlives a recreated fragment within the same
     * process.
     */
    public static boolean isFreshStart = true;

    @Override
    protected VideoPreviewContract.AbstractVideoPreviewPresenter createPresenter() {
        return createPresenter6();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    protected VideoPreviewContract.AbstractVideoPreviewPresenter createPresenter6() {
        return new VideoPreviewPresenter();
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.videotool_video_preview_fragment, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Only a creation without saved state resets the flag to true; a restore keeps whatever
        // the last onPause left.
        if (savedInstanceState == null) {
            isFreshStart = true;
        }
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.videotool_preview_video_delete_ll);
        containerLayout = (FrameLayout) rootView.findViewById(R.id.videotool_preview_video_container_fl);
        coverImageView = (ImageView) rootView.findViewById(R.id.videotool_preview_video_cover_iv);
        playImageView = (ImageView) rootView.findViewById(R.id.videotool_preview_video_play_iv);
        framesRecyclerView = (PowerfulRV) rootView.findViewById(R.id.videotool_preview_video_frames_rv);

        controlLayout = (RelativeLayout) rootView.findViewById(R.id.videotool_preview_video_control_rl);
        prepareProgressBar = (ProgressBar) rootView.findViewById(R.id.videotool_preview_video_prepare_lav);
        returnImageView = (ImageView) rootView.findViewById(R.id.videotool_preview_video_return_iv);
    }

    @Override
    protected void initData() {
        deleteLayout.setOnClickListener(this);
        returnImageView.setOnClickListener(this);
        playImageView.setOnClickListener(this);
        Bundle bundle = getArguments();
        // Assumes arguments were set, as newInstance does; a fragment built any other way has a
        // null bundle and throws here.
        ArrayList<RecordEntity> recordEntityList = bundle.getParcelableArrayList(KEY_VIDEO_PATHS);

        Serializable extra = bundle.getSerializable(CAMERA_PREVIEW_RATIO);
        // Falls back to full-screen portrait when the extra is missing or is not a
        // CameraPreviewAspect.
        CameraPreviewAspect aspect = CameraPreviewAspect.FULLSCREEN_PORTRAIT;
        if (extra instanceof CameraPreviewAspect) {
            aspect = (CameraPreviewAspect) extra;
        }
        // The presenter gets the data before the isFreshStart check, so this runs even on the path
        // that then returns.
        presenter.initData(recordEntityList, aspect);
        // Reached on a restore after an onPause that set the flag false; the UI is not built and
        // SystemUtils2.killCurrentProcess is called instead.
        if (!isFreshStart) {
            SystemUtils2.killCurrentProcess();
            return;
        }
        // layoutManager, frameAdapter and gestureDetector are created only in the else branch, so
        // they stay null on this error path.
        if (presenter.hasVideoError()) {
            PartyLog.warn(TAG, "initEventAndData->isVideoError");
            showToastRes(R.string.common_system_error);
            exitWithCancel();
        } else {
            framesRecyclerView.setIsProcessSlideConflict(false);
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            framesRecyclerView.setLayoutManager(layoutManager);

            VideoPreviewAdapter.ItemSelectListener selectListener = new VideoPreviewAdapter.ItemSelectListener() {
                @Override
                public void onItemLongPress(int pos, boolean isLongPressed, VideoEntity videoEntity) {
                    PartyLog.debug(TAG, "onItemLongPressed->pos:" + pos + " videoEntity:" + videoEntity);
                    presenter.onItemLongPressed(pos, isLongPressed, videoEntity);
                }

                @Override
                public void onItemClick(int pos, VideoEntity videoEntity) {
                    PartyLog.debug(TAG, "onItemTaped->pos:" + pos + " videoEntity:" + videoEntity);
                    // A tap on an item seeks playback to that clip's start time rather than just
                    // selecting it.
                    presenter.seekToTime(videoEntity.getStartTime());
                }

                @Override
                public void onPlayingPosChanged(int newPlayingPos, int oldPlayingPos) {
                    PartyLog.debug(TAG, "onPlayingItemChanged->newPlayingPos:" + newPlayingPos + " oldPlayingPos:" + oldPlayingPos);
                    // Scrolls the strip only if the newly playing item lies outside the visible
                    // range.
                    ensureItemVisible(newPlayingPos);
                }
            };

            frameAdapter = new VideoPreviewAdapter(getContext(), framesRecyclerView);
            frameAdapter.setSelectListener(selectListener);
            framesRecyclerView.setAdapter(frameAdapter);

            framesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    PartyLog.debug(TAG, "onScrollStateChanged->newState:" + newState);
                    // Only the moment a user drag starts matters. If the adapter's last item is
                    // already visible the drag is ignored; otherwise playback is toggled. For
                    // example, with 5 items, a last visible item of 4 ignores the drag, while 2
                    // toggles playback.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        if (lastVisibleItem != RecyclerView.NO_POSITION) {
                            int totalCount = frameAdapter.getItemCount();
                            if (lastVisibleItem == totalCount - 1) {
                                PartyLog.debug(TAG, "onScrollStateChanged->list length is shorter than screen width, ignore this");
                            } else {
                                if (presenter != null) {
                                    presenter.onTogglePlayback();
                                }
                            }
                        }
                    }
                }
            });

            SpacingItemDecoration spaceItemDecoration = new SpacingItemDecoration();
            spaceItemDecoration.setSpacing(getContext(), 12.0F, 12.0F, 3.0F, 3.0F);
            framesRecyclerView.addItemDecoration(spaceItemDecoration);

            // The callback wraps the adapter so drags reorder its items, and the adapter gets the
            // same ItemTouchHelper that is attached to the strip.
            ItemMoveCallback mDragListener = new ItemMoveCallback(frameAdapter);
            ItemTouchHelper mItemDragStartListener = new ItemTouchHelper(mDragListener);
            mItemDragStartListener.attachToRecyclerView(framesRecyclerView);

            frameAdapter.setDragListener(mItemDragStartListener);
            containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // once the player container has a size, hand it to the presenter and stop listening
                            int width = containerLayout.getWidth();
                            int height = containerLayout.getHeight();
                            // A pass where either side is still 0, such as 1080x0 before
                            // measuring, is skipped and the listener waits for the next pass.
                            if (width != 0 && height != 0) {
                                presenter.onPreviewSizeKnown(width, height);
                                containerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });

            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning false on down makes the detector ignore the rest of the gesture,
                    // so no tap toggles playback while loading.
                    if (isLoading) {
                        return false;
                    }
                    // The presenter's answer decides whether this touch can go on to reach
                    // onSingleTapUp.
                    return presenter.onPreviewTouched(e.getX(), e.getY());
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    presenter.onTogglePlayback();
                    return true;
                }
            });
            // The listener returns the detector's result, so the control layout consumes a touch
            // sequence only when onDown accepted it.
            controlLayout.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
        }
    }

    @Override
    public boolean consumesBackPress() {
        PartyLog.debug(TAG, "onBackKeyPressed->");
        // Back is always reported as consumed, even when a fast click or loading causes it to be
        // ignored, so the host never runs its own back handling from here.
        if (isFastClick() || isLoading) {
            return true;
        }
        presenter.exitPreview();
        return true;
    }

    @Override
    public boolean setResultWhenExit() {
        PartyLog.debug(TAG, "setResultWhenExit->");
        FragmentActivity activity = getActivity();
        // Finishes only when hosted by VideoPreviewActivity; the instanceof check also covers a
        // null activity.
        if (activity != null && activity instanceof VideoPreviewActivity) {
            final boolean needReturn = presenter.isVideosSequenceChanged();
            PartyLog.debug(TAG, "onBackKeyPressed->isVideosSequenceChanged:" + needReturn);
            // An OK result carrying the reordered list is set only when the sequence changed;
            // otherwise the result is canceled with no data.
            if (needReturn) {
                Intent intent = new Intent();
                ArrayList<VideoEntity> videoEntities = presenter.getVideosResult();
                intent.putParcelableArrayListExtra("extra_videos_preview_result", videoEntities);
                activity.setResult(Activity.RESULT_OK, intent);
            } else {
                activity.setResult(Activity.RESULT_CANCELED, null);
            }
            activity.finish();
            // Called after finish so the exit uses the slide-down animation, with 0 for no enter
            // animation.
            activity.overridePendingTransition(0, R.anim.framework_push_bottom_out);
        }
        return true;
    }

    @Override
    public void exitWithCancel() {
        PartyLog.debug(TAG, "exitWidthCancel->");
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof VideoPreviewActivity) {
            activity.setResult(Activity.RESULT_CANCELED, null);
            activity.finish();
            activity.overridePendingTransition(0, R.anim.framework_push_bottom_out);
        }
    }

    @Override
    public void pausePlayback() {
        // Only the adapter's item progress state changes here; the player itself is not touched.
        frameAdapter.resetSelectedProgress();
    }

    @Override
    public void resumePlayback() {
        // Hides the adapter's progress bars; the player is not touched.
        frameAdapter.hideProgressBars();
    }

    @Override
    public void onClick(View v) {
        if (isFastClick() || isLoading) {
            return;
        }
        int id = v.getId();
        if (id == R.id.videotool_preview_video_delete_ll) {
            if (!isLoading) {
                showDeleteConfirm();
            }
        } else if (id == R.id.videotool_preview_video_return_iv) {
            presenter.exitPreview();
        } else if (id == R.id.videotool_preview_video_play_iv) {
            if (!isLoading) {
                // when click on control button to resume playback, ensure the selected one in view frame
                ensureItemVisible(frameAdapter.getSelectedPos());
                presenter.play();
            }
        }
    }

    @Override
    public void setDeleteButtonVisible(boolean visible) {
        deleteLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setControlsVisible(boolean visible) {
        int newVisibility = visible ? View.VISIBLE : View.GONE;
        // A request matching the last one is ignored, so repeated calls do not restart the fade.
        if (playViewVisibility != newVisibility) {
            playViewVisibility = newVisibility;
            if (visible) {
                // The opposite animator is cancelled first so that a fade in and a fade out never
                // run at the same time.
                if (hideAnimator != null) {
                    hideAnimator.cancel();
                }
                // Each animator is built once on first use and reused through restart afterwards.
                if (showAnimator == null) {
                    showAnimator = ViewAnimator.animate(playImageView)
                            .fadeIn()
                            .setStartListener(() -> {
                                // The start listener rechecks the flag, so a show that has since
                                // been superseded by a hide does not make the button visible.
                                if (playViewVisibility == View.VISIBLE) {
                                    playImageView.setVisibility(View.VISIBLE);
                                }
                            })
                            .setDuration(PLAY_VIEW_ANIM_DURATION)
                            .start();
                } else {
                    showAnimator.restart();
                }
            } else {
                if (showAnimator != null) {
                    showAnimator.cancel();
                }
                if (hideAnimator == null) {
                    hideAnimator = ViewAnimator.animate(playImageView)
                            .fadeOut()
                            .setEndListener(() -> {
                                // The button is set to GONE only if hiding is still the latest
                                // request. A hide followed quickly by a show therefore leaves it
                                // visible.
                                if (playViewVisibility == View.GONE) {
                                    playImageView.setVisibility(View.GONE);
                                }
                            })
                            .setDuration(PLAY_VIEW_ANIM_DURATION)
                            .start();
                } else {
                    hideAnimator.restart();
                }
            }
        }
    }

    @Override
    public FragmentActivity getHostActivity() {
        return this.getActivity();
    }

    @Override
    public ViewGroup getPlayerContainer() {
        return containerLayout;
    }

    @Override
    public void showCoverBitmap(Bitmap bitmap) {
        // An invalid bitmap is ignored and the previous cover stays on screen.
        if (BitmapUtils.isBitmapValid(bitmap)) {
            coverImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setCoverVisible(boolean visible) {
        coverImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public List<VideoEntity> getVideoEntities() {
        // Null before initData has built the adapter, and on the video-error path.
        return frameAdapter == null ? null : frameAdapter.getVideoList();
    }

    @Override
    public void setVideoEntities(List<VideoEntity> videoEntities) {
        if (frameAdapter != null) {
            frameAdapter.setVideoList(videoEntities);
        }
    }

    @Override
    public int getCurrentPosition() {
        return frameAdapter.getSelectedPos();
    }

    @Override
    public VideoEntity getCurrentEntity() {
        return frameAdapter.getSelectedEntity();
    }

    @Override
    public void removeItemFromRv(int removedPos, int newSelectedPos) {
        PartyLog.debug(TAG, "removeItemInRv->removedPos:" + removedPos + " newSelectedPos:" + newSelectedPos);
        ArrayList<VideoEntity> videoEntities = frameAdapter.getVideoList();
        // For example, with 3 clips a removedPos of 3 or -1 only logs a warning and leaves the
        // list and selection unchanged.
        if (videoEntities == null || videoEntities.isEmpty() || removedPos < 0
                || removedPos >= videoEntities.size()) {
            PartyLog.warn(TAG, "removeItemInRv->videoEntities is empty or removedPos is invalid!");
        } else {
            videoEntities.remove(removedPos);
            // update recycler view
            frameAdapter.removeItem(removedPos);
            // let adapter know which one should be selected
            frameAdapter.setSelectedPos(newSelectedPos);
            // update selected status
            frameAdapter.refreshSelection(newSelectedPos);
        }
    }

    @Override
    public void setPlaybackEnabled(boolean enabled) {
        // The dragging flag is always true here; setItemsEnabled passes the caller's flag instead.
        frameAdapter.setPlaying(enabled, true);
    }

    @Override
    public void setItemsEnabled(boolean enabled, boolean isDragging) {
        frameAdapter.setPlaying(enabled, isDragging);
    }

    @Override
    public void setTrimRange(long startOffset, long endOffset) {
        frameAdapter.setPlayProgress(startOffset, endOffset);
    }

    @Override
    public void selectItem(int newSelectedPos, boolean isLongPressed) {
        frameAdapter.setSelectedPos(newSelectedPos);
        // Only a long-press selection scrolls the strip to the item.
        if (isLongPressed) {
            ensureItemVisible(newSelectedPos);
        }
    }

    @Override
    public void setCurrentPosition(int newPlayingPos) {
        frameAdapter.setPlayingPos(newPlayingPos);
    }

    /**
     * scroll the recycler view when the item at pos lies outside the visible range;
     * returns whether it was already within that range
     */
    public boolean ensureItemVisible(int pos) {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        // The range is inclusive on both ends. For example, with first 2 and last 5, a pos of 5
        // counts as visible, while 6 scrolls and returns false. On an empty strip both ends are
        // NO_POSITION (-1), so any valid pos scrolls.
        boolean completeVisible = pos >= firstVisibleItem && pos <= lastVisibleItem;
        if (!completeVisible) {
            int startScroll = RecyclerScrollUtils.scrollToFirstItem(framesRecyclerView, pos,
                    DisplayUtils.dpToPx(getContext(), 60.0F),
                    DisplayUtils.dpToPx(getContext(), 3.0F));
            // A zero distance from the helper means there is nothing to scroll, so no animation is
            // started.
            if (startScroll != 0) {
                PartyLog.debug(TAG, "checkItemCompleteVisible->startScroll->pos:" + pos + " startScroll:" +
                        startScroll);
                framesRecyclerView.startScrollBy(startScroll, 0, RV_ANIM_DURATION);
            }
        }
        return completeVisible;
    }

    @Override
    protected boolean shouldAttachToActivity() {
        return true;
    }

    @Override
    public void onResume() {
        // The dispatcher is notified before super.onResume runs.
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.onResume(this);
        }

        super.onResume();
        // Called on every resume; its return value is ignored.
        presenter.isReady();
        resumeTimeMillis = SystemClock.uptimeMillis();
    }

    @Override
    public void onPause() {
        long dx = SystemClock.uptimeMillis() - resumeTimeMillis;
        // Uptime is in milliseconds. For example, a resume at 1000 and a pause at 1010 gives dx
        // 10, so the presenter, the dispatcher and isFreshStart are left untouched; a pause at
        // 1020 gives dx 20 and is handled.
        boolean isFastResume = dx < 15;
        PartyLog.debug(TAG, "PN-1663 onPause() called dx=" + dx);
        if (!isFastResume) {
            // Holds the negation of FragmentUtils.isUnavailable and is passed to the presenter as
            // keepMvLifeCycle.
            boolean isUnavailable = !FragmentUtils.isUnavailable(this);
            presenter.onStateChanged(this, isUnavailable);
            if (lifecycleDispatcher != null) {
                lifecycleDispatcher.onPause(this);
            }

            // This sets the flag to FragmentUtils.isUnavailable(this). A pause while that returns
            // false therefore leads a later restored initData to call killCurrentProcess.
            isFreshStart = !isUnavailable;
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released only after the fragment's own destroy has run.
        presenter.release();
    }

    @Override
    public void showLoading() {
        isLoading = true;
        prepareProgressBar.setVisibility(View.VISIBLE);
        // Hides the play button and blocks strip touches; hideLoading clears the flag and touches
        // but leaves the button hidden.
        setControlsVisible(false);
        framesRecyclerView.setIsTouchable(false);
    }

    @Override
    public void hideLoading() {
        prepareProgressBar.setVisibility(View.GONE);
        isLoading = false;
        framesRecyclerView.setIsTouchable(true);
    }

    @Override
    public void attachListener(LifecycleCallbacks<?> listener) {
        // The cast throws ClassCastException for any listener that is not a FragmentCallbacks.
        this.lifecycleDispatcher = (FragmentCallbacks) listener;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        // The dispatcher is notified before super in attach and resume; in pause the
        // notification also runs before super.
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.onAttach(this, context);
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void showDeleteConfirm() {
        // The dialog is built on the first request and reused afterwards. Its positive action
        // deletes the current video and then records the deletion in EditStatistics.
        if (deleteDialog == null) {
            deleteDialog = new Don.Builder(getActivity())
                    .setLayoutType(5)
                    .setDimAmount(0.5f)
                    .setThemeRes(R.style.DonStyle)
                    .setMessageRes(R.string.videotool_video_confirm_delete_cur_video)
                    .setDismissOnTouch(false)
                    .setPositiveTextRes(R.string.common_sure)
                    .setPositiveAction(() -> {
                        presenter.deleteCurrentVideo();
                        EditStatistics.getInstance().markDeleteSelected();
                    })
                    .setNegativeTextRes(R.string.common_cancel).build();
        }
        deleteDialog.show();
    }

    public static VideoPreviewFragment newInstance(ArrayList<RecordEntity> videoResult, CameraPreviewAspect
            aspect) {
        // Stores the records and aspect under the two keys initData reads; this is the only code
        // shown that sets the arguments.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_VIDEO_PATHS, videoResult);
        bundle.putSerializable(CAMERA_PREVIEW_RATIO, aspect);
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

}
