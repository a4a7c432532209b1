/*
 * Shows one thumbnail per video clip in a horizontal strip and keeps them in step with selection,
 * drag-reordering and playback. Taps and long presses on a row go through a per-row gesture
 * detector; a long press starts an ItemTouchHelper drag that calls onItemMoved, and the list's
 * ACTION_UP, forwarded through onDispatchTouchEvent, ends the drag and reports a reorder. The host
 * feeds playback time into setPlayProgress, which maps it to a clip and updates that clip's bar
 * and its neighbours'. Position fields such as selectedPos, playingPos, dragPos and pendingPos are
 * shared by the adapter and every holder's gesture listener.
 */
package unnamed;

import android.content.Context;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvozo.library.camera.util.MTGestureDetector;
import com.renvozo.partynow.framework.widget.PowerfulRV;
import com.renvozo.partynow.videotool.model.VideoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the list's touch-dispatch listener, so it sees finger-up even when the row's own
 * detector does not.
 */
public class VideoPreviewAdapter extends RecyclerView.Adapter<VideoPreviewAdapter.VideoFrameViewHolder>
        implements ItemDragListener, PowerfulRV.OnTouchEventDispatchListener {

    private static final String TAG = "VideoPreviewAdapter";

    /**
     * Used to inflate rows in onCreateViewHolder.
     */
    private Context context;
    /**
     * Adapter-owned copy of the clips; stays null until setVideoList gets a non-empty list, which
     * getItemCount reports as zero items.
     */
    private ArrayList<VideoEntity> videoList;
    /**
     * Used to find on-screen holders by adapter position; off-screen positions yield no holder.
     */
    private PowerfulRV framesView;
    private DisplayImageOptions displayOptions;
    /**
     * Scale animation of the row being long-pressed; its end listener nulls it, so a non-null
     * value means that animation is still running.
     */
    private ViewAnimator animator;
    private boolean isPlaying;
    /**
     * Current adapter position of the row being dragged, or -1; onItemMoved keeps it updated as
     * the row travels.
     */
    private int dragPos = -1;
    private int playingPos = 0;
    /**
     * Row showing the selection marker while not playing; playback and moves also overwrite it.
     */
    private int selectedPos = 0;
    /**
     * Position where the current long press began, or -1; ACTION_UP compares it with dragPos to
     * detect a real reorder.
     */
    private int pendingPos = -1;

    private ItemTouchHelper dragListener;
    private ItemSelectListener selectListener;

    public VideoPreviewAdapter(Context context, PowerfulRV framesRv) {
        this.context = context;
        this.framesView = framesRv;
        // The size object is handed to the image downloader through extraForDownloader.
        ThumbnailSize size = new ThumbnailSize(300, 300, 80);
        size.setKeepAspect(true);
        size.setFilterBitmap(true);
        // RGB_565 stores two bytes per pixel with no alpha, halving thumbnail memory compared with
        // ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.videotool_preview_video_frame_holder_bg)
                .extraForDownloader(size)
                .build();
        framesRv.setOnTouchEventDispatchListener(this);
    }

    /**
     * A null or empty argument is ignored, so the previous clips and display stay as they were.
     */
    public void setVideoList(List<VideoEntity> videoList) {
        if (videoList == null || videoList.isEmpty()) {
            return;
        }
        if (this.videoList == null) {
            this.videoList = new ArrayList<>();
        } else {
            // The list is refilled in place rather than replaced, so the reference getVideoList
            // returned earlier shows the new contents.
            this.videoList.clear();
        }
        this.videoList.addAll(videoList);
        refresh();
    }

    @Override
    public void onDispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            PartyLog.debug(TAG, "onTouchEventDispatch->ACTION_UP! mCurDragPos:" + dragPos);
            // After a drag onItemMoved has moved dragPos, so a mismatch means the clip really
            // changed place; for example, a long press at 2 dragged to 4 leaves pendingPos 2 and
            // dragPos 4, and a reorder is recorded.
            if (pendingPos != -1 && pendingPos != dragPos) {
                PartyLog.debug(TAG, "adjustOrder->ACTION_UP");
                EditStatistics.getInstance().setReorderFlag();
                EventReporter2.onEvent("PreviewAdjustSelect");
            }
            // Cleared on every finger-up so the next gesture starts fresh.
            pendingPos = -1;
            if (dragPos >= 0) {
                VideoFrameViewHolder viewHolder = getViewHolder(dragPos);
                if (viewHolder != null) {
                    // The pop-out animation is stopped first so it cannot keep scaling while
                    // resetScale animates back to 1.
                    if (animator != null) {
                        animator.cancel();
                    }
                    if (viewHolder.isScaled()) {
                        viewHolder.resetScale();
                    }
                }
                dragPos = -1;
            }
        }
    }

    @Override
    public VideoFrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.videotool_preview_video_frame_item, parent, false);
        return new VideoFrameViewHolder(itemView);
    }

    /**
     * The image load is started on every bind because the view may be recycled from another clip.
     */
    @Override
    public void onBindViewHolder(VideoFrameViewHolder holder, int position) {
        VideoEntity videoEntity = videoList.get(position);
        ImageLoaderHolder.displayVideoFrame(videoEntity.getPath(),
                videoEntity.getRawStart(),
                videoEntity.getClipRegion(),
                videoEntity.getRotation(),
                holder.frameView, displayOptions, null);
        PartyLog.debug(TAG, "onBindViewHolder->position:" + position + " mIsPlayingState:" + isPlaying + " mCurSelectedPos:" + selectedPos);
        PartyLog.debug(TAG, "onBindViewHolder->mCurPlayingPos:" + playingPos);
        if (isPlaying) {
            // The max must be set before setProgressInverted, which subtracts from the current
            // max.
            holder.progressBar.setMax((int) videoEntity.getDuration());
            // Clips before the playing one show as fully played, the playing one shows its stored
            // progress, later ones show nothing played.
            if (position < playingPos) {
                holder.setProgressInverted((int) videoEntity.getDuration());
                PartyLog.debug(TAG, "onBindViewHolder->已播放的item max:" + videoEntity.getDuration() + " progress:" + videoEntity.getDuration());
            } else if (position == playingPos) {
                holder.setProgressInverted((int) videoEntity.getProgress());
                PartyLog.debug(TAG, "onBindViewHolder->当前播放item max:" + videoEntity.getDuration() + " progress:" + videoEntity.getProgress());
            } else {
                holder.setProgressInverted(0);
                PartyLog.debug(TAG, "onBindViewHolder->还未播放的item max:" + videoEntity.getDuration() + " progress:0");
            }
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.selectedView.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            // While playing, the selection marker is hidden and the progress bar takes its place.
            holder.selectedView.setVisibility(position == selectedPos ? View.VISIBLE : View.GONE);
        }
        // A recycled view may still carry the drag scale, so it is snapped back to 1 without
        // animating.
        if (holder.isScaled()) {
            holder.itemView.setScaleX(1);
            holder.itemView.setScaleY(1);
        }
    }

    @Override
    public int getItemCount() {
        return videoList == null ? 0 : videoList.size();
    }

    /**
     * Swaps the two entries rather than shifting the ones in between; dragPos and selectedPos then
     * follow the dragged clip to its new slot.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        PartyLog.debug(TAG, "onItemDrag->from:" + fromPosition + " to:" + toPosition);
        VideoEntity temp = videoList.get(fromPosition);
        VideoEntity toObj = videoList.get(toPosition);
        videoList.set(toPosition, temp);
        videoList.set(fromPosition, toObj);
        notifyItemMoved(fromPosition, toPosition);
        dragPos = toPosition;
        selectedPos = dragPos;
    }

    public ArrayList<VideoEntity> getVideoList() {
        return videoList;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    /**
     * Returns null when there are no clips or selectedPos is outside the list.
     */
    public VideoEntity getSelectedEntity() {
        if (videoList != null && selectedPos >= 0 && selectedPos < videoList.size()) {
            return videoList.get(selectedPos);
        }
        return null;
    }

    /**
     * Rebinds every row only when the state actually changes and the caller asks for it with
     * related.
     */
    public void setPlaying(boolean isPlaying, boolean related) {
        if (this.isPlaying != isPlaying) {
            this.isPlaying = isPlaying;
            if (related) {
                refresh();
            }
        }
    }

    /**
     * curProgress is a time on the whole sequence; each clip's own progress is curProgress minus
     * the clip's start time.
     */
    public void setPlayProgress(long curProgress, long totalDuration) {
        if (videoList == null || videoList.size() == 0) {
            return;
        }
        // A time outside every clip gives -1, and then nothing is updated.
        int curPos = findPlayingPos(curProgress);
        PartyLog.debug(TAG, "setPlayProgress->curProgress:" + curProgress + " playingPos:" + curPos + " mCurPlayingPos:" + playingPos + ", totalDuration = " + totalDuration);
        if (curPos >= 0) {
            if (playingPos != curPos) {
                int oldPlayingPos = playingPos;
                PartyLog.debug(TAG, "setPlayProgress->playingPos changed! newPos:" + curPos + " oldPos:" + oldPlayingPos + " curProgress:" + curProgress);
                // Seeking backwards: the new clip gets its partial progress and every clip after
                // it up to the old playing clip is reset to zero.
                if (curPos < playingPos) {
                    VideoEntity newEntity = videoList.get(curPos);
                    newEntity.setProgress(curProgress - newEntity.getStartTime());
                    VideoFrameViewHolder viewHolder = getViewHolder(curPos);
                    if (viewHolder != null) {
                        viewHolder.setProgressInverted((int) newEntity.getProgress());
                    }
                    // For example, moving from clip 3 back to clip 1 resets clips 2 and 3.
                    for (int curIndex = curPos + 1; curIndex <= oldPlayingPos; curIndex++) {
                        VideoEntity previousEntity = videoList.get(curIndex);
                        previousEntity.setProgress(0);
                        viewHolder = getViewHolder(curIndex);
                        if (viewHolder != null) {
                            viewHolder.setProgressInverted((int) previousEntity.getProgress());
                        }
                    }
                } else {
                    // Moving forwards: every clip from the old playing one up to the one before
                    // the new clip is marked fully played.
                    VideoEntity newEntity = videoList.get(curPos);
                    newEntity.setProgress(curProgress - newEntity.getStartTime());
                    VideoFrameViewHolder viewHolder = getViewHolder(curPos);
                    if (viewHolder != null) {
                        viewHolder.setProgressInverted((int) newEntity.getProgress());
                    }
                    for (int index = oldPlayingPos; index < curPos; index++) {
                        VideoEntity previousEntity = videoList.get(index);
                        previousEntity.setProgress(previousEntity.getDuration());
                        viewHolder = getViewHolder(index);
                        if (viewHolder != null) {
                            viewHolder.setProgressInverted((int) previousEntity.getProgress());
                        }
                    }
                }
                // The selection follows playback so the marker sits on the playing clip once
                // playback stops.
                playingPos = curPos;
                selectedPos = playingPos;

                if (selectListener != null) {
                    selectListener.onPlayingPosChanged(playingPos, oldPlayingPos);
                }
            } else {
                // Same clip as before: only its own progress moves on, and only when its row is on
                // screen.
                VideoFrameViewHolder viewHolder = getViewHolder(curPos);
                if (viewHolder != null) {
                    VideoEntity entity = videoList.get(curPos);
                    long progress = curProgress - entity.getStartTime();
                    entity.setProgress(progress);
                    viewHolder.setProgressInverted((int) progress);
                }
            }
        }
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }

    /**
     * The entity at pos has already left the list (removeItemFromRv changes it in place).
     */
    public void removeItem(int pos) {
        // The caller has already removed the entity, so these calls only tell the list what
        // happened.
        notifyItemRemoved(pos);
        // Rows after the removed one are rebound so they pick up their new positions; with 5 items
        // left and pos 2, positions 2 to 4 are refreshed.
        notifyItemRangeChanged(pos, getItemCount() - pos);
    }

    public void refreshSelection(int pos) {
        notifyItemChanged(pos);
    }

    /**
     * 根据播放时间得到当前播放的视频item对象
     *
     * @param curProgress 当前播放时间
     * @return 视频对象在列表中的index
     */
    private int findPlayingPos(long curProgress) {
        // Each clip covers start inclusive to end exclusive, except the last, which also includes
        // its end.
        for (int index = 0; index < videoList.size(); index++) {
            VideoEntity videoEntity = videoList.get(index);
            long start = videoEntity.getStartTime();
            long end = videoEntity.getEndTime();
            // For clips spanning 0 to 3000 and 3000 to 7000, a time of 3000 gives index 1, 7000
            // also gives index 1 because it is the last clip, and 7001 gives -1.
            if (curProgress >= start && (index == (videoList.size() - 1) ? curProgress <= end : curProgress < end)) {
                return index;
            }
        }
        return -1;
    }

    private VideoFrameViewHolder getViewHolder(int pos) {
        if (pos < 0) {
            return null;
        }
        // Yields null for positions that are not laid out, which callers treat as rows to skip or
        // to refresh by notification.
        View itemView = framesView.getLayoutManager().findViewByPosition(pos);
        return itemView != null ? (VideoFrameViewHolder) framesView.getChildViewHolder(itemView) : null;
    }

    public void setPlayingPos(int playingPos) {
        this.playingPos = playingPos;
    }

    public void setSelectListener(ItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Assumes selectedPos is a valid index into a non-null list; the entity is reset even when its
     * row is off screen.
     */
    public void resetSelectedProgress() {
        VideoEntity entity = videoList.get(selectedPos);
        entity.setProgress(0);
        VideoFrameViewHolder viewHolder = getViewHolder(selectedPos);
        if (viewHolder != null) {
            viewHolder.setProgressInverted(0);
        }
    }

    public void hideProgressBars() {
        // Requires the list to use a LinearLayoutManager, or the cast fails.
        LinearLayoutManager manager = (LinearLayoutManager) framesView.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        // With no visible items both positions are -1, the loop runs once with -1, and
        // getViewHolder returns null, so nothing is touched.
        while (first <= last) {
            VideoFrameViewHolder holder = getViewHolder(first);
            if (holder != null) {
                holder.progressBar.setVisibility(View.GONE);
            }
            first++;
        }
    }

    public void setDragListener(ItemTouchHelper dragListener) {
        this.dragListener = dragListener;
    }

    private void refresh() {
        notifyDataSetChanged();
    }

    /**
     * -------------------- VideoFrameViewHolder -----------------------
     */
    class VideoFrameViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        private ImageView frameView;
        private View selectedView;
        private ProgressBar progressBar;
        private MTGestureDetector gestureDetector;

        /**
         * The detector is not built here but on the first touch.
         */
        public VideoFrameViewHolder(View itemView) {
            super(itemView);
            this.frameView = (ImageView) itemView.findViewById(R.id.videotool_preview_video_item_frame_iv);
            this.selectedView = itemView.findViewById(R.id.videotool_preview_video_item_selected_view);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.videotool_preview_video_item_progress_pb);
            itemView.setOnTouchListener(this);
            // Haptics are off for the view, so the only vibration is the explicit one at drag
            // start, which ignores that setting.
            itemView.setHapticFeedbackEnabled(false);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (gestureDetector == null) {
                gestureDetector = new MTGestureDetector(frameView.getContext(), gestureListener);
            }
            return gestureDetector.onTouchEvent(event);
        }

        /**
         * Any scale other than exactly 1 counts, including mid-animation values.
         */
        public boolean isScaled() {
            return itemView.getScaleX() != 1;
        }

        /**
         * Animates from the current scale back to 1 over 300 ms, so a row released mid-pop shrinks
         * smoothly.
         */
        public void resetScale() {
            float curScale = itemView.getScaleX();
            ViewAnimator.animate(itemView)
                    .scaleXY(curScale, 1)
                    .decelerate()
                    .setDuration(300)
                    .start();
        }

        // The bar is filled from the end, so the shown value is max minus progress
        private void setProgressInverted(int progress) {
            // For example, with max 5000 and progress 2000 the bar is set to 3000.
            int invertedProgress = progressBar.getMax() - progress;
            progressBar.setProgress(invertedProgress);
        }

        private MTGestureDetector.SimpleOnGestureListener gestureListener
                = new MTGestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onLongPress(MotionEvent e) {
                // The position is read at gesture time because the row may have moved or been
                // rebound since it was created.
                int curItemPos = framesView.getLayoutManager().getPosition(itemView);
                if (curItemPos < 0 || curItemPos >= videoList.size()) {
                    PartyLog.warn(TAG, "cur longPress itemPos is inValid! curPos:" + curItemPos + " count:" + videoList.size());
                    return false;
                }
                // Both start at the pressed position; only dragPos moves during the drag.
                dragPos = curItemPos;
                pendingPos = curItemPos;
                selectedView.setVisibility(View.VISIBLE);
                boolean changeSelectedView = false;
                // When the press lands on another row, the old marker is hidden directly if its
                // row is on screen, otherwise that row is rebound later.
                if (curItemPos != selectedPos) {
                    changeSelectedView = true;
                    int oldSelectedPos = selectedPos;
                    selectedPos = curItemPos;
                    VideoFrameViewHolder oldViewHolder = getViewHolder(oldSelectedPos);
                    if (oldViewHolder != null) {
                        oldViewHolder.selectedView.setVisibility(View.GONE);
                    } else {
                        notifyItemChanged(oldSelectedPos);
                    }
                }
                PartyLog.debug(TAG, "onLongPress->mCurDragPos:" + dragPos);
                // Shrinks to 0.8 and then grows to 1.15, leaving the row enlarged until ACTION_UP
                // calls resetScale.
                animator = ViewAnimator.animate(itemView)
                        .scaleXY(1.0f, 0.8f, 1.15f)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(500)
                        .setEndListener(() -> animator = null)
                        .start();
                // The drag and the vibration happen only when a touch helper has been supplied.
                if (dragListener != null) {
                    VideoFrameViewHolder curViewHolder = getViewHolder(curItemPos);
                    dragListener.startDrag(curViewHolder);
                    itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                }
                if (selectListener != null) {
                    // changed tells the listener whether this press moved the selection.
                    selectListener.onItemLongPress(curItemPos, changeSelectedView, videoList.get(curItemPos));
                }

                return true;
            }

            @Override
            public void onSingleTap(MotionEvent e, MotionEvent raw) {
                int curItemPos = framesView.getLayoutManager().getPosition(itemView);
                if (curItemPos < 0 || curItemPos >= videoList.size()) {
                    PartyLog.warn(TAG, "cur click itemPos is inValid! curPos:" + curItemPos + " count:" + videoList.size());
                    return;
                }
                // A tap is never a drag, so no reorder can be reported for it.
                pendingPos = -1;

                PartyLog.debug(TAG, "onSingleTap->curItemPos:" + curItemPos + " oldItemPos:" + selectedPos);
                if (-1 == curItemPos) {
                    return;
                }

                // Taps that arrive while the strip is scrolling are dropped without changing the
                // selection.
                if (framesView.isScrolling()) {
                    PartyLog.debug(TAG, "onSingleTap->FramesRv.isScrolling so give up this SingleTap. curItemPos:" + curItemPos);
                    return;
                }

                // When not playing, the marker moves to the tapped row the same way as in
                // onLongPress.
                if (!isPlaying) {
                    selectedView.setVisibility(View.VISIBLE);
                    if (curItemPos != selectedPos) {
                        int oldSelectedPos = selectedPos;
                        selectedPos = curItemPos;
                        VideoFrameViewHolder oldViewHolder = getViewHolder(oldSelectedPos);
                        if (oldViewHolder != null) {
                            oldViewHolder.selectedView.setVisibility(View.GONE);
                        } else {
                            notifyItemChanged(oldSelectedPos);
                        }
                    }
                } else {
                    // While playing the marker is hidden, so only the position is recorded for
                    // when playback stops.
                    if (curItemPos != selectedPos) {
                        selectedPos = curItemPos;
                    }
                }
                if (selectListener != null) {
                    selectListener.onItemClick(curItemPos, videoList.get(curItemPos));
                }
            }

            @Override
            public boolean onLongPressUp(MotionEvent longPress) {
                // Returning false leaves the long-press release unhandled, so ending the drag is
                // done by onDispatchTouchEvent.
                return false;
            }

            @Override
            public void onCancel(PointF focus, MotionEvent lastMotion) {
                super.onCancel(focus, lastMotion);
            }
        };
    }

    /**
     * Callbacks through which the host learns about long presses, taps and changes of the playing
     * clip.
     */
    public interface ItemSelectListener {

        void onItemLongPress(int pos, boolean changed, VideoEntity videoEntity);

        void onItemClick(int pos, VideoEntity videoEntity);

        void onPlayingPosChanged(int newPos, int oldPos);

    }
}
