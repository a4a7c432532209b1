/*
 * Stand-in for leochuan's ScaleLayoutManager (com.leochuan, not served by a registry): a view
 * pager list whose items grow towards a maximum scale as they near the centre, with a fixed space
 * between items.
 */
package com.leochuan;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScaleLayoutManager extends ViewPagerLayoutManager {
    private final int itemSpace;
    private float maxScale = 1.2f;

    public ScaleLayoutManager(int itemSpace) {
        this(itemSpace, RecyclerView.HORIZONTAL);
    }

    public ScaleLayoutManager(int itemSpace, int orientation) {
        this(itemSpace, orientation, false);
    }

    public ScaleLayoutManager(int itemSpace, int orientation, boolean reverseLayout) {
        super(null, orientation, reverseLayout);
        this.itemSpace = itemSpace;
    }

    public ScaleLayoutManager(Builder builder) {
        this(builder.itemSpace);
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
                outRect.left = itemSpace / 2;
                outRect.right = itemSpace / 2;
            }
        });
    }

    @Override
    protected void onItemsMoved() {
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            float step = getDecoratedMeasuredWidth(child);
            // 1 at the centre, 0 one item or more away.
            float fraction = step <= 0 ? 0f : Math.max(0f, 1f - Math.abs(childCenter - center) / step);
            setItemViewProperty(child, fraction);
        }
    }

    /**
     * leochuan's ScaleLayoutManager shrinks items from scale 1 at the centre towards a minimum
     * scale; this stub instead grows them from 1 to maxScale, e.g. fraction 0.5 with the default
     * 1.2 gives 1.1.
     */
    protected void setItemViewProperty(View itemView, float scaleFraction) {
        float scale = 1f + (maxScale - 1f) * scaleFraction;
        itemView.setScaleX(scale);
        itemView.setScaleY(scale);
    }

    public static class Builder {
        private final int itemSpace;

        public Builder(int itemSpace) {
            this.itemSpace = itemSpace;
        }
    }
}
