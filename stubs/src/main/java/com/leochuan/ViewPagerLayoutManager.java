/*
 * Stand-in for leochuan's RecyclerView layout managers (com.leochuan, not served by a registry):
 * a horizontal list that settles one item in the centre, like a view pager, and reports the
 * centred page and the scroll state to a listener.
 */
package com.leochuan;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnPageChangeListener pageChangeListener;
    private float moveSpeed = 1f;
    private int currentPosition = RecyclerView.NO_POSITION;

    public ViewPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Larger values make a programmatic scroll to a page faster.
     */
    public void setMoveSpeed(float moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(state);
        }
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View center = snapHelper.findSnapView(this);
            int position = center == null ? RecyclerView.NO_POSITION : getPosition(center);
            if (position != RecyclerView.NO_POSITION && position != currentPosition) {
                currentPosition = position;
                if (pageChangeListener != null) {
                    pageChangeListener.onCategorySelected(position);
                }
            }
        }
    }

    @Override
    public void scrollToPosition(int position) {
        currentPosition = position;
        super.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        centerCurrentPage();
        onItemsMoved();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        onItemsMoved();
        return scrolled;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return super.calculateSpeedPerPixel(displayMetrics) / moveSpeed;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                return (getWidth() - view.getWidth()) / 2 - getDecoratedLeft(view);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    /**
     * Places the current page in the middle once the items have been laid out.
     */
    private void centerCurrentPage() {
        if (currentPosition == RecyclerView.NO_POSITION || getChildCount() == 0) {
            return;
        }
        View view = findViewByPosition(currentPosition);
        if (view != null) {
            int offset = (getWidth() - getDecoratedMeasuredWidth(view)) / 2;
            if (getDecoratedLeft(view) != offset) {
                scrollToPositionWithOffset(currentPosition, offset);
            }
        }
    }

    /**
     * Called after every layout or scroll step; subclasses restyle the children here.
     */
    protected void onItemsMoved() {
    }

    public interface OnPageChangeListener {
        void onCategorySelected(int position);

        void onPageChanged(int state);
    }
}
