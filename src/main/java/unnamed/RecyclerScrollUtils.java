/*
 * Scroll helpers that bring the neighbours of a chosen item of a LinearLayoutManager list into
 * view. Each method first rejects a missing RecyclerView, layout manager or adapter, or an
 * out-of-range position. It then compares the target with the first and last visible and
 * completely visible positions. scrollToPreOrNextItem smooth-scrolls to a neighbour.
 * smoothScrollToPreOrNext computes a horizontal pixel distance and duration for PowerfulRV's timed
 * scroll. scrollToFirstItem only returns a signed pixel distance. The layout manager is cast, so
 * any other manager type throws ClassCastException.
 */
package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.partynow.framework.widget.PowerfulRV;

public class RecyclerScrollUtils {

    /**
     * Returns true whenever smoothScrollToPosition was called. It returns false when item 0 at the
     * completely visible edge jumps with scrollToPosition, and for items inside the viewport.
     */
    public static boolean scrollToPreOrNextItem(RecyclerView recyclerView, int position) {
        boolean isScrollToLeft = false;

        if (recyclerView == null || recyclerView.getLayoutManager() == null || recyclerView.getAdapter() == null) {
            return isScrollToLeft;
        }

        int itemCount = recyclerView.getAdapter().getItemCount();
        if (position < 0 || position >= itemCount) {
            return isScrollToLeft;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int firstItemCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();//可视项的位置
        int lastItemCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();//可视项的位置
        int firstItemVisiblePosition = layoutManager.findFirstVisibleItemPosition();//可视项的位置
        int lastItemVisiblePosition = layoutManager.findLastVisibleItemPosition();//可视项的位置


        // The last item is simply scrolled into view, since nothing follows it.
        if(position==itemCount-1){
            recyclerView.smoothScrollToPosition(position);
            isScrollToLeft = true;
        }
        else if(firstItemVisiblePosition==position){
            if (position>0) {
                recyclerView.smoothScrollToPosition(position-1);
                isScrollToLeft = true;
            }
            else{
                recyclerView.smoothScrollToPosition(0);
                isScrollToLeft = true;
            }
        }
        else if(lastItemVisiblePosition==position){
                recyclerView.smoothScrollToPosition(position+1);
                isScrollToLeft = true;
        }
        else {
            // Only a completely visible edge item moves here. Example: with 3..8 visible and 4..7
            // completely visible, target 4 scrolls to 3 and target 7 scrolls to 8, while 5 and 6
            // do nothing.
            if(firstItemCompletelyVisiblePosition==position){
                if (position>0) {
                    recyclerView.smoothScrollToPosition(position-1);
                    isScrollToLeft = true;
                }
                else {
                    recyclerView.scrollToPosition(0);
                }
            }
            else if(lastItemCompletelyVisiblePosition==position){
                recyclerView.smoothScrollToPosition(position+1);
                isScrollToLeft = true;
            }
        }

        return isScrollToLeft;

    }

    /**
     * Moves the target so it sits itemSpanWidth*3+itemWidth px in from the nearer edge, over
     * miliScondPerDp ms per dp travelled. Returns false when nothing moves: bad input, a target
     * not on screen, or a target strictly between the first and last completely visible items.
     */
    public static boolean smoothScrollToPreOrNext(PowerfulRV recyclerView, int targetPosition, int itemWidth, int itemSpanWidth, float miliScondPerDp) {
        boolean isInLeftArea = true;

        if (recyclerView == null || recyclerView.getLayoutManager() == null || recyclerView.getAdapter() == null) {
            PartyLog.warn("RecyclerViewSmoothScrollUtil", "smoothScrollToPreOrNext->recyclerView==null||LayoutManager==null||Adapter==null");
            return false;
        }

        int itemCount = recyclerView.getAdapter().getItemCount();
        if (targetPosition < 0 || targetPosition >= itemCount) {
            PartyLog.debug("RecyclerViewSmoothScrollUtil", "smoothScrollToPreOrNext->targetPosition is Invalid!out of bound");
            return false;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int firstItemVisiblePosition = layoutManager.findFirstVisibleItemPosition();//可视项的位置
        int lastItemVisiblePosition = layoutManager.findLastVisibleItemPosition();//可视项的位置

        // An off-screen target has no attached view, so findViewByPosition below needs a visible
        // one.
        if (!(targetPosition >= firstItemVisiblePosition && targetPosition <= lastItemVisiblePosition)) {
            PartyLog.debug("RecyclerViewSmoothScrollUtil", "smoothScrollToPreOrNext->targetPosition is Invalid!out of Visible bound");
            return false;
        }

        int firstItemCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();//可视项的位置
        int lastItemCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();//可视项的位置
        // The comparisons are strict, so the first and last completely visible items themselves
        // are still scrolled.
        if (targetPosition > firstItemCompletelyVisiblePosition && targetPosition < lastItemCompletelyVisiblePosition) {
            PartyLog.debug("RecyclerViewSmoothScrollUtil", "smoothScrollToPreOrNext->Position is perfect! don't need scroll");
            return false;
        }


        // Ties go to the start side. Example: with 2..6 completely visible, target 2 gives 0 <= 4,
        // so the start side, and target 6 gives 4 > 0, so the end side.
        if (targetPosition - firstItemCompletelyVisiblePosition <= lastItemCompletelyVisiblePosition - targetPosition) {
            isInLeftArea = true;
            //在第一个完全可见item区域左右移动
        } else {
            isInLeftArea = false;
            //在最后一个完全可见item区域左右移动
        }


        View targetView = layoutManager.findViewByPosition(targetPosition);

        int targetViewScreenscrollToCenterDistance = 0;//需要scroll的真实距离
        if (isInLeftArea) {
            // A positive distance moves the content toward the start. Example: itemWidth 100,
            // itemSpanWidth 10 and target left 50 give 50 - 130 = -80. Scrolling back 80 px puts
            // the target's left edge at 130.
            targetViewScreenscrollToCenterDistance = targetView.getLeft() - (itemSpanWidth * 3 + itemWidth);
        } else {
            // Mirrors the start case against the right edge. With width 1080 and target right at
            // 1040, the gap is 40 and the distance 130 - 40 = 90, which moves the target's right
            // edge to 950.
            targetViewScreenscrollToCenterDistance = itemSpanWidth * 3 + itemWidth - (recyclerView.getWidth() - targetView.getRight());
        }

        // dpToPx(1.0F) is pixels per dp, so the distance is turned into dp first. Example: 2 ms
        // per dp at 3 px per dp over 90 px gives 60 ms.
        int animDuration = (int) (miliScondPerDp / DisplayUtils.dpToPx(1.0F) * Math.abs(targetViewScreenscrollToCenterDistance));
        PartyLog.debug("RecyclerViewSmoothScrollUtil", "smoothScrollToPreOrNext->isInLeftArea:" + isInLeftArea + " scrollTotal:" + targetViewScreenscrollToCenterDistance + " duration:" + animDuration);
        recyclerView.startScrollBy(targetViewScreenscrollToCenterDistance, 0, animDuration);
        return true;
    }


    /**
     * Returns a signed distance that would put the target's left edge at itemSpanWidth, negative
     * toward earlier items, assuming each item takes itemWidth plus itemSpanWidth on both sides.
     * Returns 0 for bad input, a target that is already completely visible, or a missing first
     * completely visible view.
     */
    public static int scrollToFirstItem(RecyclerView recyclerView, int targetPosition, int itemWidth, int itemSpanWidth) {
        int scrollDistance = 0;

        if (recyclerView == null || recyclerView.getLayoutManager() == null || recyclerView.getAdapter() == null) {
            PartyLog.warn("RecyclerViewSmoothScrollUtil", "scrollToFirstItem->recyclerView==null||LayoutManager==null||Adapter==null");
            return scrollDistance;
        }

        int itemCount = recyclerView.getAdapter().getItemCount();
        if (targetPosition < 0 || targetPosition >= itemCount) {
            return scrollDistance;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int firstItemCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();//可视项的位置
        int lastItemCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();//可视项的位置
        if (targetPosition >= firstItemCompletelyVisiblePosition && targetPosition <= lastItemCompletelyVisiblePosition) {
            return scrollDistance;
        }


        // A target before the first completely visible position is on the start side, and every
        // other target is on the end side.
        boolean isInLeftArea = targetPosition < firstItemCompletelyVisiblePosition;


        View firstCompletelyVisibleView  = recyclerView.getLayoutManager().findViewByPosition(firstItemCompletelyVisiblePosition);
        if (firstCompletelyVisibleView == null) {
            return scrollDistance;
        }
        int firstCompletelyVisibleViewLeftDistance = firstCompletelyVisibleView.getLeft();

        //scroll直至第一个Item完全显示在屏幕上
        int distanceInPos = 0;//滑动的距离以多少个Position计
        int distanceInPx = 0;//滑动需要的真实距离

        if (isInLeftArea) {
            //向左滑动
            //计算需要移动的距离
            distanceInPos = (firstItemCompletelyVisiblePosition - targetPosition);
            // Example: first completely visible 5 with left 20, target 3, itemWidth 100,
            // itemSpanWidth 10. Then 2*120 - 20 + 10 = 230, returned as -230, which moves the
            // target's left from -220 to 10.
            distanceInPx = distanceInPos * (itemSpanWidth*2 + itemWidth) - firstCompletelyVisibleViewLeftDistance + itemSpanWidth;

        } else {
            //向右滑动
            distanceInPos = (targetPosition - firstItemCompletelyVisiblePosition);
            // Example: first completely visible 5 with left 20, target 9. Then 20 + 4*120 - 10 =
            // 490, returned as +490, which moves the target's left from 500 to 10.
            distanceInPx = firstCompletelyVisibleViewLeftDistance + distanceInPos * (itemSpanWidth*2 + itemWidth) - itemSpanWidth;
        }

        int scrollDirection = isInLeftArea?-1:1;
        PartyLog.debug("RecyclerViewSmoothScrollUtil", "scrollToFirstItem->isInLeftArea:" + "distanceInPos:" + distanceInPos + " distanceInPx:" + distanceInPx + " scrollDirection:" + scrollDirection);
        scrollDistance = scrollDirection*distanceInPx;
        return scrollDistance;
    }

}
