/*
 * Hosts the filter strip, shows and hides it with per-item fade animations, and enlarges the frame
 * of the selected item to twice the collapsed width and 54dp more height. expandItem makes the
 * view visible, cancels an ongoing dismiss, and either animates the selected frame from collapsed
 * to expanded or sets it at once. dismiss fades every attached child and hides the view when the
 * chained animation ends. The dismissing flag and dismissAnimation link the two, so a show can
 * interrupt a hide, and autoDismiss is a flag that any touch clears.
 */
package com.renvozo.partynow.videotool.widgets.filterRv;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import unnamed.DisplayUtils;
import unnamed.FilterAdapter;
import unnamed.PartyLog;
import unnamed.ViewAnimator;
import unnamed.AnimatorBuilder;

public class FilterRecyclerView extends RecyclerView {

    /**
     * The collapsed frame is 45 x 24 dp; expanded it is 90 x 78 dp, twice the width and the height
     * plus expandedHeightExtra.
     */
    private int collapsedWidth = DisplayUtils.dpToPx(45);
    private int collapsedHeight = DisplayUtils.dpToPx(24);
    private int expandedHeightExtra = DisplayUtils.dpToPx(54);
    private AnimatorBuilder animBuilder;
    private ViewAnimator dismissAnimation;
    private boolean autoDismiss;
    private boolean dismissing;

    public FilterRecyclerView(Context context) {
        super(context);
        init();
    }

    public FilterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Tells RecyclerView that adapter content changes do not change its own size.
        setHasFixedSize(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch of any action clears autoDismiss before normal dispatch, so isAutoDismiss then
        // reports false.
        if (autoDismiss) {
            autoDismiss = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 扩大选中状态按钮的大小
     *
     * @param selectedpos 选择的索引
     * @param animate     是否有动画
     */
    public void expandItem(int selectedpos, boolean animate) {
        // A hide still running is cancelled and its flag cleared before the view is made visible
        // again.
        if (dismissAnimation != null && dismissing) {
            dismissAnimation.cancel();
            dismissing = false;
        }
        setVisibility(View.VISIBLE);
        int count = getChildCount();
        animBuilder = null;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // Children are matched by adapter position, so only the attached view showing
            // selectedpos is enlarged; if that item is off screen, nothing grows.
            int pos = getChildAdapterPosition(view);
            PartyLog.debug("devlog", "expandFilterBar: selectPos = " + selectedpos + " adapterPos = " + pos);
            if (!animate) {
                // Without animation every child is made fully opaque, undoing the alpha a dismiss
                // left.
                view.setAlpha(1f);
            }
            if (pos == selectedpos) {
                FilterAdapter.FilterViewHolder holder = (FilterAdapter.FilterViewHolder) view.getTag();
                if (animate) {
                    // The frame is first set to collapsed size so the grow starts from 45 x 24 dp;
                    // the 200 ms grow runs only after the 300 ms fade-in ends.
                    restoreItemSize(holder);
                    ViewAnimator.animate(new View[]{view}).translationY(0f).alpha(0f, 1f).setDuration(300)
                            .setEndListener(() -> {
                                animateSize(holder.itemFrame, holder.thumbView);
                            }).start();
                } else {
                    final ViewGroup.LayoutParams lp = holder.itemFrame.getLayoutParams();
                    // Without animation the frame jumps straight to the final expanded size, the
                    // same as animateSize at fraction 1.
                    lp.width = collapsedWidth * 2;
                    lp.height = collapsedHeight + expandedHeightExtra;
                    holder.itemFrame.setLayoutParams(lp);
                }
            } else {
                if (animate) {
                    ViewAnimator.animate(new View[]{view}).translationY(0f).alpha(0f, 1f).setDuration(300).start();
                }
            }
        }
    }

    /**
     * 隐藏RecyclerView，同时对Item进行动画
     *
     * @param animate 是否显示动画
     */
    public void dismiss(boolean animate) {
        if (animate) {
            int count = getChildCount();
            // One builder collects every child; only at the last child is the end listener
            // attached and the whole set started. With no children and animate true, nothing
            // starts and the view stays visible.
            animBuilder = null;
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (i == count - 1) {
                    if (animBuilder == null) {
                        animBuilder = ViewAnimator.animate(new View[]{view}).translationY(0f).alpha(1f, 0f).setDuration(300)
                                .setEndListener(() -> {
                                    onDismissEnd();
                                });
                    } else {
                        animBuilder.withViews(new View[]{view}).translationY(0f).alpha(1f, 0f).setDuration(300)
                                .setEndListener(() -> {
                                    onDismissEnd();
                                });
                    }
                    // Marks the hide as in progress so expandItem knows to cancel it.
                    dismissing = true;
                    dismissAnimation = animBuilder.start();
                } else {
                    if (animBuilder == null) {
                        animBuilder = ViewAnimator.animate(new View[]{view}).translationY(0f).alpha(1f, 0f).setDuration(300);
                    } else {
                        animBuilder.withViews(new View[]{view}).translationY(0f).alpha(1f, 0f);
                    }
                }
            }
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    private void onDismissEnd() {
        dismissing = false;
        // INVISIBLE keeps the view's layout space, unlike GONE.
        setVisibility(INVISIBLE);
    }

    private void restoreItemSize(FilterAdapter.FilterViewHolder holder) {
        if (holder != null) {
            final ViewGroup.LayoutParams lp = holder.itemFrame.getLayoutParams();
            // Only the width is compared; a frame already 45dp wide keeps whatever height it has.
            if (lp.width != collapsedWidth) {
                lp.width = collapsedWidth;
                lp.height = collapsedHeight;
                holder.itemFrame.setLayoutParams(lp);
            }
        }
    }

    /**
     * 清除展示大小
     */
    public void clearItemSize(int position) {
        View view = getLayoutManager().findViewByPosition(position);
        if (view != null) {
            FilterAdapter.FilterViewHolder holder = (FilterAdapter.FilterViewHolder) view.getTag();
            if (holder != null) {
                ViewGroup.LayoutParams lp = holder.itemFrame.getLayoutParams();
                // MATCH_PARENT lets the frame follow its parent item again, as scaleChildren in
                // the layout manager also does.
                if (lp.width != ViewGroup.LayoutParams.MATCH_PARENT || lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    holder.itemFrame.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * 对Item进行动画显示
     */
    public void animateSize(View container, final ImageView image) {
        // The fraction runs from 0 to 1 over 200 ms; at 0.5 the width is 1.5 x 45 = 67.5dp and the
        // height 24 + 27 = 51dp, reaching 90 x 78 dp at the end.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(animation -> {
            final float fraction = (float) animation.getAnimatedValue();
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            lp.width = (int) (collapsedWidth * (1 + fraction));
            lp.height = (int) (collapsedHeight + expandedHeightExtra * fraction);
            PartyLog.debug("FilterRecyclerView", "onAnimationUpdate() called with: valueAnimator = [" + lp.width + "]" + lp.height);
            container.setLayoutParams(lp);
        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }
}
