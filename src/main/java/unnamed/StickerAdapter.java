/*
 * Binds sticker cards in a RecyclerView, dimming unselected or not-yet-usable stickers and showing
 * a spinner while one downloads. Each row handles its own touches: press dims it, and release
 * restores the alpha and calls handleClick. handleClick selects a usable sticker, reports a
 * version limit or an offline tap, or asks the listener to start a download. selectedPosition is
 * read by binding, setSelectedPosition and updateTaskProgress; visible rows are restyled directly
 * and off-screen rows are marked changed. setData puts a placeholder at index 0, so adapter
 * positions are one ahead of the caller's list.
 */
package unnamed;

import android.annotation.SuppressLint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvozo.partynow.framework.model.bean.StickerBean;
import com.renvozo.partynow.videotool.app.recordfinish.activity.RecordFinishActivity;

import java.util.List;

public class StickerAdapter extends BaseItemAdapter<StickerBean> {
    private StickerClickListener listener;
    private DisplayImageOptions stickerOptions;
    /**
     * Adapter position of the chosen sticker; it starts at 0, the placeholder slot that setData
     * adds.
     */
    private int selectedPosition = 0;
    /**
     * Captured in onAttachedToRecyclerView; until then getViewHolder returns null and
     * scrollToPosition cannot be used.
     */
    private RecyclerView recyclerView;

    public StickerAdapter(Context context, List<StickerBean> list) {
        super(context, list);
        if (null == stickerOptions) {
            // The loading and failure states both show the default sticker drawable, and loaded
            // images are cached in memory and on disk.
            stickerOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.videotool_sticker_item_default)
                    .showImageOnLoading(R.drawable.videotool_sticker_item_default).cacheInMemory(true)
                    .cacheOnDisk(true).build();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void bindItem(final BaseViewHolder baseHolder, final int position, final StickerBean data) {
        View layout = baseHolder.getView(R.id.videotool_ticker_ly);
        ImageView imageView = (ImageView) baseHolder.getView(R.id.videotool_ticker_iv);
        ProgressBar progressBar = (ProgressBar) baseHolder.getView(R.id.videotool_ticker_loading);

        // Index 0 with no cover URL is the placeholder entry: no image is loaded and it gets its
        // own background.
        if (position == 0 && null == data.getCover_url()) {
            ImageLoaderHolder.displayImage(null, imageView, stickerOptions);
            layout.setBackgroundResource(R.drawable.videotool_non_sticker_item_selected_bg);
        } else {
            ImageLoaderHolder.displayImage(data.getDisplayCoverUrl(), imageView, stickerOptions);
            layout.setBackgroundResource(R.drawable.videotool_sticker_item_selected_bg);
        }

        // For a usable sticker, the selected one is at full opacity and the others are at 0.7
        // image and 0.2 frame. Unusable ones drop to 0.35 and show the spinner only while
        // downloading.
        if (data.isValid()) {
            imageView.setAlpha(position == selectedPosition ? 1f : 0.7f);
            layout.setAlpha(position == selectedPosition ? 1f : 0.2f);
            progressBar.setVisibility(View.GONE);
        } else {
            imageView.setAlpha(0.35f);
            layout.setAlpha(0.2f);
            if (data.isDownLoading()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        // Returning true consumes the whole gesture, so the click is driven from ACTION_UP here.
        // Down dims both views to 0.5, and up and cancel restore the same values bindItem would
        // set. Only up calls handleClick, with the position and data captured at bind time.
        baseHolder.itemView.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                layout.setAlpha(0.5f);
                imageView.setAlpha(0.5f);
            } else if (action == MotionEvent.ACTION_UP) {
                layout.setAlpha(position == selectedPosition ? 1f : 0.2f);
                imageView.setAlpha(position == selectedPosition ? 1f : (data.isValid() ? 0.7f : 0.35f));
                handleClick(baseHolder, position, data);
            } else if (action == MotionEvent.ACTION_CANCEL) {
                layout.setAlpha(position == selectedPosition ? 1f : 0.2f);
                imageView.setAlpha(position == selectedPosition ? 1f : (data.isValid() ? 0.7f : 0.35f));
            }
            return true;
        });
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.videotool_sticker_card_item_layout;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Records the selection at once but defers the scroll to the next layout pass, and the
     * listener removes itself so it runs once. It also reports the item to the click listener,
     * ignoring the return value, and redraws all rows unless the list is empty.
     */
    public void scrollToPosition(final int position) {
        selectedPosition = position;
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recyclerView != null) {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    recyclerView.scrollToPosition(position);
                }

                if (listener != null) {
                    listener.onStickerClick(getItem(position), position);
                }

                if (items == null || items.isEmpty()) {
                    return;
                }
                notifyDataSetChanged();
            }
        });
    }

    public void setListener(StickerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clicks are ignored on a fast repeat or when no listener is set.
     */
    private void handleClick(BaseViewHolder holder, int position, StickerBean data) {
        if (RecordFinishActivity.isFastClick() || listener == null) {
            return;
        }

        // A tap on the already selected sticker does nothing. The selection moves only when the
        // listener returns true, so a failed apply leaves the old selection highlighted.
        if (data.isValid()) {
            if (position != selectedPosition) {
                if (listener.onStickerClick(data, position)) { // 只有设置贴纸成功，才能设置选中
                    setSelectedPosition(position);
                }
            }
        } else {
            // A version limit takes priority. Offline entries notify the listener and show the
            // spinner. Online entries show it only if the listener reports that the download
            // started.
            if (data.versionLimit()) {
                listener.onVersionLimited();
            } else if (data.getIsOffline()) {
                listener.onOfflineTap();
                holder.getView(R.id.videotool_ticker_loading).setVisibility(View.VISIBLE);
            } else {
                boolean start = listener.onStartDownload(position, data);
                holder.getView(R.id.videotool_ticker_loading).setVisibility(start ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 选中指定位置的贴纸，并更新UI
     */
    public void setSelectedPosition(int pos) {
        /**
         * 由原选中切换至未选中
         */
        int last = selectedPosition;
        // Visible rows are restyled in place without a rebind. A row with no holder is marked
        // changed, and its rebind on a later layout pass reads the updated selectedPosition.
        BaseViewHolder lastHolder = getViewHolder(last);
        if (lastHolder != null) {
            ImageView lastImageView = (ImageView) lastHolder.getView(R.id.videotool_ticker_iv);
            View lastLayout = lastHolder.getView(R.id.videotool_ticker_ly);
            if (lastImageView != null && lastLayout != null) {
                // These are the unselected values for a usable sticker, matching bindItem.
                lastImageView.setAlpha(0.7f);
                lastLayout.setAlpha(0.2f);
            }
        } else {
            notifyItemChanged(last);
        }

        selectedPosition = pos;
        /**
         * 由未选中切换至已选中
         */
        BaseViewHolder presentHolder = getViewHolder(pos);
        if (presentHolder != null) {
            ImageView presentImageView = (ImageView) presentHolder.getView(R.id.videotool_ticker_iv);
            View presentLayout = presentHolder.getView(R.id.videotool_ticker_ly);
            if (presentImageView != null && presentLayout != null) {
                // Full opacity on both views marks the new selection, the same as bindItem gives
                // the selected position.
                presentImageView.setAlpha(1f);
                presentLayout.setAlpha(1f);
            }
        } else {
            notifyItemChanged(pos);
        }

        RecyclerScrollUtils.scrollToPreOrNextItem(recyclerView, pos);
    }

    /**
     * 刷新列表
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself and inserts the placeholder into it, so that list grows by
     * one and must be mutable. Calling again with the same list adds a second placeholder.
     */
    public void setData(List<StickerBean> list) {
        items = list;
        StickerBean emptySticker = new StickerBean();
        emptySticker.setNumber("NULL_STICKER");
        items.add(0, emptySticker);

        notifyDataSetChanged();
    }

    public interface StickerClickListener{
        boolean onStickerClick(StickerBean data, int position);

        boolean onStartDownload(int pos, StickerBean data);

        void onOfflineTap();

        void onVersionLimited();
    }

    /**
     * 更新下载进度，更新列表中的下载进度显示，以及下载状态
     */
    public void updateTaskProgress(int taskId, int state, int curProgress, boolean isReady) {
        // Updates every row whose task id matches, not only the first. On visible rows, state 6
        // with isReady hides the spinner and sets alpha 0.7, and state 8 only hides the spinner.
        // Other states change the stored fields but not the views. Off-screen rows are rebound
        // instead.
        final int itemCount = getItemCount();
        if (itemCount == 0) {
            return;
        }

        for (int i = 0; i < itemCount; i++) {
            StickerBean data = getItem(i);
            if (taskId != data.getTaskId()) {
                continue;
            }
            data.setTaskState(state);
            data.setProgress(curProgress);

            BaseViewHolder holder = getViewHolder(i);
            if (holder != null) {
                ProgressBar progressBar = (ProgressBar) holder.getView(R.id.videotool_ticker_loading);
                ImageView imageView = (ImageView) holder.getView(R.id.videotool_ticker_iv);
                if (progressBar != null && imageView != null) {
                    if (state == 6 && isReady) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setAlpha(0.7f);
                    } else if (state == 8) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            } else {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * 获取指定位置的贴纸
     */
    public StickerBean getItem(int position) {
        // Returns null instead of throwing for a negative or out-of-range position; for example,
        // position 5 with 5 items gives null.
        StickerBean data = null;
        final int itemCount = getItemCount();
        if (position >= 0 && position < itemCount) {
            data = items.get(position);
        }
        return data;
    }

    /**
     * 获取指定位置的view holder
     */
    public BaseViewHolder getViewHolder(int position) {
        // Null when the adapter is not attached, the row is not laid out, or its holder is of
        // another type.
        BaseViewHolder holder = null;
        if (recyclerView == null) {
            return holder;
        }
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
        if (vh != null && vh instanceof BaseViewHolder) {
            holder = (BaseViewHolder) vh;
        }
        return holder;
    }
}
