/*
 * A RecyclerView that is stricter about taking over touch gestures from its children, so it can
 * sit inside or around other scrolling views. onInterceptTouchEvent records where the tracked
 * pointer went down. On moves before a drag has started, it hands the event to RecyclerView's own
 * interception only once the motion passes touchSlop along an axis the layout manager can scroll
 * and outweighs the other axis. Callers can turn that off with setIsInterceptTouch, block all
 * touch input with setIsTouchable, and observe dispatched events through an
 * OnTouchEventDispatchListener.
 */
package com.renvozo.partynow.videotool.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;

public class NestedRV extends RecyclerView {
    /**
     * Distance in pixels a move must exceed before interception is considered; it starts as the
     * scaled edge slop and is replaced through setScrollingTouchSlop.
     */
    private int touchSlop;
    private int activePointerId = ACTIVE_POINTER_ID_NONE;
    /**
     * Rounded position of the tracked pointer at its last down event; moves are measured from
     * here.
     */
    private int downX;
    private int downY;

    private static final int ACTIVE_POINTER_ID_NONE = -1;
    /**
     * When false, moves before a drag never let the list intercept, so the children keep the
     * gesture.
     */
    private boolean interceptTouchEnabled = true;
    private boolean touchable = true;

    private OnTouchEventDispatchListener onTouchEventDispatchListener;
    private Context context;

    public interface OnTouchEventDispatchListener {
        void onTouchEventDispatch(MotionEvent ev);
    }

    public NestedRV(Context context) {
        this(context, null);
    }

    public NestedRV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedRV(Context context, AttributeSet attrs,
                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledEdgeSlop();

        this.context = context;
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(context);
        // Only the two known constants change touchSlop; any other value leaves the earlier one in
        // place.
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false here skips both the listener and RecyclerView, so neither the list nor
        // its children receive the event.
        if (!touchable) {
            return false;
        }
        if (onTouchEventDispatchListener != null) {
            onTouchEventDispatchListener.onTouchEventDispatch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (ev != null) {
            final int action = MotionEventCompat.getActionMasked(ev);
            final int index = MotionEventCompat.getActionIndex(ev);
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    // Adding 0.5 before rounding shifts every coordinate by the same half pixel
                    // (10.2 becomes 11), so differences between down and move positions stay
                    // consistent.
                    downX = Math.round(ev.getX() + 0.5f);
                    downY = Math.round(ev.getY() + 0.5f);
                    handled = super.onInterceptTouchEvent(ev);
                }
                break;

                case MotionEvent.ACTION_POINTER_DOWN: {
                    // A newly pressed finger takes over as the tracked pointer, and its position
                    // becomes the new reference point.
                    activePointerId = MotionEventCompat.getPointerId(ev, index);
                    downX = Math.round(MotionEventCompat.getX(ev, index) + 0.5f);
                    downY = Math.round(MotionEventCompat.getY(ev, index) + 0.5f);
                    handled = super.onInterceptTouchEvent(ev);
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    final int activePointerIndex = MotionEventCompat
                            .findPointerIndex(ev, activePointerId);
                    // An index below zero means the tracked pointer is not in this event, and the
                    // move is not intercepted.
                    if (activePointerIndex >= 0) {
                        final int x = Math.round(MotionEventCompat.getX(ev, activePointerIndex) + 0.5f);
                        final int y = Math.round(MotionEventCompat.getY(ev, activePointerIndex) + 0.5f);
                        if (getScrollState() != SCROLL_STATE_DRAGGING) {
                            final int dx = x - downX;
                            final int dy = y - downY;
                            // Only intercept when the move goes mainly along an axis this list can scroll
                            boolean startScroll = false;
                            // Example with touchSlop 8 on a horizontal list: dx 12 and dy 5 starts
                            // the scroll, while dx 12 and dy 15 does not, leaving the gesture to
                            // the child.
                            if (getLayoutManager().canScrollHorizontally() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && interceptTouchEnabled) {
                                startScroll = true;
                            }
                            if (getLayoutManager().canScrollVertically() && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && interceptTouchEnabled) {
                                startScroll = true;
                            }
                            Log.d("NestedHorizontalRV", "startScroll: " + startScroll);
                            if (startScroll) {
                                // Rejected moves never reach super, so RecyclerView's own drag
                                // detection does not run for them.
                                handled = super.onInterceptTouchEvent(ev);
                            }
                        } else {
                            handled = super.onInterceptTouchEvent(ev);
                        }
                    }
                }
                break;
                default: {
                    // Up, cancel and pointer-up go straight to RecyclerView so it can finish its
                    // own gesture handling.
                    handled = super.onInterceptTouchEvent(ev);
                }
                break;
            }
        }
        return handled;

    }

    public void setIsInterceptTouch(boolean interceptTouch) {
        interceptTouchEnabled = interceptTouch;
    }

    public void setIsTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public OnTouchEventDispatchListener getOnTouchEventDispatchListener() {
        return onTouchEventDispatchListener;
    }

    public void setOnTouchEventDispatchListener(OnTouchEventDispatchListener onTouchEventDispatchListener) {
        this.onTouchEventDispatchListener = onTouchEventDispatchListener;
    }
}
