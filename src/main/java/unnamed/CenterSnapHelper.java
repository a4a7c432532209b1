/*
 * Snaps a scrolled list so that the target item's left edge lands one normal item width left of
 * the list's center, using the FilterSizeHelper passed in. Both the snap distance and the fling
 * target skip snapping once the first or last item is fully visible, so the list rests at its ends
 * instead of being pulled inward. The RecyclerView stored in attachToRecyclerView is needed by
 * calculateDistance and getLastPosition, so snapping only works after attaching.
 */
package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 滤镜滑动居中帮助类
 * */
public class CenterSnapHelper extends LinearSnapHelper {
    /**
     * These helpers are created lazily on first use and then reused, so they stay tied to the
     * first layout manager passed in.
     */
    private OrientationHelper horizontalHelper;
    private OrientationHelper verticalHelper;
    private RecyclerView recyclerView;
    private FilterSizeHelper sizeHelper;

    public CenterSnapHelper(FilterSizeHelper sizeHelper) {
        this.sizeHelper = sizeHelper;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // Each axis gets a distance only if the layout manager scrolls along it; the other axis
        // stays 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = calculateDistance(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = calculateDistance(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        // The list is stored before attaching so that calculateDistance and getLastPosition can
        // read it and its adapter.
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    private int calculateDistance(View view, OrientationHelper helper) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // A fully visible first or last item means the list is at an end, so no correction is
            // applied.
            boolean isFirstItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
            boolean lastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition() == getLastPosition();
            if (isFirstItem || lastItem) {
                return 0;
            }
        }
        final int childCenter;
        // childCenter is the center of the list area: measured between the paddings when padding
        // clips, and otherwise half the end coordinate.
        if (recyclerView.getLayoutManager().getClipToPadding()) {
            childCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            childCenter = helper.getEnd() / 2;
        }

        // Example: a space of 1080 with no padding gives 540, and a normal width of 200 puts the
        // target left at 340, so a view whose left is 500 scrolls by 160.
        return view.getLeft() - (childCenter - sizeHelper.getNormalWidth());
    }


    /**
     * 获取最大位置
     *
     * @return 最大索引，下标从0开始
     */
    private int getLastPosition() {
        // This is -1 for an empty adapter.
        return recyclerView.getAdapter().getItemCount() - 1;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        // Only a fling that ends on the first or last item is checked; when an end item is already
        // fully visible, NO_POSITION cancels the snap.
        if (targetSnapPosition != RecyclerView.NO_POSITION && (targetSnapPosition == 0 || targetSnapPosition == getLastPosition())) {
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                boolean isFirstItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
                boolean lastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition() == getLastPosition();
                if (isFirstItem || lastItem) {
                    return RecyclerView.NO_POSITION;
                }
            }
        }
        return targetSnapPosition;
    }
}
