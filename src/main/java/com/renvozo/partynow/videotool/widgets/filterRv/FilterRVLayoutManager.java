/*
 * Lays out a horizontal filter strip where the centered item snaps into place, items grow as they
 * near the scaling zone, and the filter under the center is reported once scrolling stops. init
 * wires everything together: the snap helper, the side padding and item margins, and a scroll
 * listener. That listener rescales the children on every scroll step and, when scrolling goes
 * idle, posts a selection runnable to the main thread. selectPosition tracks the intended center
 * item and oldSelection tracks the last reported one. The listener fires only when they differ, so
 * locatePosition suppresses a report by setting both, and scrollToSelect produces one by setting
 * only the first.
 */
package com.renvozo.partynow.videotool.widgets.filterRv;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.partynow.framework.utils.SpeedLinearManager;
import com.renvozo.partynow.videotool.model.FilterEntity;

import unnamed.CenterSnapHelper;
import unnamed.DisplayUtils;
import unnamed.FilterAdapter;
import unnamed.FilterRVController;
import unnamed.FilterSizeHelper;
import unnamed.PartyLog;

public class FilterRVLayoutManager extends SpeedLinearManager {

    private static final String TAG = "FilterRVLayoutManager";
    private Handler handler;
    private RecyclerView recyclerView;
    private CenterSnapHelper snapHelper;
    private FilterSizeHelper dimensionHelper;
    private RecyclerView.OnScrollListener scrollListener;
    private Runnable selectRunnable;
    /**
     * Position last reported to switchListener, or last set by locatePosition; as an int field it
     * starts at 0.
     */
    private int oldSelection;
    private FilterRVController.OnFilterSelectedListener switchListener;
    private FilterAdapter adapter;
    //Item的选中位置
    private int selectPosition;

    /**
     * Uses the given orientation with reverse layout turned off.
     */
    public FilterRVLayoutManager(Context context, int orientation,
                                 RecyclerView recyclerView, FilterSizeHelper dimensionHelper) {
        super(context, orientation, false);
        init(recyclerView, dimensionHelper);
    }

    /**
     * Passes the scroll speed to the superclass; both constructors end in init, which attaches the
     * snap helper, decoration and scroll listener.
     */
    public FilterRVLayoutManager(Context context, float speed,
                                 RecyclerView recyclerView, FilterSizeHelper dimensionHelper) {
        super(context, speed);
        init(recyclerView, dimensionHelper);
    }

    private void init(RecyclerView recyclerView, FilterSizeHelper dimensionHelper) {
        this.recyclerView = recyclerView;
        this.dimensionHelper = dimensionHelper;
        // Selection callbacks are posted to the main looper, so removeCallbacks on a new drag can
        // withdraw one that has not run yet.
        this.handler = new Handler(Looper.getMainLooper());
        snapHelper = new CenterSnapHelper(this.dimensionHelper);
        snapHelper.attachToRecyclerView(this.recyclerView);
        setupPaddingAndDecoration();
        // Runs on the main thread after scrolling settles; the adapter is looked up lazily and
        // cached, and if the RecyclerView's adapter is not a FilterAdapter nothing is reported.
        selectRunnable = () -> {
            PartyLog.debug(TAG, "mScrollSelectRunnable called mSelectPosition " + selectPosition);
            if (adapter == null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof FilterAdapter) {
                    this.adapter = (FilterAdapter) adapter;
                } else {
                    PartyLog.debug(TAG, "mScrollSelectRunnable called get adapter failure");
                    return;
                }
            }
            FilterEntity item = adapter.getFilter(selectPosition);
            if (switchListener != null) {
                PartyLog.debug(TAG, "mScrollSelectRunnable->onFilterSwitched->:entity arId:" + item.getArStatisticsId()
                        + " staticId:" + item.getStatisticsId() + " mCurSelectPosition:" + selectPosition);
                switchListener.onFilterSelected(item, selectPosition);
            }
        };
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                PartyLog.debug(TAG, "onScrollStateChanged() called with:  newState = ["
                        + newState + "] -mOldSelection = " + oldSelection);
                // When motion stops, the view the snap helper would center decides the selection;
                // the runnable is posted only if that position differs from the last reported one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(FilterRVLayoutManager.this);
                    if (centerView != null) {
                        selectPosition = getPosition(centerView);
                        PartyLog.debug(TAG, "onScrollStateChanged()->mOldSelection:" + oldSelection + " mCurSelectPosition:" + selectPosition);
                        if (oldSelection != selectPosition) {
                            oldSelection = selectPosition;
                            handler.post(selectRunnable);
                        }
                    } else {
                        PartyLog.debug(TAG, "onScrollStateChanged...centerView==null");
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacks(selectRunnable);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Sizes are recomputed on every scroll step, so the enlargement follows the
                // finger.
                scaleChildren();
            }
        };
        this.recyclerView.addOnScrollListener(scrollListener);
    }

    private void setupPaddingAndDecoration() {
        // Side padding lets the first and last items reach the center: with a 1080px screen, a
        // 200px center item and a 10px margin, padding is (1080 - 200) / 2 - 10 = 430, and the
        // item's own 10px left offset puts its left edge at 440, spanning 440 to 640 around the
        // 540 midpoint.
        int padding = ((DisplayUtils.getScreenWidth() - dimensionHelper.getCenterItemWidth()) / 2)
                - dimensionHelper.getItemMargin();
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets the same margin on both sides, which scaleChildren counts as 2 *
                // margin between consecutive items.
                outRect.left = outRect.right = dimensionHelper.getItemMargin();
            }
        });
    }

    /**
     * 立即定位到某个位置
     */
    public void locatePosition(int position) {
        PartyLog.debug(TAG, "locatePositionDirectly->index:" + position);
        // Setting oldSelection too means the idle state after this scroll matches it, so the
        // listener is not called.
        this.selectPosition = position;
        this.oldSelection = position;
        this.recyclerView.stopScroll();
        // The tags of the first and last attached children give the adapter range now on screen;
        // with no children a direct jump is used.
        View firstItemView = getChildAt(0);
        View lastItemView = getChildAt(getChildCount() - 1);
        if (firstItemView == null || lastItemView == null) {
            scrollToPositionWithOffset(selectPosition, 0);
            return;
        }
        FilterAdapter.FilterViewHolder firstItemHolder = (FilterAdapter.FilterViewHolder) firstItemView.getTag();
        FilterAdapter.FilterViewHolder lastItemHolder =
                (FilterAdapter.FilterViewHolder) lastItemView.getTag();
        int startPos = firstItemHolder.position;
        int endPos = lastItemHolder.position;
        PartyLog.debug(TAG, "locatePositionDirectly() called with: index = [" + position + "], " +
                "startPos =  " + startPos + ", endPos = " + endPos);
        // A target already on screen is reached with a smooth scroll; anything farther away is
        // jumped to at once.
        if (position >= startPos && position <= endPos) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            scrollToPositionWithOffset(selectPosition, 0);
        }
    }

    /**
     * 滚动到某个位置
     */
    public void scrollToSelect(int index) {
        PartyLog.debug("devlog", "run() called" + index + " selectPosition:" + this.selectPosition);
        // Only selectPosition changes here, so when the smooth scroll settles on index the idle
        // handler sees it differ from oldSelection and reports it; calling again with the current
        // index does nothing.
        if (this.selectPosition != index) {
            this.selectPosition = index;
            recyclerView.smoothScrollToPosition(index);
        }
    }

    /**
     * 对Reyclerview中Item进行缩放，随着Item与中心位置的接近，Item放大
     */
    private void scaleChildren() {
        int count = recyclerView.getChildCount();
        int startLeft = 0;
        View view;
        for (int i = 0; i < count; i++) {
            view = recyclerView.getChildAt(i);
            // Left edges are not read from each child: the first child's left is the start, and
            // each next left is derived from the previous target width plus two margins, so
            // positions match the new sizes within the same pass.
            if (i == 0) {
                startLeft = view.getLeft();
            }
            FilterAdapter.resetViewScale(view);
            // dstLeft is how far this item's computed left sits past the scale start offset;
            // getScaleFactor turns it into a factor from 1 to 2.
            int dstLeft = startLeft - dimensionHelper.getScaleStartOffset();
            float scaleFactor = getScaleFactor(dstLeft);
            int targetWidth = (int) (dimensionHelper.getItemWidth() * (scaleFactor));
            FilterAdapter.FilterViewHolder holder = (FilterAdapter.FilterViewHolder) view.getTag();
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp.width != targetWidth) {
                lp.width = targetWidth;
                // Height grows by extraHeight per unit of scale above 1: with scale 1.5 and an
                // extra height of 40, the height is itemHeight + 20.
                lp.height = (int) (dimensionHelper.getItemHeight() + dimensionHelper.getExtraHeight() * (scaleFactor - 1.0f));
                holder.itemView.setLayoutParams(lp);
            }
            ViewGroup.LayoutParams innerLp = holder.itemFrame.getLayoutParams();
            // The inner frame is set back to MATCH_PARENT so it follows the outer size set above.
            if (innerLp.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                PartyLog.debug("devlog", "onScrolledChangedCallback: changeInnerLayoutParams");
                innerLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                innerLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemFrame.setLayoutParams(innerLp);
            }
            startLeft += dimensionHelper.getItemMargin() * 2 + targetWidth;
        }
    }

    /**
     * 获得Item缩放的缩放比例
     *
     * @param dstLeft Item距离中心值的距离
     */
    private float getScaleFactor(int dstLeft) {
        float scale = 1.0f;
        // The scale forms a tent: it rises from 1 at 0 to 2 at the peak distance and falls back to
        // 1 at the end distance, while zero, negative or farther values keep 1. With peak 100 and
        // end 200, dstLeft 50 gives 1.5, 150 gives 2 - 50/100 = 1.5, and 250 gives 1.
        if (dstLeft > 0) {
            if (dstLeft <= dimensionHelper.getScalePeakDistance()) {
                scale = 1 + (float) dstLeft / (float) (dimensionHelper.getScalePeakDistance());
            } else if (dstLeft <= dimensionHelper.getScaleEndDistance()) {
                scale = 2 - ((dstLeft - dimensionHelper.getScalePeakDistance()) / (float)
                        (dimensionHelper.getScaleEndDistance() - dimensionHelper.getScalePeakDistance()));
            }
        }
        return scale;
    }

    /**
     * 获得当前位于中间的索引值
     */
    public int getSelectPosition() {
        // Returns the intended center item, which may be set before the scroll that reaches it has
        // finished.
        return selectPosition;
    }

    /**
     * The listener receives the FilterEntity and its position from the posted runnable, on the
     * main thread.
     */
    public void setSwitchListener(FilterRVController.OnFilterSelectedListener listener) {
        this.switchListener = listener;
    }

}
