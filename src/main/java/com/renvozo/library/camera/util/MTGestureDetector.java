package com.renvozo.library.camera.util;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

/**
 * A detector for touch gestures, this class recognize various single touch gestures like tap, double tap
 * , long press, scroll or fling, and fling can be recognized from four direction, more multi-touch gestures
 * like pinch can also be recognized by this detector.
 */
@Keep
public class MTGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Gestures listener, contains all callbacks which can be received.
     */
    @Keep
    public interface OnGestureListener {
        /**
         * Notified when the gesture is cancelled.
         *
         * @param point The focus of the pointers of the cancel event.
         * @param event The gesture event.
         */
        @Keep
        void onCancel(PointF point,MotionEvent event);

        /**
         * Notified when a tap occurs with the second down event.
         *
         * @param downEvent The first down motion event that started the double-tap.
         * @param upEvent The first up motion event that completed the tap.
         * @param event The second down motion event of the double-tap.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onDoubleTap(MotionEvent downEvent, MotionEvent upEvent, MotionEvent event);

        /**
         * Notified when a tap occurs with the down MotionEvent that triggered it.
         * This will be triggered immediately for every down event.
         * All other events should be preceded by this.
         *
         * @param event The down motion event.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onDown(MotionEvent event);

        /**
         * Notified of a fling event when it occurs with the initial on down MotionEvent
         * and the matching up MotionEvent. The calculated velocity is supplied along the x and y
         * axis in pixels per second.
         *
         * @param downEvent The first down motion event that started the fling.
         * @param upEvent The up motion event that completed the fling.
         * @param velocityX The velocity of this fling measured in pixels per second along the x axis.
         * @param velocityY The velocity of this fling measured in pixels per second along the y axis.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY);

        /**
         * Notified of a fling event when it occurs with the initial on down MotionEvent
         * and the matching up MotionEvent. The calculated velocity is supplied along the x and y
         * axis in pixels per second.
         *
         * @param downEvent The first down motion event that started the fling.
         * @param upEvent The up motion event that completed the fling.
         * @param distanceX The velocity of this fling measured in pixels per second along the x axis.
         * @param distanceY The velocity of this fling measured in pixels per second along the y axis.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onFlingFromBottomToTop(MotionEvent downEvent, MotionEvent upEvent, float distanceX, float distanceY);

        /**
         * Notified of a fling event when it occurs with the initial on down MotionEvent
         * and the matching up MotionEvent. The calculated velocity is supplied along the x and y
         * axis in pixels per second.
         *
         * @param downEvent The first down motion event that started the fling.
         * @param upEvent The up motion event that completed the fling.
         * @param distanceX The velocity of this fling measured in pixels per second along the x axis.
         * @param distanceY The velocity of this fling measured in pixels per second along the y axis.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onFlingFromLeftToRight(MotionEvent downEvent, MotionEvent upEvent, float distanceX, float distanceY);

        /**
         * Notified of a fling event when it occurs with the initial on down MotionEvent
         * and the matching up MotionEvent. The calculated velocity is supplied along the x and y
         * axis in pixels per second.
         *
         * @param downEvent The first down motion event that started the fling.
         * @param upEvent The up motion event that completed the fling.
         * @param distanceX The velocity of this fling measured in pixels per second along the x axis.
         * @param distanceY The velocity of this fling measured in pixels per second along the y axis.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onFlingFromRightToLeft(MotionEvent downEvent, MotionEvent upEvent, float distanceX, float distanceY);

        /**
         * Notified of a fling event when it occurs with the initial on down MotionEvent
         * and the matching up MotionEvent. The calculated velocity is supplied along the x and y
         * axis in pixels per second.
         *
         * @param downEvent The first down motion event that started the fling.
         * @param upEvent The up motion event that completed the fling.
         * @param distanceX The velocity of this fling measured in pixels per second along the x axis.
         * @param distanceY The velocity of this fling measured in pixels per second along the y axis.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onFlingFromTopToBottom(MotionEvent downEvent, MotionEvent upEvent, float distanceX, float distanceY);

        /**
         * Notified when a long press occurs with the initial on down {@link MotionEvent}
         * that trigged it.
         *
         * @param downEvent The initial on down motion event that started the longpress.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onLongPress(MotionEvent downEvent);

        /**
         * Notified when the pointer goes up after a long press.
         *
         * @param upEvent The pointer up motion event that completed the longpress circumstance.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onLongPressUp(MotionEvent upEvent);

        /**
         * Notified when a major finger down event occurs.
         *
         * @param downEvent The motion event that occurred during the down event.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onMajorFingerDown(MotionEvent downEvent);

        /**
         * Notified when a major finger up event occurs.
         *
         * @param upEvent The motion event that occurred during the up event.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onMajorFingerUp(MotionEvent upEvent);

        /**
         * Notified when a scroll occurs with the initial on down MotionEvent and the current move
         * MotionEvent. The distance in x and y is also supplied for convenience.
         * This is similar to {@link OnGestureListener#onScroll(MotionEvent, MotionEvent, float, float)},
         * the difference is the major scroll only trigger when only one pointer is on the screen.
         *
         * @param downEvent The first down motion event that started the scrolling.
         * @param moveEvent The move motion event that triggered the current onScroll.
         * @param distanceX The distance along the x axis that has been scrolled since the last
         *                  call to onScroll. This is NOT the distance between downEvent
         *                  and moveEvent.
         * @param distanceY The distance along the y axis that has been scrolled since the last
         *                  call to onScroll. This is NOT the distance between downEvent
         *                  and moveEvent.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onMajorScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY);

        /**
         * Notified when a minor finger (the finger that not the first one) down event occurs.
         *
         * @param downEvent The motion event that occurred during the down event.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onMinorFingerDown(MotionEvent downEvent);

        /**
         * Notified when a minor finger (the finger that not the first one) up event occurs.
         *
         * @param upEvent The motion event that occurred during the up event.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onMinorFingerUp(MotionEvent upEvent);

        /**
         * Notified when a scale occurs while exactly two pointers are down.
         *
         * @param detector The {@link MTGestureDetector} that collect all information of this motion event.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onPinch(MTGestureDetector detector);

        /**
         * Notified when a scale begins while exactly two pointers are down.
         *
         * @param detector The {@link MTGestureDetector} that collect all information of this motion event.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onPinchBegin(MTGestureDetector detector);

        /**
         * Notified when a pinch gesture ends.
         *
         * @param detector The {@link MTGestureDetector} that collect all information of this motion event.
         */
        @Keep
        void onPinchEnd(MTGestureDetector detector);

        /**
         * Notified when a scroll occurs with the initial on down MotionEvent and the current move
         * MotionEvent. The distance in x and y is also supplied for convenience.
         *
         * @param downEvent The first down motion event that started the scrolling.
         * @param moveEvent The move motion event that triggered the current onScroll.
         * @param distanceX The distance along the x axis that has been scrolled since the last
         *                  call to onScroll. This is NOT the distance between downEvent
         *                  and moveEvent.
         * @param distanceY The distance along the y axis that has been scrolled since the last
         *                  call to onScroll. This is NOT the distance between downEvent
         *                  and moveEvent.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY);

        /**
         * The user has performed a down MotionEvent and not performed a move or up yet.
         * This event is commonly used to provide visual feedback to the user to let them
         * know that their action has been recognized i.e. highlight an element.
         *
         * @param downEvent The down motion event.
         */
        @Keep
        void onShowPress(MotionEvent downEvent);

        /**
         * Notified when it is confirmed that the gesture is not
         * a double tap.
         *
         * @param downEvent The down motion event that started the tap.
         * @param upEvent The up motion event that completed the first tap.
         */
        @Keep
        void onSingleTap(MotionEvent downEvent, MotionEvent upEvent);

        /**
         * Notified when a tap occurs with the up MotionEvent that triggered it.
         *
         * @param downEvent The first down motion event that started the tap.
         * @param upEvent The up motion event that completed the first tap.
         * @return true if the event is consumed, else false.
         */
        @Keep
        boolean onTap(MotionEvent downEvent, MotionEvent upEvent);
    }

    /**
     * A convenience adapter of {@link OnGestureListener} whose callbacks do nothing
     * and return false.
     */
    @Keep
    public static class SimpleOnGestureListener implements OnGestureListener {

        @Override
        @Keep
        public void onCancel(PointF point,MotionEvent event) {

        }

        @Override
        @Keep
        public boolean onDoubleTap(MotionEvent firstDownEvent, MotionEvent firstUpEvent, MotionEvent secondDownEvent) {
            return false;
        }

        @Override
        @Keep
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        @Keep
        public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        @Keep
        public boolean onFlingFromBottomToTop(MotionEvent downEvent, MotionEvent upEvent, float distanceX, float distanceY) {
            return false;
        }

        @Override
        @Keep
        public boolean onFlingFromLeftToRight(MotionEvent downEvent, MotionEvent upEvent, float distanceX, float distanceY) {
            return false;
        }

        @Override
        @Keep
        public boolean onFlingFromRightToLeft(MotionEvent downEvent, MotionEvent upEvent, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onFlingFromTopToBottom(MotionEvent downEvent, MotionEvent upEvent, float distanceX, float distanceY) {
            return false;
        }

        @Override
        @Keep
        public boolean onLongPress(MotionEvent event) {
            return false;
        }

        @Override
        @Keep
        public boolean onLongPressUp(MotionEvent upEvent) {
            return false;
        }

        @Override
        @Keep
        public boolean onMajorFingerDown(MotionEvent downEvent) {
            return false;
        }

        @Override
        @Keep
        public boolean onMajorFingerUp(MotionEvent upEvent) {
            return false;
        }

        @Override
        @Keep
        public boolean onMajorScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
            return false;
        }

        @Override
        @Keep
        public boolean onMinorFingerDown(MotionEvent downEvent) {
            return false;
        }

        @Override
        @Keep
        public boolean onMinorFingerUp(MotionEvent upEvent) {
            return false;
        }

        @Override
        @Keep
        public boolean onPinch(MTGestureDetector detector) {
            return false;
        }

        @Override
        @Keep
        public boolean onPinchBegin(MTGestureDetector detector) {
            return false;
        }

        @Override
        @Keep
        public void onPinchEnd(MTGestureDetector detector) {

        }

        @Override
        @Keep
        public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        @Keep
        public void onShowPress(MotionEvent downEvent) {

        }

        @Override
        @Keep
        public void onSingleTap(MotionEvent downEvent, MotionEvent upEvent) {

        }

        @Override
        @Keep
        public boolean onTap(MotionEvent downEvent, MotionEvent upEvent) {
            return false;
        }
    }

    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    private static final int DOUBLE_TAP_MIN_TIME = 0;

    private static final float DEFAULT_VALID_DEGREE_OF_LEFT_TO_RIGHT = 45;
    private static final float DEFAULT_VALID_DEGREE_OF_RIGHT_TO_LEFT = 45;
    private static final float DEFAULT_VALID_DEGREE_OF_TOP_TO_BOTTOM = 45;
    private static final float DEFAULT_VALID_DEGREE_OF_BOTTOM_TO_TOP = 45;

    private static final float DEFAULT_FLING_SLOP_SQUARE = 50f * 50f;
    private static final boolean DEFAULT_IS_ENABLE_FILING_AND_SCROLL_WHEN_LONG_PRESS = true;

    private static final int MSG_SHOW_PRESS = 1;
    private static final int MSG_LONG_PRESS = 2;
    private static final int MSG_TAP = 3;

    private final Handler mHandler;
    private ScaleGestureDetector mScaleGestureDetector;
    private OnGestureListener mOnGestureListener;

    private VelocityTracker mVelocityTracker;

    private boolean mIsLongPressEnabled;

    private MotionEvent mCurrentDownEvent;
    private MotionEvent mCurrentUpEvent;
    private MotionEvent mPreviousDownEvent;
    private MotionEvent mPreviousUpEvent;
    private float mDownFocusX;
    private float mDownFocusY;

    /**
     * All time based variables.
     */
    private int mLongPressTimeout = LONG_PRESS_TIMEOUT;

    /**
     * Pointer count, 1 represents a single pointer and 2 represents two pointers.
     */
    private int mPointerCount;

    /**
     * This value is the threshold for noticing a scroll.
     */
    private int mTouchSlopSquare;

    /**
     * This value is the threshold for leaving the bigger tap region of a double tap.
     */
    private int mDoubleTapTouchSlopSquare;

    /**
     * This value is the threshold for recognizing a fling event.
     */
    private int mMinimumFlingVelocity;
    private int mMaximumFlingVelocity;

    /**
     * Maximum squared distance between the two down events of a double tap.
     */
    private int mDoubleTapSlopSquare;

    private boolean mStillDown;

    private boolean mInLongPress;

    private float mLastFocusX;
    private float mLastFocusY;
    private PointF mCurrentFocus = new PointF();

    private float mValidDegreeOfLeftToRight = DEFAULT_VALID_DEGREE_OF_LEFT_TO_RIGHT;
    private float mValidDegreeOfRightToLeft = DEFAULT_VALID_DEGREE_OF_RIGHT_TO_LEFT;
    private float mValidDegreeOfTopToBottom = DEFAULT_VALID_DEGREE_OF_TOP_TO_BOTTOM;
    private float mValidDegreeOfBottomToTop = DEFAULT_VALID_DEGREE_OF_BOTTOM_TO_TOP;

    private boolean mIsInLongPress = false;

    private boolean mCanFling = false;

    private boolean mIsMultipleFlingEnabled = false;

    private float mFlingSlopSquare = DEFAULT_FLING_SLOP_SQUARE;

    private boolean mAlwaysInTapRegion;

    private boolean mAlwaysInBiggerTapRegion;

    private boolean mDeferConfirmSingleTap;

    private boolean mScrollabledWhenLongPressed = true;
    private boolean mPressableWhenLongPressed = true;

    /**
     * A default {@link MTGestureDetector}, it provide a constructor that
     * you should use, so that you can receive all events.
     *
     * @param context The application context.
     * @param listener The callback that will receive gestures call.
     */
    @Keep
    public MTGestureDetector(Context context, OnGestureListener listener) {
        // Both the context and the listener are required. Listener callbacks are made without null
        // checks elsewhere.
        if (context == null) {
            throw new RuntimeException("Invoke MTGestureDetector(Context, OnGestureListener) with null Context.");
        }

        if (listener == null) {
            throw new RuntimeException("Invoke MTGestureDetector(Context, OnGestureListener) with null OnGestureListener.");
        }

        mHandler = new GestureHandler(this);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
        mOnGestureListener = listener;
        mIsLongPressEnabled = true;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();
        // The double-tap touch slop is taken from the same scaled touch slop as scrolling, so
        // leaving the bigger tap region happens together with the start of a scroll.
        int doubleTapTouchSlopSquare = configuration.getScaledTouchSlop();
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchSlopSquare = touchSlop * touchSlop;
        mDoubleTapTouchSlopSquare = doubleTapTouchSlopSquare * doubleTapTouchSlopSquare;
        mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Returns the fling direction in degrees measured from straight up, in the range -180 to 180.
     * Screen y grows downward, so a negative moveYn means the pointer moved up. Math.asin of dx /
     * distance only covers -90 to 90, so downward moves are folded into the lower half: for
     * example dx = 10, dy = -10 gives 45 (up and right), while dx = 10, dy = 10 gives asin(0.707)
     * = 45, mapped to 180 - 45 = 135 (down and right).
     */
    private float calculateDegree(float moveIntensityX, float moveIntensityY, float moveIntensityXn, float moveIntensityYn) {
        float moveXn = moveIntensityXn - moveIntensityX;
        float moveYn = moveIntensityYn - moveIntensityY;
        double distance = Math.sqrt(moveXn * moveXn + moveYn * moveYn);
        double degreeInternal = moveXn / distance;

        float resultDegree = (float) (Math.asin(degreeInternal) * 180 / Math.PI);

        // When the down and up points coincide, distance is 0 and 0 / 0 yields NaN, which is
        // reported as 0 (bottom to top).
        if (Float.isNaN(resultDegree)) {
            resultDegree = 0;
        } else {
            // Upward moves keep the raw asin value: 0 is straight up, positive values lean right
            // and negative values lean left.
            if (moveXn >= 0 && moveYn <= 0 || moveXn <= 0 && moveYn <= 0) {

            } else if (moveXn <= 0 && moveYn >= 0) {
                // Down and left: asin gives 0 to -90, and this maps it to -180 to -90. For example
                // dx = -10, dy = 10 gives -45, mapped to -135.
                resultDegree = -180 - resultDegree;
            } else if (moveXn >= 0 && moveYn >= 0) {
                // Down and right: asin gives 0 to 90, and this maps it to 180 down to 90.
                resultDegree = 180 - resultDegree;
            } else {
                resultDegree = 0;
            }
        }

        return resultDegree;
    }

    /**
     * Averages the pointer positions of this event. On ACTION_POINTER_UP the pointer that is
     * lifting is left out, so the focus does not include a finger that is already going away. For
     * example, pointers at x = 0, 100 and 200 with the last one lifting give 50, not 100.
     */
    private PointF calculateFocus(int action, MotionEvent event) {
        boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;

        int skipIndex = pointerUp ? event.getActionIndex() : -1;

        float sumX = 0, sumY = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) {
                continue;
            }

            sumX += event.getX(i);
            sumY += event.getY(i);
        }

        // On ACTION_POINTER_UP, at least two pointers are present, so count - 1 is never zero
        // here.
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        PointF point = new PointF();
        point.set(focusX, focusY);

        return point;
    }

    /**
     * Used for ACTION_CANCEL. Unlike cancelTaps, this also releases the velocity tracker and
     * clears mStillDown, because the gesture is over. onTouchEvent obtains a new tracker on the
     * next event.
     */
    private void cancel() {
        mHandler.removeMessages(MSG_SHOW_PRESS);
        mHandler.removeMessages(MSG_LONG_PRESS);
        mHandler.removeMessages(MSG_TAP);
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mStillDown = false;
        mIsInLongPress = false;
        mAlwaysInTapRegion = false;
        mAlwaysInBiggerTapRegion = false;
        mDeferConfirmSingleTap = false;
        if (mInLongPress) {
            mInLongPress = false;
        }
    }

    /**
     * Used when a second finger goes down. Pending tap, show-press and long-press messages are
     * dropped, but the tracker and mStillDown are kept because the gesture continues.
     */
    private void cancelTaps() {
        mHandler.removeMessages(MSG_SHOW_PRESS);
        mHandler.removeMessages(MSG_LONG_PRESS);
        mHandler.removeMessages(MSG_TAP);
        mAlwaysInTapRegion = false;
        mAlwaysInBiggerTapRegion = false;
        mDeferConfirmSingleTap = false;
        if (mInLongPress) {
            mInLongPress = false;
        }
    }

    /**
     * Recycles the event held before and returns a private copy. The event passed in belongs to
     * the caller and may be reused after dispatch, so it must not be kept.
     */
    private MotionEvent copyMotionEvent(MotionEvent previous, MotionEvent motionEvent) {
        if (previous != null) {
            previous.recycle();
        }
        return MotionEvent.obtain(motionEvent);
    }

    /**
     * The four direction tests are independent and can overlap, so one fling may fire several
     * direction callbacks. The results are ORed together. With the default 45 degree values, a
     * fling at exactly 45 matches both left-to-right (45 to 135) and bottom-to-top (-45 to 45).
     */
    private boolean dispatchDirectionFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
        boolean result = false;
        float degree = calculateDegree(downEvent.getX(), downEvent.getY(), upEvent.getX(), upEvent.getY());
        // Left to right covers mValidDegreeOfLeftToRight up to 90 + mValidDegreeOfBottomToTop,
        // which is 45 to 135 with the defaults.
        if (degree >= mValidDegreeOfLeftToRight && degree <= 90 + mValidDegreeOfBottomToTop) {
            result = mOnGestureListener.onFlingFromLeftToRight(downEvent, upEvent, velocityX, velocityY);
        }
        // Right to left is a band of plus or minus mValidDegreeOfRightToLeft around -90, which is
        // -135 to -45 with the defaults.
        if (degree <= -90 + mValidDegreeOfRightToLeft && degree >= -90 - mValidDegreeOfRightToLeft) {
            result |= mOnGestureListener.onFlingFromRightToLeft(downEvent, upEvent, velocityX, velocityY);
        }
        // Top to bottom wraps around ±180, so it needs an OR of both ends: -180 to -135 or 135 to
        // 180 with the defaults.
        if (degree <= -180 + mValidDegreeOfTopToBottom || degree >= 180 - mValidDegreeOfTopToBottom) {
            result |= mOnGestureListener.onFlingFromTopToBottom(downEvent, upEvent, velocityX, velocityY);
        }
        // Bottom to top is a symmetric band around 0.
        if (degree <= mValidDegreeOfBottomToTop && degree >= -mValidDegreeOfBottomToTop) {
            result |= mOnGestureListener.onFlingFromBottomToTop(downEvent, upEvent, velocityX, velocityY);
        }
        return result;
    }

    /**
     * Runs from MSG_LONG_PRESS. If onLongPress returns true, the listener has taken the long
     * press: later moves are not reported as scrolls, and the lift does not produce onSingleTap.
     */
    private void dispatchLongPress() {
        mDeferConfirmSingleTap = false;
        mAlwaysInTapRegion = false;
        mInLongPress = true;
        mIsInLongPress = true;
        // The listener's return value is inverted here: true means consumed, which turns scrolling
        // and tapping off.
        mScrollabledWhenLongPressed = !mOnGestureListener.onLongPress(mCurrentDownEvent);
        mPressableWhenLongPressed = mScrollabledWhenLongPressed;
        if (!mPressableWhenLongPressed) {
            mHandler.removeMessages(MSG_TAP);
        }
    }

    /**
     * The second down must come within DOUBLE_TAP_TIMEOUT of the first up. It must also land
     * within the double tap slop of the first down. The first tap must never have left the bigger
     * tap region.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        if (!mAlwaysInBiggerTapRegion) {
            return false;
        }

        final long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
        if (deltaTime > DOUBLE_TAP_TIMEOUT || deltaTime < DOUBLE_TAP_MIN_TIME) {
            return false;
        }

        // Coordinates are truncated to whole pixels before squaring, so a delta of 9.9 counts as
        // 9.
        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();

        return (deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare);
    }

    /**
     * Handles the first finger down of a gesture. It stores the focus as both the scroll origin
     * and the last scroll position, and schedules the timed messages.
     */
    private boolean onActionDown(PointF point, MotionEvent event) {
        mDownFocusX = mLastFocusX = point.x;
        mDownFocusY = mLastFocusY = point.y;

        mCurrentDownEvent = copyMotionEvent(mCurrentDownEvent, event);

        boolean handler = mOnGestureListener.onMajorFingerDown(event);
        handler |= mOnGestureListener.onDown(event);

        // A pending MSG_TAP means the previous down happened less than DOUBLE_TAP_TIMEOUT ago and
        // its single tap has not been confirmed yet. Removing it stops that single tap from being
        // reported once this down turns out to be a double tap.
        boolean hasTap = mHandler.hasMessages(MSG_TAP);
        if (hasTap) {
            mHandler.removeMessages(MSG_TAP);
        }
        if (mCurrentDownEvent != null && mPreviousUpEvent != null && hasTap && isConsideredDoubleTap(mPreviousDownEvent, mPreviousUpEvent, event)) {
            handler |= mOnGestureListener.onDoubleTap(mPreviousDownEvent, mPreviousUpEvent, mCurrentDownEvent);
        } else {
            // Confirming a single tap is deferred until DOUBLE_TAP_TIMEOUT has passed with no
            // second down.
            mHandler.sendEmptyMessageDelayed(MSG_TAP, DOUBLE_TAP_TIMEOUT);
        }
        mPreviousDownEvent = copyMotionEvent(mPreviousDownEvent, mCurrentDownEvent);
        mAlwaysInTapRegion = true;
        mAlwaysInBiggerTapRegion = true;
        mStillDown = true;
        mInLongPress = false;
        mDeferConfirmSingleTap = false;
        mCanFling = true;
        mPressableWhenLongPressed = true;
        // Both timed messages are measured from the event's down time, not from now, so a late
        // delivery does not stretch the delay. mLongPressTimeout is read here, so a new timeout
        // takes effect from the next down.
        if (mIsLongPressEnabled) {
            mHandler.removeMessages(MSG_LONG_PRESS);
            mHandler.sendEmptyMessageAtTime(MSG_LONG_PRESS, mCurrentDownEvent.getDownTime() + mLongPressTimeout);
        }
        if (mCurrentDownEvent != null) {
            mHandler.sendEmptyMessageAtTime(MSG_SHOW_PRESS, mCurrentDownEvent.getDownTime() + TAP_TIMEOUT);
        }

        return handler;
    }

    /**
     * Scroll distances are last focus minus current focus, so moving right or down gives negative
     * values. A move is not reported until the squared distance from the down focus exceeds the
     * touch slop square. For example, a slop of 8 gives 64, so a move of (6, 6) = 72 starts
     * scrolling.
     */
    private boolean onActionMove(PointF point, MotionEvent event) {
        boolean handler = false;
        // After a long press that the listener consumed, moves are ignored entirely.
        if (mInLongPress && !mScrollabledWhenLongPressed) {
            return false;
        }

        final float scrollX = mLastFocusX - point.x;
        final float scrollY = mLastFocusY - point.y;
        // The first move past the slop also cancels the pending tap, show-press and long-press
        // messages, so a drag never turns into a tap or long press.
        if (mAlwaysInTapRegion) {
            final int deltaX = (int) (point.x - mDownFocusX);
            final int deltaY = (int) (point.y - mDownFocusY);
            int distance = (deltaX * deltaX) + (deltaY * deltaY);
            if (distance > mTouchSlopSquare) {
                handler = mOnGestureListener.onScroll(mCurrentDownEvent, event, scrollX, scrollY);
                // onMajorScroll is only sent while a single finger is down. onScroll is sent for
                // any pointer count.
                if (event.getPointerCount() == 1) {
                    handler |= mOnGestureListener.onMajorScroll(mCurrentDownEvent, event, scrollX, scrollY);
                }
                mLastFocusX = point.x;
                mLastFocusY = point.y;
                mAlwaysInTapRegion = false;
                mHandler.removeMessages(MSG_TAP);
                mHandler.removeMessages(MSG_SHOW_PRESS);
                mHandler.removeMessages(MSG_LONG_PRESS);
            }

            // Leaving the bigger region stops this tap from counting as the first half of a double
            // tap.
            if (distance > mDoubleTapTouchSlopSquare) {
                mAlwaysInBiggerTapRegion = false;
            }
        } else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
            handler = mOnGestureListener.onScroll(mCurrentDownEvent, event, scrollX, scrollY);
            if (event.getPointerCount() == 1) {
                handler |= mOnGestureListener.onMajorScroll(mCurrentDownEvent, event, scrollX, scrollY);
            }
            mLastFocusX = point.x;
            mLastFocusY = point.y;
        }

        return handler;
    }

    /**
     * Resetting the origin and last focus to the new multi-finger focus stops the jump in average
     * position, caused by the extra finger, from being reported as a scroll.
     */
    private boolean onActionPointerDown(PointF point, MotionEvent event) {
        mDownFocusX = mLastFocusX = point.x;
        mDownFocusY = mLastFocusY = point.y;

        boolean handler = mOnGestureListener.onMinorFingerDown(event);
        handler |= mOnGestureListener.onDown(event);
        cancelTaps();

        // A gesture that had more than one finger can end in a fling only when multiple fling is
        // enabled.
        mCanFling = mIsMultipleFlingEnabled;

        return handler;
    }

    /**
     * Resetting the focus here keeps the remaining fingers' average position from being read as a
     * scroll. Velocities are computed in pixels per second (units of 1000 ms) and capped at
     * mMaximumFlingVelocity.
     */
    private boolean onActionPointerUp(PointF point, MotionEvent event) {
        mDownFocusX = mLastFocusX = point.x;
        mDownFocusY = mLastFocusY = point.y;

        mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
        // pointerId here holds the action index. The pointer id is looked up from it on the next
        // line.
        final int pointerId = event.getActionIndex();
        final int currentId = event.getPointerId(pointerId);

        final float vX = mVelocityTracker.getXVelocity(currentId);
        final float vY = mVelocityTracker.getYVelocity(currentId);
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == pointerId) {
                continue;
            }
            final int id = event.getPointerId(i);
            final float vnX = mVelocityTracker.getXVelocity(id);
            final float vnY = mVelocityTracker.getYVelocity(id);

            // A negative dot product means the lifting finger and another finger were moving in
            // opposite directions. The tracker is cleared, so a pinch-like release does not read
            // as a fling on the final up.
            if ((vX * vnX + vY * vnY) < 0) {
                mVelocityTracker.clear();
                break;
            }
        }

        return mOnGestureListener.onMinorFingerUp(event);
    }

    /**
     * The branches are tried in order: an unfinished long press, then a single tap deferred by
     * MSG_TAP, then a fling.
     */
    private boolean onActionUp(PointF point, MotionEvent event) {
        mCurrentUpEvent = copyMotionEvent(mCurrentUpEvent, event);

        mStillDown = false;
        final MotionEvent currentUpEvent = mCurrentUpEvent;
        boolean handler = false;
        if (mInLongPress) {
            // After a long press the listener did not consume, the lift still counts as a single
            // tap.
            if (mPressableWhenLongPressed) {
                mOnGestureListener.onSingleTap(mCurrentDownEvent, currentUpEvent);
            } else {
                mHandler.removeMessages(MSG_TAP);
            }
            mInLongPress = false;
        } else if (mAlwaysInTapRegion && mDeferConfirmSingleTap) {
            mOnGestureListener.onSingleTap(mCurrentDownEvent, currentUpEvent);
        } else if (mCanFling) {
            final int deltaX = (int) (point.x - mDownFocusX);
            final int deltaY = (int) (point.y - mDownFocusY);
            final VelocityTracker velocityTracker = mVelocityTracker;
            // The velocity is read for the pointer still present at index 0, which is the last
            // finger up.
            final int pointerId = event.getPointerId(0);
            velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
            final float velocityY = velocityTracker.getYVelocity(pointerId);
            final float velocityX = velocityTracker.getXVelocity(pointerId);

            // A fling needs the speed on either axis to exceed the system minimum. The release
            // point must also be farther than the fling slop from the down focus. The default slop
            // square is 2500, which is 50 px.
            boolean allowHandler = (Math.abs(velocityY) > mMinimumFlingVelocity || Math.abs(velocityX) > mMinimumFlingVelocity);

            if (((deltaX * deltaX + deltaY * deltaY) > mFlingSlopSquare) && allowHandler) {
                handler = mOnGestureListener.onFling(mCurrentDownEvent, event, velocityX, velocityY);
                handler |= dispatchDirectionFling(mCurrentDownEvent, mCurrentUpEvent, velocityX, velocityY);
            }
        }

        // Kept so the next down can test for a double tap against this tap.
        mPreviousUpEvent = currentUpEvent;

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }

        mDeferConfirmSingleTap = false;
        mHandler.removeMessages(MSG_SHOW_PRESS);
        mHandler.removeMessages(MSG_LONG_PRESS);
        // onTap replaces any fling result instead of ORing it. It can only run if the finger never
        // left the tap region.
        if (mAlwaysInTapRegion) {
            handler = mOnGestureListener.onTap(mCurrentDownEvent, currentUpEvent);
        }
        if (mIsInLongPress) {
            handler |= mOnGestureListener.onLongPressUp(currentUpEvent);
            mIsInLongPress = false;
        }

        // onMajorFingerUp always runs last, after the tap and long-press-up callbacks.
        handler |= mOnGestureListener.onMajorFingerUp(event);

        return handler;
    }

    private void onCancel(PointF point, MotionEvent event) {
        mOnGestureListener.onCancel(point, event);

        cancel();
    }

    /**
     * @return Get the current length, in pixels, between the pointers.
     */
    @Keep
    public float getCurrentSpan() {
        return mScaleGestureDetector.getCurrentSpan();
    }

    /**
     * @return Get the current distance, in pixels, between the pointers
     *          projected onto the X-axis.
     */
    @Keep
    public float getCurrentSpanX() {
        return mScaleGestureDetector.getCurrentSpanX();
    }

    /**
     * @return Get the current distance, in pixels, between the pointers
     *          projected onto the Y-axis.
     */
    @Keep
    public float getCurrentSpanY() {
        return mScaleGestureDetector.getCurrentSpanY();
    }

    /**
     * @return Get the X coordinate of the current gesture's focal point,
     *          which is the average X of the pointers of the latest event.
     */
    @Keep
    public float getFocusX() {
        return mCurrentFocus.x;
    }

    /**
     * @return Return the current Y coordinate of the composite focus point of the
     *          current gesture.
     */
    @Keep
    public float getFocusY() {
        return mCurrentFocus.y;
    }

    /**
     * This method returns the number of pointers in the gesture.
     *
     * @return Number of pointers in the gesture.
     */
    @Keep
    public int getPointerCount() {
        return mPointerCount;
    }

    /**
     * @return Get the previous length, in pixels, between the pointers.
     */
    @Keep
    public float getPreviousSpan() {
        return mScaleGestureDetector.getPreviousSpan();
    }

    /**
     * @return Get the previous distance, in pixels, between the pointers
     *          projected onto the X-axis.
     */
    @Keep
    public float getPreviousSpanX() {
        return mScaleGestureDetector.getPreviousSpanX();
    }

    /**
     * @return Get the previous distance, in pixels, between the pointers
     *          projected onto the Y-axis.
     */
    @Keep
    public float getPreviousSpanY() {
        return mScaleGestureDetector.getPreviousSpanY();
    }

    /**
     * This method is to get the scaling factor that represents
     * the ratio of the current span to the previous span. This value
     * is greater than 1.0f where the pointers are spreading and less
     * than 1.0f if they are getting closer.
     *
     * @return Get the current scale factor.
     */
    @Keep
    public float getScaleFactor() {
        return mScaleGestureDetector.getScaleFactor();
    }

    /**
     * @return Indicate whether a scale gesture is in progress.
     */
    @Keep
    public boolean isPinching() {
        return mScaleGestureDetector.isInProgress();
    }

    @Override
    @Keep
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        boolean result = false;
        // Pinch callbacks are only sent while exactly two pointers are down. Scale events with
        // three or more fingers are passed through without a callback.
        if(mPointerCount == 2) {
            result = mOnGestureListener.onPinch(this);
        }

        return result;
    }

    @Override
    @Keep
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        boolean result = false;
        if(mPointerCount == 2) {
            result = mOnGestureListener.onPinchBegin(this);
        }

        return result;
    }

    @Override
    @Keep
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        if(mPointerCount == 2) {
            mOnGestureListener.onPinchEnd(this);
        }
    }

    /**
     * This method only can be invoked at {@link Activity#onTouchEvent(MotionEvent)} or
     * {@link View#onTouchEvent(MotionEvent)}, at all circumstance, this method should be invoke and
     * should not be block.
     *
     * @param motionEvent The motion event, from which actions and coordinates can be acquired.
     * @return If the event should be consumed.
     */
    @Keep
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The pointer count and focus are updated before dispatch, so the getters show this event
        // while callbacks run. The movement is added to the tracker before dispatch, so the up and
        // pointer-up handlers see velocities that include it.
        boolean result = false;

        mPointerCount = motionEvent.getPointerCount();

        final int action = motionEvent.getAction();
        final PointF pointF = calculateFocus(action, motionEvent);

        mCurrentFocus.set(pointF);

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(motionEvent);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                result = onActionDown(pointF, motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                result = onActionMove(pointF, motionEvent);
                break;
            case MotionEvent.ACTION_CANCEL:
                onCancel(pointF, motionEvent);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                result = onActionPointerDown(pointF, motionEvent);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                result = onActionPointerUp(pointF, motionEvent);
                break;
            case MotionEvent.ACTION_UP:
                result = onActionUp(pointF, motionEvent);
                break;
            default:
                break;
        }

        // The scale detector gets every event after the handlers above, and its result is ORed
        // into the return value.
        result |= mScaleGestureDetector.onTouchEvent(motionEvent);

        return result;
    }

    /**
     * Set the fling slop, the default square of it is {@link MTGestureDetector#DEFAULT_FLING_SLOP_SQUARE},
     * when call this method, the value passed will be squared, a negative value sets it to 0.
     *
     * @param slop The slop that limit the fling.
     */
    @Keep
    public void setFlingSlop(float slop) {
        // The slop is squared to match the squared-distance test on lift. For example, a slop of
        // 30 stores 900. Negative values store 0, so any move past the velocity test flings.
        mFlingSlopSquare = slop < 0 ? 0 : slop * slop;
    }

    /**
     * Set the long press is enabled, if not set this method explicitly, it is always enable, just like
     * {@link GestureDetector#setIsLongpressEnabled(boolean)}.
     *
     * @param isLongPressEnabled whether the long press is enabled.
     */
    @Keep
    public void setIsLongPressEnabled(boolean isLongPressEnabled) {
        mIsLongPressEnabled = isLongPressEnabled;
    }

    /**
     * Set the long press timeout, if not set this method explicitly, it will be the default value which is
     * equal to {@link ViewConfiguration#getLongPressTimeout()}. This value should not be shorter than 150ms,
     * if the value passed is less than 150ms, then 150ms will be set.
     *
     * @param timeoutInMilliSeconds Timeout for long press in milliseconds.
     */
    @Keep
    public void setLongPressTimeout(int timeoutInMilliSeconds) {
        // Values under 150 ms are raised to 150. The new value applies from the next down event.
        mLongPressTimeout = timeoutInMilliSeconds < 150 ? 150 : timeoutInMilliSeconds;
    }

    /**
     * Set if the multiple finger fling is enabled, this value will set to false if not set this method explicitly.
     *
     * @param enabled Whether the multiple finger fling enabled.
     */
    @Keep
    public void setMultipleFlingEnabled(boolean enabled) {
        mIsMultipleFlingEnabled = enabled;
    }

    /**
     * Set the valid degree for recognizing a fling from bottom to top. Degrees of a fling are
     * measured from the upward direction: 0 is bottom to top, 90 is left to right, -90 is right
     * to left and -180 or 180 is top to bottom.
     *
     * @param validDegree The valid degree that can recognized as the fling from bottom to top.
     *                    The default value is {@link MTGestureDetector#DEFAULT_VALID_DEGREE_OF_BOTTOM_TO_TOP}.
     */
    @Keep
    public void setValidDegreeOfBottomToTop(float validDegree){
        mValidDegreeOfBottomToTop = validDegree;
    }

    /**
     * Set the valid degree for recognizing a fling from left to right. Degrees of a fling are
     * measured from the upward direction: 0 is bottom to top, 90 is left to right, -90 is right
     * to left and -180 or 180 is top to bottom.
     *
     * @param validDegree The valid degree that can recognized as the fling from left to right.
     *                    The default value is {@link MTGestureDetector#DEFAULT_VALID_DEGREE_OF_LEFT_TO_RIGHT}.
     */
    @Keep
    public void setValidDegreeOfLeftToRight(float validDegree) {
        mValidDegreeOfLeftToRight = validDegree;
    }

    /**
     * Set the valid degree for recognizing a fling from right to left. Degrees of a fling are
     * measured from the upward direction: 0 is bottom to top, 90 is left to right, -90 is right
     * to left and -180 or 180 is top to bottom.
     *
     * @param validDegree The valid degree that can recognized as the fling from right to left.
     *                    The default value is {@link MTGestureDetector#DEFAULT_VALID_DEGREE_OF_RIGHT_TO_LEFT}.
     */
    @Keep
    public void setValidDegreeOfRightToLeft(float validDegree) {
        mValidDegreeOfRightToLeft = validDegree;
    }

    /**
     * Set the valid degree for recognizing a fling from top to bottom. Degrees of a fling are
     * measured from the upward direction: 0 is bottom to top, 90 is left to right, -90 is right
     * to left and -180 or 180 is top to bottom.
     *
     * @param validDegree The valid degree that can recognized as the fling from top to bottom.
     *                    The default value is {@link MTGestureDetector#DEFAULT_VALID_DEGREE_OF_TOP_TO_BOTTOM}.
     */
    @Keep
    public void setValidDegreeOfTopToBottom(float validDegree) {
        mValidDegreeOfTopToBottom = validDegree;
    }

    /**
     * Holds the detector weakly, so pending delayed messages do not keep a detector alive that is
     * no longer referenced elsewhere. Messages that arrive after it is collected are dropped.
     */
    static class GestureHandler extends Handler {
        private WeakReference<MTGestureDetector> detectorRef;

        GestureHandler(MTGestureDetector instance) {
            detectorRef = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            MTGestureDetector instance = detectorRef.get();
            if(instance == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_PRESS:
                    instance.mOnGestureListener.onShowPress(instance.mCurrentDownEvent);
                    break;
                case MSG_LONG_PRESS:
                    instance.dispatchLongPress();
                    break;
                // Fires DOUBLE_TAP_TIMEOUT after a down that did not start a double tap. If the
                // finger is already up, the single tap is reported now. Otherwise it is deferred,
                // and onActionUp reports it if the finger stays in the tap region.
                case MSG_TAP:
                    if (instance.mOnGestureListener != null) {
                        if (!instance.mStillDown) {
                            instance.mOnGestureListener.onSingleTap(instance.mCurrentDownEvent, instance.mCurrentUpEvent);
                        } else {
                            instance.mDeferConfirmSingleTap = true;
                        }
                    }
                    break;
                default:
                    // Only the three message codes defined in this class are ever posted to this
                    // handler.
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }
}
