/*
 * Shows a horizontal strip of take-mode items whose selected item is always centred. onMeasure
 * rebuilds visibleChildViews from the VISIBLE children in child order, and selectedIndex is an
 * index into that list, not into all children. onFinishInflate tags each child with its inflation
 * position, and that tag is the mode number reported outward. move2SpecifiedPos animates the
 * Scroller by the distance between item centres, while the next onLayout resets the scroll to 0
 * and re-centres the selection through child positions. Visibility changes from setHidden and
 * setTakePhotoEnable shift selectedIndex so it keeps pointing at a sensible item once the list
 * changes.
 */
package com.renvozo.partynow.videotool.widgets.takemode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

import unnamed.PartyLog;

public class CameraScroller extends ViewGroup {
    /**
     * Drives the animated horizontal scroll; computeScroll pulls each frame from it.
     */
    public Scroller scroller;
    /**
     * Rebuilt on every measure. setTakePhotoEnable also edits it after layout so selection works
     * before the next measure.
     */
    public List<View> visibleChildViews;
    /**
     * Position in visibleChildViews, not a child tag; onLayout resets it to 0 when it falls
     * outside the list.
     */
    private int selectedIndex = CameraTakeRateBar.defaultTakeRateMode;
    private boolean hidden;
    private boolean takePhotoEnabled = true;
    /**
     * Together with hidden, keeps children 2 and 3 GONE in setHidden.
     */
    private boolean lockedRight;
    private CameraTakeRateBar takeRateBar;
    //是否布局过
    private boolean laidOut;
    // 最小宽度
    public int visibleMinMeasuredWidth;


    public CameraScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        visibleChildViews = new LinkedList<>();
    }

    /**
     * Called on each redraw while the Scroller runs; invalidate() requests the next frame until
     * computeScrollOffset returns false.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
        super.computeScroll();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childTop = getPaddingTop();
        int childBottom = b - getPaddingBottom();

        int visibleCount = visibleChildViews.size();

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        // Layout already centres the selected child through its position, so any scroll left over
        // from an animation would shift it a second time.
        setScrollX(0);

        if (selectedIndex < 0 || selectedIndex >= visibleCount) {
            selectedIndex = 0;
        }

        // Sum of the widths of the children before the selected one, so the first child can start
        // far enough left for the selected one to land in the centre.
        int leftTouchSpace = 0;
        for (int i = 0; i < visibleCount; i++) {
            View child = visibleChildViews.get(i);
            leftTouchSpace = i < selectedIndex ? leftTouchSpace + child.getMeasuredWidth() : leftTouchSpace;
        }

        // Each later child starts at the previous child's right edge, which this same pass has
        // just set, so children must be laid out in list order. Example: width 600, three children
        // 100 wide, selectedIndex 1: child 0 gets left (600-100)/2-100 = 150, child 1 spans
        // 250..350, centred.
        for (int i = 0; i < visibleCount; i++) {
            View child = visibleChildViews.get(i);
            int left;
            int right;
            if (i != 0) {
                View prevChild = visibleChildViews.get(i - 1);
                left = prevChild.getRight();
                right = left + child.getMeasuredWidth();
            } else {
                if (selectedIndex < 0 || selectedIndex >= visibleCount) {
                    selectedIndex = 0;
                }
                // the selected child is centred, the ones before it lie to its left
                left = (getWidth() - visibleChildViews.get(selectedIndex).getMeasuredWidth()) / 2 - leftTouchSpace;
                right = left + child.getMeasuredWidth();
            }
            child.layout(left, childTop, right, childBottom);
        }
        laidOut = true;
    }

    /**
     * Measures the children, records which ones are visible, and sets the width the parent bar
     * uses to clip this strip.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 先测量下子view大小～
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        visibleChildViews.clear();


        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) continue;
            visibleChildViews.add(child);
        }

        int visibleCount = visibleChildViews.size();

        int visibleContentMinWidth = 0;
        int requiredLeftVisibleWidth = 0;
        if (visibleCount == 0) {
            visibleContentMinWidth = 0;
            requiredLeftVisibleWidth = 0;
        } else if (visibleCount == 1) {
            // One item: two and a half of its widths. Width 100 gives 250 on both sides, so
            // visibleMinMeasuredWidth becomes 500.
            visibleContentMinWidth = visibleChildViews.get(0).getMeasuredWidth() * 2 + visibleChildViews.get(0).getMeasuredWidth() / 2;
            requiredLeftVisibleWidth = visibleContentMinWidth;
        } else if (visibleCount == 2) {
            visibleContentMinWidth = visibleChildViews.get(0).getMeasuredWidth() / 2 + visibleChildViews.get(1).getMeasuredWidth() * 2;
            requiredLeftVisibleWidth = visibleChildViews.get(0).getMeasuredWidth() * 2 + visibleChildViews.get(1).getMeasuredWidth() / 2;
        } else {
            // Three or more items: half of the first plus the next two, against the last two and a
            // half of the last. Five items 100 wide give 250 and 250.
            visibleContentMinWidth = visibleChildViews.get(0).getMeasuredWidth() / 2 + visibleChildViews.get(1).getMeasuredWidth() + visibleChildViews.get(2).getMeasuredWidth();
            requiredLeftVisibleWidth = visibleChildViews.get(visibleCount - 2).getMeasuredWidth() + visibleChildViews.get(visibleCount - 1).getMeasuredWidth() / 2;
            requiredLeftVisibleWidth += visibleChildViews.get(visibleCount - 3).getMeasuredWidth();
        }
        // Doubled so that the larger side fits on each side of the centre.
        visibleMinMeasuredWidth = requiredLeftVisibleWidth > visibleContentMinWidth ? requiredLeftVisibleWidth * 2 : visibleContentMinWidth * 2;
        PartyLog.debug("CameraScroller","onMeasure->rightVisibleMinWidth:" + visibleContentMinWidth + " leftVisibleMinWidth:" + requiredLeftVisibleWidth );

        // Distance from the first child's centre to the last child's right edge; doubling it lets
        // any child be centred with the rest still inside. Five children 100 wide give 450, so the
        // measured width is 900.
        int width = 0;
        for (int i = 0; i < visibleCount; i++) {
            View child = visibleChildViews.get(i);
            if (i == 0) {
                width = width + child.getMeasuredWidth() / 2;
            } else {
                width = width + child.getMeasuredWidth();
            }

        }
        setMeasuredDimension(width * 2, MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Tags every child with its index, including GONE ones, so reported modes follow child order
     * whatever is hidden later.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTag(i);
        }
        if (!takePhotoEnabled) {
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                if (child.getVisibility() == VISIBLE) {
                    child.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Changing visibility requests a new layout, whose onMeasure rebuilds visibleChildViews
     * without the hidden items. getChildAt returns null past the last child, hence the checks.
     */
    public void setHidden(boolean hidden) {
        if (this.hidden != hidden) {
            this.hidden = hidden;
            adjustSelectedIndex(hidden);
            View quickToSlow = getChildAt(2);
            if (quickToSlow != null) {
                quickToSlow.setVisibility(hidden || lockedRight ? View.GONE : View.VISIBLE);
            }
            View jumpFrame = getChildAt(3);
            if (jumpFrame != null) {
                jumpFrame.setVisibility(hidden || lockedRight ? View.GONE : View.VISIBLE);
            }

            View slowMotion = getChildAt(4);
            if (slowMotion != null) {
                slowMotion.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }

        }
    }

    /**
     * When items 2 to 4 go away, only positions 0 and 1 can remain. A selection other than 0 falls
     * back to 1, or to 0 when the photo item is off. Example: selectedIndex 4 with photo on
     * becomes 1.
     */
    private void adjustSelectedIndex(boolean hidden) {
        if (hidden) {
            if (takePhotoEnabled) {
                if (selectedIndex == 0) {
                    this.selectedIndex = 0;
                } else {
                    this.selectedIndex = 1;
                }
            } else {
                this.selectedIndex = 0;
            }
        } else {
            if (takePhotoEnabled) {
                if (selectedIndex == 0) {
                    this.selectedIndex = 0;
                } else {
                    this.selectedIndex = 1;
                }
            } else {
                this.selectedIndex = 0;
            }
        }
    }


    /**
     * Showing or hiding child 0 shifts every later item by one position, so selectedIndex is
     * shifted first. Before the first layout only visibility changes, since the next measure
     * builds the list.
     */
    public void setTakePhotoEnable(boolean takePhotoEnable) {
        if (this.takePhotoEnabled != takePhotoEnable) {
            this.takePhotoEnabled = takePhotoEnable;
            if (!laidOut) {
                stepSelectedIndex(this.takePhotoEnabled);
                if (getChildCount() > 0) {
                    getChildAt(0).setVisibility(takePhotoEnable ? View.VISIBLE : View.GONE);
                }
            } else {
                stepSelectedIndex(takePhotoEnable);
                if (getChildCount()>0){
                    View child = getChildAt(0);
                    child.setVisibility(takePhotoEnable ? View.VISIBLE : View.GONE);
                    if (takePhotoEnable){
                        visibleChildViews.add(child);
                    }else {
                        visibleChildViews.remove(child);
                    }
                }
            }
        }
    }

    /**
     * Disabling moves a selection of 0 to 1 and lowers any other by one. Enabling raises it by
     * one. Example: photo on and selectedIndex 2; turning photo off gives 1, the same child in the
     * shortened list.
     */
    private void stepSelectedIndex(boolean takePhotoEnable) {
        if (!takePhotoEnable) {
            if (this.selectedIndex == 0) {
                if (lockedRight) {
                    this.selectedIndex = 1;
                } else {
                    this.selectedIndex = 1;
                }
            } else {
                this.selectedIndex -= 1;
            }
        } else {
            this.selectedIndex += 1;
        }
    }


    public void selectPrevious() {
        move2SpecifiedPos(selectedIndex - 1);
    }

    public void selectNext() {
        move2SpecifiedPos(selectedIndex + 1);
    }

    /**
     * Ignores the current index and any index outside the visible list; otherwise animates and
     * reports the new mode.
     */
    public void move2SpecifiedPos(int desIndex) {
        PartyLog.debug("cpy","move2SpecifiedPos() called with: desIndex = [" + desIndex + "], mSelectInde = " + selectedIndex);
        if (desIndex == selectedIndex) {
            return;
        } else if (null == visibleChildViews || desIndex >= visibleChildViews.size() || desIndex < 0) {
            return;
        } else {
            int start;
            int end;
            if (desIndex > selectedIndex) {
                start = selectedIndex;
                end = desIndex;
            } else {
                start = desIndex;
                end = selectedIndex;
            }

            // distance between the centres of the current and the target child
            int dis = 0;
            // Half of each end child plus the full width of each child between them. Widths 100,
            // 120, 80 moving from 0 to 2 give 50+120+40 = 210. Laid-out widths are used, so this
            // needs a completed layout.
            for (int i = start; i <= end; i++) {

                if (i == start) {
                    dis = dis + visibleChildViews.get(i).getWidth() / 2;
                } else if (i == end) {
                    dis = dis + visibleChildViews.get(i).getWidth() / 2;
                } else {
                    dis = dis + visibleChildViews.get(i).getWidth();
                }
            }

            // Aborting jumps the running animation to its end, so the new scroll starts from where
            // the previous one would have ended, and rapid moves add up correctly.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                invalidate();
            }
            scroller.startScroll(getScrollX(), 0, desIndex > selectedIndex ? dis : -dis, 0, 300);
            // Updated after startScroll because the direction test above needs the old value.
            selectedIndex = desIndex;
            if (takeRateBar!=null){
                int index;
                // Reports the child's inflation tag, not its position in the visible list.
                index = (Integer) visibleChildViews.get(selectedIndex).getTag();
                takeRateBar.notifyModeChanged(index);
            }

            invalidate();
        }
    }

    public List<View> getVisibleChildViews(){
        return visibleChildViews;

    }

    public int getVisibleMinMeasuredWidth(){
        return visibleMinMeasuredWidth;

    }

    public void setCameraTakeRateBar(CameraTakeRateBar bar){
        this.takeRateBar = bar;

    }


    /**
     * Returns the selected child's tag, or 1 when the list is empty or selectedIndex lies past its
     * end.
     */
    public int getCurTakeRateMode(){
        int index = 1;
        if (visibleChildViews != null && !visibleChildViews.isEmpty() && visibleChildViews.size() - 1 >=selectedIndex ){
            index = (Integer) visibleChildViews.get(selectedIndex).getTag();
        }
        return index;

    }
}
