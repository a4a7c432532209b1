package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 滤镜滑动居中帮助类
 * */
public class CenterSnapHelper extends ew {
    private fc horizontalHelper;
    private fc verticalHelper;
    private RecyclerView recyclerView;
    private FilterSizeHelper sizeHelper;

    public CenterSnapHelper(FilterSizeHelper sizeHelper) {
        this.sizeHelper = sizeHelper;
    }

    /**
     * Index 0 is filled using the vertical helper and index 1 using the horizontal helper, the
     * reverse of the usual x/y order; callers get the values in that order.
     */
    @Override
    public int[] a(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.d()) {
            out[0] = calculateDistance(targetView, getVerticalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.e()) {
            out[1] = calculateDistance(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public void a(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        super.a(recyclerView);
    }

    private int calculateDistance(View view, fc helper) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // When the first or last item is in view, the distance is 0, so the edge of the list
            // does not snap.
            boolean isFirstItem = linearLayoutManager.m() == 0;
            boolean lastItem = linearLayoutManager.o() == getLastPosition();
            if (isFirstItem || lastItem) {
                return 0;
            }
        }
        final int childCenter;
        if (recyclerView.getLayoutManager().s()) {
            childCenter = helper.c() + helper.f() / 2;
        } else {
            childCenter = helper.e() / 2;
        }

        // Aims the view's left edge at the center minus one normal item width, not at the view's
        // own center.
        return view.getLeft() - (childCenter - sizeHelper.getNormalWidth());
    }


    /**
     * 获取最大位置
     *
     * @return 最大索引，下标从0开始
     */
    private int getLastPosition() {
        return recyclerView.getAdapter().getItemCount() - 1;
    }

    private fc getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = fc.b(layoutManager);
        }
        return horizontalHelper;
    }

    private fc getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = fc.a(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Cancels a fling snap toward the first or last position while that end is already in view.
     */
    @Override
    public int a(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int targetSnapPosition = super.a(layoutManager, velocityX, velocityY);
        if (targetSnapPosition != RecyclerView.NO_POSITION && (targetSnapPosition == 0 || targetSnapPosition == getLastPosition())) {
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                boolean isFirstItem = linearLayoutManager.m() == 0;
                boolean lastItem = linearLayoutManager.o() == getLastPosition();
                if (isFirstItem || lastItem) {
                    return RecyclerView.NO_POSITION;
                }
            }
        }
        return targetSnapPosition;
    }
}
