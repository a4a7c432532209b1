/*
 * RecyclerView that adds a gate on touch dispatch, its own rule for when to take a drag from child
 * views, and a Scroller-driven scroll by a given distance. Before a drag has begun,
 * onInterceptTouchEvent follows one active pointer from its down position and lets the base class
 * intercept only when the movement passes touchSlop along an axis the layout manager can scroll.
 * startScrollBy starts the Scroller and sets scrolling. computeScroll feeds the Scroller's steps
 * to scrollBy each frame and clears scrolling when it ends, and dispatchTouchEvent can use that
 * flag to refuse touches.
 */
package com.renvozo.partynow.framework.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import unnamed.PartyLog;

/**
 * 拦截冲突以及其他驱动事件
 */
public class PowerfulRV extends RecyclerView {

    //处理滑动冲突
    private int lastInterceptX;
    /**
     * Together with lastInterceptX, the rounded point where the active pointer went down; moves
     * are measured from here, not from the previous move.
     */
    private int lastInterceptY;
    /**
     * Pointer whose moves are measured; -1 until the first down.
     */
    private int activePointerId = -1;
    /**
     * When false, interception falls back entirely to RecyclerView.
     */
    private boolean processSlideConflict = true;
    /**
     * When false, no move in the custom path can start an intercept, so children keep the gesture.
     */
    private boolean interceptTouch = true;

    private Context context;
    /**
     * Minimum travel in pixels before a move counts as a drag; setScrollingTouchSlop keeps it in
     * step with RecyclerView.
     */
    private int touchSlop;
    private boolean touchable = true;
    /**
     * True from startScrollBy until computeScroll finds the Scroller finished.
     */
    private boolean scrolling;
    /**
     * Scroller position already applied, together with lastScrollY; each frame scrolls by the
     * difference from it.
     */
    private int lastScrollX = 0;
    private int lastScrollY = 0;

    /**
     * Only computes positions for startScrollBy; computeScroll does the actual movement through
     * scrollBy.
     */
    public Scroller scroller;
    private boolean disableTouchWhenScrolling;
    private OnTouchEventDispatchListener dispatchListener;


    public PowerfulRV(Context context) {
        this(context, null);
    }

    public PowerfulRV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PowerfulRV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.touchSlop = ViewConfiguration.get(context)
                .getScaledTouchSlop();
        this.context = context;
        this.scroller = new Scroller(context);
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        // Mirrors RecyclerView's own slop choice so that the drag test here uses the same
        // threshold; other constants leave touchSlop unchanged.
        final ViewConfiguration vc = ViewConfiguration.get(context);
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                this.touchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                this.touchSlop = ViewConfigurationCompat
                        .getScaledPagingTouchSlop(vc);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false drops the whole event, so neither this view, its children nor the
        // listener sees it.
        if (!touchable || (disableTouchWhenScrolling && scrolling)) {
            return false;
        }
        if (dispatchListener != null) {
            // The listener sees every accepted event before normal dispatch.
            dispatchListener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e == null) {
            return false;
        }

        boolean intercept;

        if (!processSlideConflict) {
            //默认的事件拦截
            intercept = super.onInterceptTouchEvent(e);
        } else {

            int action = MotionEventCompat.getActionMasked(e);
            final int actionIndex = MotionEventCompat.getActionIndex(e);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = MotionEventCompat.getPointerId(e, 0);
                    // Both ends of a move are rounded the same way after adding 0.5, so the offset
                    // cancels out in dx and dy.
                    lastInterceptX = Math.round(e.getX() + 0.5f);
                    lastInterceptY = Math.round(e.getY() + 0.5f);
                    intercept = super.onInterceptTouchEvent(e);
                    break;
                // A new finger becomes the active pointer and resets the start point.
                case MotionEventCompat.ACTION_POINTER_DOWN:
                    activePointerId = MotionEventCompat.getPointerId(e, actionIndex);
                    lastInterceptX = Math.round(MotionEventCompat.getX(e, actionIndex) + 0.5f);
                    lastInterceptY = Math.round(MotionEventCompat.getY(e, actionIndex) + 0.5f);
                    intercept = super.onInterceptTouchEvent(e);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // If the active pointer is missing from this event, the move is not
                    // intercepted.
                    final int index = MotionEventCompat.findPointerIndex(e, activePointerId);
                    if (index < 0) {
                        intercept = false;
                        break;
                    }

                    final int x = Math.round(MotionEventCompat.getX(e, index) + 0.5f);
                    final int y = Math.round(MotionEventCompat.getY(e, index) + 0.5f);

                    // Once RecyclerView is already dragging, its own logic keeps control of the
                    // gesture.
                    if (getScrollState() == SCROLL_STATE_DRAGGING) {
                        // 本身是在一个滑动过程中的
                        intercept = super.onInterceptTouchEvent(e);
                    } else {
                        final int dx = x - this.lastInterceptX;
                        final int dy = y - this.lastInterceptY;
                        boolean startScroll = false;
                        // An axis wins only when its travel passes touchSlop and exceeds the other
                        // axis; dx 20 and dy 5 with slop 8 start a scroll on a horizontal list.
                        if (getLayoutManager().canScrollHorizontally() && Math.abs(dx) > this.touchSlop
                                && Math.abs(dx) > Math.abs(dy)
                                && interceptTouch) {
                            //处理横向滑动的冲突
                            startScroll = true;
                        }

                        if (getLayoutManager().canScrollVertically() && Math.abs(dy) > this.touchSlop
                                && Math.abs(dy) > Math.abs(dx)
                                && interceptTouch) {
                            //处理纵向滑动的冲突
                            startScroll = true;
                        }

                        Log.d("NestedHorizontalRV", "startScroll: " + startScroll);

                        // The base class is asked only after the axis test passes, and both must
                        // agree before the gesture is taken.
                        if (startScroll && super.onInterceptTouchEvent(e)) {
                            intercept = true;
                        } else {
                            intercept = false;
                        }
                    }
                    break;
                default:
                    // Up, cancel, pointer-up and any other action go straight to RecyclerView.
                    intercept = super.onInterceptTouchEvent(e);
                    break;
            }
        }
        return intercept;
    }


    @Override
    public void computeScroll() {
        super.computeScroll();

        // While the Scroller runs, each frame scrolls by the change since the last frame;
        // positions 0, 40 and 90 give scrollBy 40, then 50.
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            int currY = scroller.getCurrY();
            int dx = currX - lastScrollX;
            int dy = currY - lastScrollY;

            lastScrollX = currX;
            lastScrollY = currY;
            scrollBy(dx, dy);

            // Asks for another frame so that computeScroll runs again until the Scroller finishes.
            postInvalidate();
        } else {
            // Cleared for the next startScrollBy once the animation is over.
            this.lastScrollX = 0;
            this.lastScrollY = 0;
            scrolling = false;
        }

    }

    public void startScrollBy(int dx, int dy, int duration) {
        PartyLog.debug("NestedHorizontalRV", "startScroll->" + "dx:" + dx + " dy:" + dy + " duration:" + duration);
        scrolling = true;
        // A running animation is cut short and its remaining distance is dropped, so the new
        // scroll starts from a fresh origin.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        this.lastScrollX = 0;
        this.lastScrollY = 0;
        // Starting at 0,0 makes getCurrX and getCurrY the distance travelled so far, which matches
        // the zeroed lastScroll values.
        scroller.startScroll(0, 0, dx, dy, duration);
        // The invalidate call leads to the first computeScroll.
        invalidate();
    }


    /**
     * @param isInterceptTouch 控制是否拦截touch事件
     */
    public void setIsInterceptTouch(boolean isInterceptTouch) {
        this.interceptTouch = isInterceptTouch;
    }

    public void setIsTouchable(boolean isTouchable) {
        this.touchable = isTouchable;
    }

    public void setIsProcessSlideConflict(boolean processSlideConflict) {
        this.processSlideConflict = processSlideConflict;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * 是否需要在滚动的时候，禁用手势
     */
    public void setIsDisableTouchWhenScrolling(boolean disable) {
        disableTouchWhenScrolling = disable;
    }

    /**
     * touch事件的监听
     */
    public static interface OnTouchEventDispatchListener {
        public void onDispatchTouchEvent(MotionEvent ev);
    }

    public OnTouchEventDispatchListener getOnTouchEventDispatchListener() {
        return dispatchListener;
    }

    public void setOnTouchEventDispatchListener(OnTouchEventDispatchListener listener) {
        this.dispatchListener = listener;
    }
}
