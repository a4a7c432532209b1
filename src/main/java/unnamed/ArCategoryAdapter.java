/*
 * Shows AR effect categories as a horizontal RecyclerView list. A built-in "no effect" entry
 * always sits at index 0, and at most one item can swap its cover image for a looping video
 * preview. setCategories fills the data. selectCategoryById and setPlayingPosition move the
 * highlight and the video slot. getItemViewType turns playingPosition into holder type 1, the
 * player holder. The adapter keeps the attached SizeRecyclerView and uses it to find live holders,
 * so resetSelection, stopPlayer and the holder constructor all depend on onAttachedToRecyclerView
 * having run first. Clicks report back through OnCategoryClickListener, using the position stored
 * in each item view's tag.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renvozo.partynow.framework.model.bean.ArCategory;
import com.renvozo.partynow.framework.widget.SizeRecyclerView;
import com.renvozo.partynow.framework.widget.scale.ScaleFrameLayout;
import com.renvozo.partynow.videotool.widgets.player.TextureVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw adapter type. Every holder it creates is an ArCategoryViewHolder, and ArVideoViewHolder is
 * the subclass used for view type 1.
 */
public class ArCategoryAdapter extends RecyclerView.Adapter {
    /**
     * Owned copy of the caller's list, with the fake entry at index 0. It stays null until
     * setCategories is first called, and getItemCount reports 0 until then.
     */
    private List<ArCategory> categories;
    /**
     * Set in onAttachedToRecyclerView. Holder lookup and item sizing read it.
     */
    private SizeRecyclerView mRecyclerView;

    /**
     * Compared against each bound position to set the container's selected state. Changing it does
     * not rebind anything.
     */
    private int selectedPosition = 0;
    /**
     * Position that should get the video player holder. -1 means none.
     */
    private int playingPosition = -1;
    private DisplayImageOptions imageOptions;
    /**
     * While true, getItemViewType never returns 1, so no video holder is built. enableVideo is the
     * only place that clears it.
     */
    private boolean lowEndDevice;

    private OnCategoryClickListener categoryClickListener;

    public ArCategoryAdapter() {
        this.imageOptions = ArManager.getInstance().getDisplayOptions();
        // The flag is set to true exactly when TransitionCompat.isLollipopOrAbove() returns true.
        if (TransitionCompat.isLollipopOrAbove()) {
            lowEndDevice = true;
        } else {
            lowEndDevice = false;
        }
    }

    @Override
    public ArCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ArCategoryViewHolder viewHolder;
        // Type 0 inflates the plain cover item. Any other type inflates the player layout, wrapped
        // in ArVideoViewHolder.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videotool_ar_item, parent, false);
            viewHolder = new ArCategoryViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videotool_ar_item_player, parent, false);
            viewHolder = new ArVideoViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArCategoryViewHolder itemHolder = (ArCategoryViewHolder) holder;
        // The click listener in ArCategoryViewHolder reads this tag back to know which position
        // was tapped.
        itemHolder.itemView.setTag(position);
        // Passing false makes bindCategory load the cover, and for a video holder it also restarts
        // playback.
        itemHolder.bindCategory(position, false);
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast fails unless the list is a SizeRecyclerView. The holder constructor reads
        // getContentHeight from it.
        mRecyclerView = (SizeRecyclerView) recyclerView;
        RecyclerView.RecycledViewPool pool = mRecyclerView.getRecycledViewPool();
        // The pool keeps at most one spare type-1 (player) holder. stopPlayer checks this pool
        // before looking for a live player.
        pool.setMaxRecycledViews(1, 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the fake "no effect" entry, so it never gets a player. Example: with
        // playingPosition 2 and lowEndDevice false, position 2 is type 1 and every other position
        // is type 0.
        if (position == playingPosition && position != 0 && !lowEndDevice) {
            return 1;
        }
        return 0;
    }

    /**
     * Changes only what is currently on screen: it unhighlights the holder at selectedPosition and
     * hides the video behind its cover. selectedPosition and playingPosition keep their values.
     */
    public void resetSelection() {
        ArCategoryViewHolder holder = getViewHolder(selectedPosition);
        if (holder != null) {
            holder.containerLayout.setSelected(false);
        }
        ArVideoViewHolder playerHolder = getPlayerHolder();
        if (playerHolder != null) {
            playerHolder.videoView.setVisibility(View.GONE);
            playerHolder.videoView.setAlpha(0.0f);
            playerHolder.coverView.setAlpha(1.0f);
        }
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.categoryClickListener = listener;
    }

    /**
     * Replaces the contents of the internal list instead of keeping the caller's list. A null or
     * empty argument still leaves one item, the fake entry.
     */
    public void setCategories(List<ArCategory> categories, boolean refresh) {
        if (this.categories == null) {
            this.categories = new ArrayList<>();
        }
        this.categories.clear();
        if (categories != null && categories.size() > 0) {
            this.categories.addAll(categories);
        }

        // Fake "no effect" entry, always inserted at index 0 with id "0". Its cover is a drawable
        // resource id written as a string, not a URL.
        ArCategory dataBean = new ArCategory();
        dataBean.setIs_buildin(1);
        dataBean.setFake(true);
        dataBean.setType(1);
        dataBean.setId(String.valueOf(0));
        dataBean.setName(ResourceUtils.getString2(R.string.videotool_ar_no_effect_name));
        dataBean.setCover_url(String.valueOf(R.drawable.videotool_ar_no_effect));
        this.categories.add(0, dataBean);

        // With refresh false, the caller must notify the adapter itself.
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    private static String getCategoryDisplayName(ArCategory category) {
        String id = category.getId();
        // Categories with ids "3" and "4" show a localized resource string instead of their own
        // name.
        if(TextUtils.equals("3", id)) {
            return MainApplication.getInstance().getResources().getString(R.string.videotool_ar_category_gzf);
        } else if(TextUtils.equals("4", id)) {
            return MainApplication.getInstance().getResources().getString(R.string.videotool_ar_category_mhm);
        }
        return category.getName();
    }

    public ArCategory getCategory(int position) {
        // Out-of-range positions, including any position before setCategories has run, give null
        // instead of throwing.
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return categories.get(position);
    }

    /**
     * Returns the first match. A miss or an empty list returns 0, which is also the position of
     * the fake entry, so the two cases look the same.
     */
    public int findCategoryPosition(String bannerId) {
        if (categories == null || categories.size() == 0) {
            return 0;
        }
        int size = categories.size();
        // Walks the list by index without stopping early, so if several entries share the id, the
        // last one becomes selected.
        for (int i = 0; i < size; i++) {
            ArCategory category = getCategory(i);
            if (TextUtils.equals(category.getId(), bannerId)) {
                return i;
            }
        }
        return 0;
    }

    public void selectCategoryById(int categoryId) {
        int curSelectPos = 0;
        int size = categories == null ? 0 : categories.size();
        for (int i = 0; i < size; i++) {
            final ArCategory category = getCategory(i);
            if (TextUtils.equals(category.getId(), String.valueOf(categoryId))) {
                curSelectPos = i;
                PartyLog.debug("ArCategoryAdapter", "setSelectPosById->categoryId:" + categoryId + " curSelectPos:" + i);
            }
        }
        // Falls back to 0 when nothing matched. No notify happens here, so the highlight only
        // moves on the next bind or refresh.
        selectedPosition = curSelectPos;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
        // Rebinding this position makes RecyclerView ask getItemViewType again, so the item can
        // switch between the cover holder and the player holder. Only the new position is
        // notified.
        notifyItemChanged(this.playingPosition);
    }

    public int getPlayingPosition() {
        return this.playingPosition;
    }

    public ArCategoryViewHolder getViewHolder(int position) {
        if (mRecyclerView == null) {
            return null;
        }
        // Returns null when the item is not laid out, for example when it is scrolled off screen
        // or its layout is still pending.
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null && holder instanceof ArCategoryViewHolder) {
            return (ArCategoryViewHolder) holder;
        }
        return null;
    }

    private ArVideoViewHolder getPlayerHolder() {
        if (mRecyclerView == null) {
            return null;
        }
        // Only the holder at playingPosition counts, and only if it was actually built as a
        // player, which rules out position 0 and the lowEndDevice case.
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(playingPosition);
        if (holder == null) {
            return null;
        }
        if (holder instanceof ArVideoViewHolder) {
            return (ArVideoViewHolder) holder;
        }
        return null;
    }


    public boolean isVideoPlaying() {
        ArVideoViewHolder holder = getPlayerHolder();
        if (holder != null) {
            return holder.videoView.isPlaying();
        }
        return false;
    }

    public void resumePlayer() {
        ArVideoViewHolder holder = getPlayerHolder();
        if (holder != null) {
            holder.videoView.start();
        }
    }

    /**
     * Needs the adapter to be attached. A spare player taken from the pool is released first;
     * getRecycledView removes it from the pool. Only when the pool has none is the on-screen
     * player released.
     */
    public void stopPlayer() {
        RecyclerView.ViewHolder holder = mRecyclerView.getRecycledViewPool().getRecycledView(1);
        if (holder != null && holder instanceof ArVideoViewHolder) {
            ((ArVideoViewHolder) holder).videoView.release();
        } else {
            holder = getPlayerHolder();
            if (holder != null) {
                ((ArVideoViewHolder) holder).videoView.release();
            }
        }
    }

    public void enableVideo() {
        // Allows a player at playingPosition from now on and rebinds that item so it can be
        // rebuilt as type 1.
        lowEndDevice = false;
        notifyItemChanged(playingPosition);
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(int position, ArCategory category);
    }

    class ArCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView coverView;
        ScaleFrameLayout containerLayout;

        ArCategoryViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.videotool_ar_cover_iv);
            nameView = itemView.findViewById(R.id.videotool_ar_name);
            containerLayout = itemView.findViewById(R.id.videotool_ar_video_container_fl);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Width leaves 52dp on each side and divides by 1.1764705. Example: screen 1080px at
            // 3x density gives 1080 - 156*2 = 768, and 768 / 1.1764705 ≈ 652px.
            int itemWidth = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(52.0f) * 2) * 1.0f / 1.1764705f);
            // mRecyclerView must already be set by onAttachedToRecyclerView, or this throws when a
            // holder is built.
            int itemHeight = (int) (mRecyclerView.getContentHeight() * 1.0f / 1.1764705f);
            params.width = itemWidth;
            params.height = itemHeight;
            itemView.setLayoutParams(params);
            containerLayout.setOnClickListener(v -> {
                if (categoryClickListener != null) {
                    // The tag is set in onBindViewHolder, so a click always reports the position
                    // the holder was last bound to.
                    int position = (int) itemView.getTag();
                    categoryClickListener.onCategoryClick(position, getCategory(position));
                }
            });
        }

        /**
         * resetCover true skips reloading the cover image. Selection state and name are refreshed
         * either way.
         */
        void bindCategory(int position, boolean resetCover) {
            final ArCategory category = getCategory(position);
            if (category != null) {
                if (!resetCover) {
                    ImageLoaderHolder.displayImage(category.getDisplayCover(), coverView, imageOptions);
                }
                containerLayout.setSelected(selectedPosition == position);
                nameView.setText(getCategoryDisplayName(category));
            }
        }
    }

    class ArVideoViewHolder extends ArCategoryViewHolder {
        private TextureVideoView videoView;

        private ArVideoViewHolder(View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.videotool_ar_player_view);
            // One listener per holder. It stays attached across rebinds.
            videoView.setListener(new PlayerListener() {
                @Override
                public void onPlayState(int state) {
                    super.onPlayState(state);
                    // Until the player reports state 2, the cover stays opaque over the video. At
                    // state 2 the two alphas swap.
                    if (state == 2) {
                        coverView.setAlpha(0f);
                        videoView.setAlpha(1.0f);
                    }
                }
            });
        }

        @Override
        void bindCategory(int position, boolean resetCover) {
            super.bindCategory(position, resetCover);
            ArCategory category = getCategory(position);
            if (category != null) {
                // With resetCover, the current video keeps playing and only the labels and
                // selection are refreshed.
                if (resetCover) return;
                // Showing the cover and hiding the video before reset means the old frame never
                // appears under the new category. The listener above reverses this once the new
                // video reaches state 2.
                coverView.setAlpha(1.0f);
                videoView.setAlpha(0.0f);
                videoView.reset();
                videoView.setVideoPath(category.getDisplayVideo());
                videoView.setLayoutMode(1);
                videoView.setAutoPlay(true);
                videoView.setLooping(true);
                videoView.start();
            }
        }
    }
}
