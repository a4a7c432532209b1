/*
 * Shows a list of ArBean effects, each drawn as a cover inside a circular progress bar with a
 * download icon and a new tag. Download task updates come in through updateTaskState and are
 * matched by task id. They are written into the beans and repainted in place through the attached
 * RecyclerView, or through notifyItemChanged when no holder is found. Each bound item carries its
 * position as a view tag; a click reads it back, clears and saves the bean's new tag, then
 * forwards to OnEffectClickListener. The selected position marks an item as selected only while
 * its bean is valid.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renvozo.partynow.framework.model.bean.ArBean;
import com.renvozo.partynow.videotool.widgets.effect.CircleProgressBar;

import java.util.List;

/**
 * 贴纸合成互动道具 item适配器
 */

public class EffectRVAdapter extends RecyclerView.Adapter<EffectRVAdapter.EffectViewHolder> {
    private static final String TAG = "EffectRVAdapter";
    /**
     * Fade time in milliseconds for hiding the new tag.
     */
    private static final long NEW_EFFECT_HIDE_DURATION = 500L;

    // 下载请求Click回调
    public interface OnEffectClickListener {
        /**
         * item被点击
         * @param position item位置
         * @param downloadBtn 下载按钮
         */
        void onItemClick(int position, View downloadBtn);


        /**
         * item主动请求下载资源
         * @param pos 位置
         */
        void onDownloadRequest(int pos);
    }

    private List<ArBean> beans;

    /**
     * This starts at 0, so the first item counts as selected until it is set. It may point past
     * the list, in which case getBean yields null.
     */
    private int selectedPosition;

    private DisplayImageOptions coverOptions = ImageLoaderHolder.buildDisplayOptions(
            R.drawable.videotool_effect_default,
            DisplayUtils.dpToPx(22));

    private OnEffectClickListener listener;

    /**
     * Set when the adapter is attached; until then getViewHolder returns null and refreshes fall
     * back to notifyItemChanged.
     */
    private RecyclerView recyclerView;

    public EffectRVAdapter() {
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .videotool_effect_item, parent, false);
        return new EffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        PartyLog.debug(TAG, " onBindViewHolder holder = " + holder);
        // The click listener reads this position back from the tag.
        holder.itemView.setTag(position);
        // false here means the cover image is loaded on a full bind.
        holder.updateState(position, false);
    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    public boolean updateTaskState(int taskId, int taskState, int progress, boolean is_unzipped) {
        boolean isUpdated = false;
        final int pageCount = getItemCount();
        if (pageCount == 0) {
            return isUpdated;
        }
        // Every item is scanned, so all beans sharing the task id are updated, and the result is
        // true if any matched.
        for (int pos = 0; pos < pageCount; pos++) {
            ArBean bean = getBean(pos);
            if (bean.getTaskId() != taskId) { // 通过taskId判断
                continue;
            }
            int newProgress = progress;
            int newState = taskState;
            // 状态6时资源无效则请求下载并重置，状态8时重置
            if (taskState == 6) {
                if (!bean.isValid()) {
                    if (listener != null) {
                        // 自动请求下载
                        listener.onDownloadRequest(pos);
                    }
                    newProgress = 0;
                    newState = 0;
                }
            } else if (taskState == 8) {
                newProgress = 0;
                newState = 0;
            }
            // The unzipped flag is stored for every matched bean regardless of state.
            bean.setIs_unzipped(is_unzipped);
            bean.setTaskState(newState);
            bean.setProgress(newProgress);
            refreshItem(pos);

            isUpdated = true;
        }
        return isUpdated;
    }

    private EffectViewHolder getViewHolder(int position) {
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null && holder instanceof EffectViewHolder) {
            return (EffectViewHolder) holder;
        }
        return null;
    }

    /**
     * 获取viewholder后直接刷新，获取不到时通知列表刷新
     */
    public void refreshItem(int pos) {
        EffectViewHolder holder = getViewHolder(pos);
        if (holder != null) {
            // true skips reloading the cover, so progress updates only redraw the state views.
            holder.updateState(pos, true);
        } else {// 防止界面不可见时无法刷新
            // This rebinds later through a full updateState, cover included.
            notifyItemChanged(pos);
            PartyLog.debug(TAG, " isNull(holder)=true pos=" + pos);
        }
    }

    public void fadeOutView(final View view, final Runnable runnable) {
        ViewAnimator.animate(new View[]{ view }).fadeOut().setDuration(NEW_EFFECT_HIDE_DURATION).setEndListener(new
                AnimatorChain.AnimatorEndCallback() {
            @Override
            public void onAnimationEnd() {
                // After the fade the view is hidden and its alpha restored to 1, so the same view
                // shows normally when made visible again; runnable may be null.
                view.setVisibility(View.GONE);
                view.setAlpha(1.0f);
                if (runnable != null) {
                    runnable.run();
                }
            }
        }).start();
    }

    /**
     * Returns the first matching position, or -1 when nothing matches or the list is empty; ar_id
     * must not be null, since equals is called on it.
     */
    public int findPositionByArId(String ar_id) {
        int position = -1;
        final int pageCount = getItemCount();
        if (pageCount == 0) {
            return position;
        }
        for (int pos = 0; pos < pageCount; pos++) {
            ArBean bean = getBean(pos);
            if (ar_id.equals(bean.getAr_id())) {
                return pos;
            }
        }
        return position;
    }

    public ArBean getBean(int pos) {
        int length = getItemCount();
        // Null for out-of-range positions, and for every position when there is no list.
        return (pos >= 0 && pos < length) ? beans.get(pos) : null;
    }

    public void setSelectedPosition(int position) {
        // Rebinding both the old and the new position moves the selected mark; setting the same
        // position does nothing.
        if (selectedPosition != position) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    public String getSelectedArId() {
        ArBean bean = getBean(selectedPosition);
        return (bean != null) ? bean.getAr_id() : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setBeans(List<ArBean> beans) {
        // The list is kept by reference and fully rebound.
        this.beans = beans;
        notifyDataSetChanged();
    }

    public void setListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {

        private CircleProgressBar progressView;
        private ImageView downloadIcon;
        private TextView newTagView;

        EffectViewHolder(View itemView) {
            super(itemView);
            progressView = (CircleProgressBar) itemView.findViewById(R.id
                    .videotool_effect_item_content);
            downloadIcon = (ImageView) itemView.findViewById(R.id
                    .videotool_effect_item_download);
            newTagView = (TextView) itemView.findViewById(R.id
                    .videotool_effect_item_new_tv);

            progressView.setMax(100);
            progressView.setIsDownload(false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (listener == null) {
                        return;
                    }
                    // Clicks are dropped when there is no listener or when
                    // BaseFragment.isRapidClick(300) reports a rapid click.
                    if (BaseFragment.isRapidClick(300)) {
                        return;
                    }
                    // This is the position set as the tag in onBindViewHolder.
                    int pos = (int) v.getTag();
                    ArBean bean = getBean(pos);
                    // The new tag is cleared on the first click: it fades out on the visible
                    // holder or is rebound otherwise, and the bean is saved through ArDbHelper.
                    if (bean != null && bean.isShowNewTag()) {
                        bean.setIsShowNewTag(false);
                        EffectViewHolder holder = getViewHolder(pos);
                        if (holder != null) {
                            fadeOutView(holder.newTagView, null);
                        } else {
                            notifyItemChanged(pos);
                        }
                        ArDbHelper.updateAr(bean);
                    }
                    listener.onItemClick(pos, downloadIcon);
                }
            });
        }

        void updateState(int position, boolean withOutRefreshCover) {
            ArBean bean = getBean(position);
            if (bean != null) {
                itemView.setVisibility(View.VISIBLE);
                if (!withOutRefreshCover) {
                    ImageLoaderHolder.displayImage(bean.getDisplayCover(), progressView,
                            coverOptions);//显示封面
                }
                final boolean isValid = bean.isValid();
                // An item is highlighted only when it is selected and its bean is valid.
                progressView.setSelected(selectedPosition == position && isValid);
                // Order matters: offline beans win over progress, progress wins over valid, and
                // only the last case shows the download icon.
                if (bean.isOfflineAr()) {//内置ar,直接显示
                    downloadIcon.setVisibility(View.GONE);
                    progressView.setIsDownload(true);
                    progressView.setProgress(0);
                } else if (bean.showProgress()) {// 下载状态
                    downloadIcon.setVisibility(View.GONE);
                    progressView.setProgress(bean.getProgress());
                    progressView.setIsDownload(false);
                } else if (isValid) {// 下载完成
                    downloadIcon.setVisibility(View.GONE);
                    progressView.setIsDownload(true);
                    progressView.setProgress(0);
                } else {
                    downloadIcon.setVisibility(View.VISIBLE);
                    progressView.setIsDownload(false);
                    progressView.setProgress(0);
                }

                // The new tag appears only for a bean that is not offline, not in progress, not
                // valid and still flagged; INVISIBLE keeps its space.
                boolean hideNewTag = bean.isOfflineAr() || bean.showProgress() || isValid || !bean.isShowNewTag();
                newTagView.setVisibility(hideNewTag ?
                        View.INVISIBLE : View.VISIBLE);
            } else {
                // When there is no bean for this position, the item is hidden but keeps its space.
                itemView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
