/*
 * Shows transition effects as selectable cards, each with a name, thumbnail and background
 * resource; the selected card gets a marker and full opacity. A touch release calls handleSelect,
 * which refuses effects whose material is not ready. Otherwise it moves the selection, restyles
 * visible rows in place and reports the choice to the listener. setRecyclerView must be called
 * before touches or scrollToPosition, since both use the view directly.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renvozo.partynow.videotool.model.TransitionEffectEntity;

import java.util.LinkedList;
import java.util.List;

public class TransitionAdapter extends BaseItemAdapter<TransitionEffectEntity> {
    private TransitionListener listener;
    /**
     * Starts at 1, so the second effect shows as selected before any user choice.
     */
    private int selectedPosition = 1;
    private RecyclerView recyclerView;

    public TransitionAdapter(Context context) {
        super(context, null);
    }

    /**
     * A null or empty list is ignored and the current items stay. Otherwise the adapter's list is
     * cleared or created and refilled from the given list.
     */
    public void setData(List<TransitionEffectEntity> list) {
        if (list != null && !list.isEmpty()) {
            if (items == null) {
                items = new LinkedList<>();
            } else {
                items.clear();
            }
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public void bindItem(final BaseViewHolder holder, final int position, final TransitionEffectEntity entity) {
        final int name = entity.getName();
        final int background = entity.getBackground();
        int thumbnail = entity.getThumbnail();

        holder.setTextRes(R.id.videotool_transition_effect_name_tv, name);
        holder.setImageRes(R.id.videotool_transition_effect_thumbnail_iv, thumbnail);
        holder.setImageRes(R.id.videotool_transition_effect_background_iv, background);

        boolean isSelected = (position == selectedPosition);
        holder.setVisibility(R.id.videotool_transition_effect_selected_view, isSelected ? View.VISIBLE : View.GONE);
        holder.itemView.setAlpha(isSelected ? 1f : 0.5f);
        // Consumes every event, so selection is driven from ACTION_UP. The 0.2 dim on down is
        // undone by handleSelect on up or by the cancel branch.
        holder.itemView.setOnTouchListener((v, event) -> {
            final int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                holder.itemView.setAlpha(0.2f);
            } else if (action == MotionEvent.ACTION_UP) {
                handleSelect(holder, position, entity);
            } else if (action == MotionEvent.ACTION_CANCEL) {
                holder.itemView.setAlpha(position == selectedPosition ? 1f : 0.5f);
            }
            return true;
        });
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.videotool_transition_item_layout;
    }

    private void handleSelect(BaseViewHolder curHolder, int pos, TransitionEffectEntity entity) {
        // Tapping the selected card only restores full opacity. For another card whose material is
        // not ready, the listener is told and the card goes back to 0.5 without moving the
        // selection.
        if (selectedPosition != pos) {
            if (!entity.isMaterialReady()) {
                if (listener != null) {
                    listener.onMaterialNotReady(entity);
                }
                curHolder.itemView.setAlpha(0.5f);
            } else {
                // If the old row is off screen it is marked changed, and its later rebind reads
                // the already updated selectedPosition, so it shows as unselected.
                int prePos = selectedPosition;
                selectedPosition = pos;
                BaseViewHolder preHolder = getViewHolder(prePos);
                if (preHolder != null) {
                    preHolder.setVisibility(R.id.videotool_transition_effect_selected_view, View.GONE);
                    preHolder.itemView.setAlpha(0.5f);
                } else {
                    notifyItemChanged(prePos);
                }

                curHolder.setVisibility(R.id.videotool_transition_effect_selected_view, View.VISIBLE);
                curHolder.itemView.setAlpha(1f);

                if (listener != null) {
                    listener.onItemSelected(entity, pos);
                }
                RecyclerScrollUtils.scrollToPreOrNextItem(recyclerView, pos);
            }
        } else {
            curHolder.itemView.setAlpha(1f);
        }
    }

    /**
     * Negative positions and rows not laid out give null. The cast expects every child holder to
     * be a BaseViewHolder.
     */
    private BaseViewHolder getViewHolder(int pos) {
        BaseViewHolder holder = null;

        if (pos >= 0) {
            View view = recyclerView.getLayoutManager().findViewByPosition(pos);
            if (view != null) {
                holder = (BaseViewHolder) recyclerView.getChildViewHolder(view);
            }
        }
        return holder;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setListener(TransitionListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Redraws all rows rather than only the two that changed; passing the current value does
     * nothing.
     */
    public void setSelectedPosition(int pos) {
        if (this.selectedPosition != pos) {
            this.selectedPosition = pos;
            notifyDataSetChanged();
        }
    }

    public void scrollToPosition(final int position) {
        // Waits for the next layout pass, runs once, then selects and reports the item at
        // position, which must be a valid index into items.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recyclerView != null) {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    recyclerView.scrollToPosition(position);
                    setSelectedPosition(position);

                    if (listener != null) {
                        listener.onItemSelected(items.get(position), position);
                    }
                }
            }
        });
    }

    public interface TransitionListener {
        void onMaterialNotReady(TransitionEffectEntity entity);

        void onItemSelected(TransitionEffectEntity entity, int position);
    }
}
