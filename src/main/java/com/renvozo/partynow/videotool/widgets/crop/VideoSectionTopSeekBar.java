/*
 * Draws a range selector made of two thumb images over a video crop bar, and turns drags on them
 * into pixel positions reported through SeekBarListener. The listener must be set before
 * initViews, which reads the thumb drawables from it. It must also be set before updateHandles,
 * which pulls the video length and the min/max limits from it and converts them to pixels. All
 * touches are handled in dispatchTouchEvent: a down picks LEFT, RIGHT or MIDDLE, each move clamps
 * and places the thumbs by hand with layout(), and an up resets the state. leftPos and rightPos
 * hold the outer edges of the two thumbs, and the selected span lies between their inner edges.
 */
package com.renvozo.partynow.videotool.widgets.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import unnamed.PartyLog;

/**
 * 视频裁剪条上面的seekBar.
 */

class VideoSectionTopSeekBar extends ViewGroup implements View.OnTouchListener {


    private static final String TAG = "VideoSectionTopSeekBar";

    /**
     * Set from onSizeChanged; it stays 0 until the first size pass, so updateLimits called before
     * then caps maxRightPos at 0.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private ImageView leftThumbView = null;
    private ImageView rightThumbView = null;
    /**
     * Pixel width of each thumb, taken from the left drawable's intrinsic width; it stays 0 if
     * that drawable is null. Every span below subtracts two of these.
     */
    private int thumbWidth;
    private SeekBarListener listener;
    private TouchState touchState = TouchState.NONE;
    /**
     * x of the left edge of the left thumb, in this view's pixels.
     */
    private float leftPos = 0;
    /**
     * x of the right edge of the right thumb; the selected span is rightPos - leftPos - 2 *
     * thumbWidth.
     */
    private float rightPos = 0;
    /**
     * Distance from the finger to the grabbed thumb's outer edge at ACTION_DOWN, kept so the thumb
     * does not jump under the finger while dragging.
     */
    float leftTouchOffset;
    float rightTouchOffset;
    float lastTouchX;
    /**
     * Read only by moveBy, to tell whether a middle drag reversed direction.
     */
    float lastMoveDistance;  //上一次非零的移动偏移
    /**
     * These distances are in pixels between the inner thumb edges, set by updateLimits from the
     * listener's millisecond limits and enforced by clampLeft and clampRight.
     */
    private float minDistance = 0; // 拖动条两端的最短距离
    private float maxDistance = 0; // 拖动条两端的最长距离
    private float selectedDistance = 0;//当前的选择距离
    /**
     * Largest allowed rightPos: the video length in pixels plus both thumbs, and no wider than the
     * view.
     */
    private float maxRightPos = 0;
    private Paint textPaint;
    private String text;
    /**
     * Where dispatchDraw draws the text; textX is the horizontal centre because the paint is
     * centre aligned.
     */
    private float textX, textY;

    //默认选中的时长 2500ms
    private long selectDuration = 2500;

    /**
     * 拖动条的状态
     */
    public enum TouchState {
        /**
         * NONE between gestures, and also when a down hits no part of the bar.
         */
        NONE, LEFT, RIGHT, MIDDLE
    }

    public VideoSectionTopSeekBar(Context context) {
        super(context);
    }

    /**
     * Must run after setListener, since it reads both drawables from the listener; thumbWidth
     * comes from the left drawable only, and the right thumb is laid out with that same width.
     */
    public void initViews(Context context, int fontSize) {
        Drawable leftDrawable = listener.getLeftThumbDrawable();
        if (leftDrawable != null) {
            thumbWidth = leftDrawable.getIntrinsicWidth();
        }
        Drawable rightDrawable = listener.getRightThumbDrawable();
        leftThumbView = new ImageView(context);
        leftThumbView.setImageDrawable(leftDrawable);
        leftThumbView.setOnTouchListener(this);
        leftThumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(leftThumbView);

        rightThumbView = new ImageView(context);
        rightThumbView.setImageDrawable(rightDrawable);
        rightThumbView.setOnTouchListener(this);
        rightThumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(rightThumbView);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);


    }

    /**
     * Left empty because the thumbs are positioned directly by layoutLeftThumb and
     * layoutRightThumb, not in the layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        viewWidth = w;
        viewHeight = h;

    }

    /**
     * Takes every touch for the whole view and returns true, so the gesture stays here instead of
     * reaching the thumbs. Hit tests run left, then right, then middle, so an x inside both thumbs
     * picks LEFT.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                boolean left = isInLeftThumb(x);
                boolean right = isInRightThumb(x);
                boolean middle = isInMiddle(x);
                if (left) {
                    touchState = TouchState.LEFT;
                    leftThumbView.setPressed(true);
                    leftTouchOffset = Math.abs(x - leftThumbView.getLeft());
                } else if (right) {
                    touchState = TouchState.RIGHT;
                    rightThumbView.setPressed(true);
                    // Offsets keep the grab point fixed: a finger 5 px right of leftPos 100 stays
                    // 5 px inside the thumb as it drags.
                    rightTouchOffset = Math.abs(rightThumbView.getRight() - x);
                } else if (middle) {
                    //按住滑动条的中间
                    leftThumbView.setPressed(true);
                    rightThumbView.setPressed(true);
                    touchState = TouchState.MIDDLE;
                    lastTouchX = x;
                }
                // Called even when nothing was hit; touchState is then still NONE from the last
                // up.
                listener.onTouchStart(touchState);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                // The ending state is reported before the reset, and a range change is then always
                // sent.
                listener.onTouchEnd(touchState);
                touchState = TouchState.NONE;
                leftThumbView.setPressed(false);
                rightThumbView.setPressed(false);
                listener.onRangeChanged();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float offset = x - lastTouchX;
                float left;
                switch (touchState) {
                    case LEFT: {
                        // With leftTouchOffset 5 and x 105, left is 100 before clampLeft bounds
                        // it.
                        left = x - leftTouchOffset;
                        float drawLeft = clampLeft(left);
                        leftPos = drawLeft;
                        layoutLeftThumb(true, true);
                    }
                    break;
                    case RIGHT: {
                        // Adds the offset back to get the right thumb's outer edge, then clamps
                        // it.
                        float rightClamp = clampRight(x + rightTouchOffset);
                        rightPos = rightClamp;
                        layoutRightThumb(true, true);
                    }
                    break;
                    case MIDDLE: {
                        moveBy(offset);
                        break;
                    }
                }

                // Updated on every move so that MIDDLE offsets stay per-event deltas.
                lastTouchX = x;

                break;
            }
        }
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {


        return super.onTouchEvent(motionEvent);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    public void setText(String text, float left, float top) {
        this.text = text;
        this.textX = left;
        this.textY = top + textPaint.getTextSize() / 2;
        this.invalidate();
    }

    /**
     * 更新left和right的位置
     */
    public void updateHandles() {
        // Recomputes the limits and the default selection, then places both thumbs, notifying the
        // listener without edge checks.
        updateLimits();
        //选择
        layoutLeftThumb(false, true);
        layoutRightThumb(false, true);
    }

    private void updateLimits() {
        long videoTime = listener.getVideoTime();
        long minLimit = listener.getMinLimitLen();
        long maxLimit = listener.getMaxLimitLen();
        long barTimeLen = listener.getBarTimeLen();
        long barTimeWidth = listener.getBarTimeWidth();
        // For example, 600 px over 30000 ms gives 0.02 px per ms.
        float wpx = 1.0f * barTimeWidth / barTimeLen; //计算每毫秒占多少像素
        //拖条的的最大限制指的是拖条每个的最大
        if (maxLimit > barTimeLen) {
            maxLimit = barTimeLen;
        }
        minDistance = minLimit * wpx;
        maxDistance = maxLimit * wpx;

        // Pixels needed to show the whole video at this scale.
        float maxVideoDistance = videoTime * wpx; //最大是视频的长度

        //默认选择selectDuration的时长
        long tmpSelected = selectDuration;
        // The default span is selectDuration clipped to the video, then to maxLimit, then raised
        // to minLimit, so minLimit wins when they conflict. For example, 2500 ms at 0.02 px/ms
        // gives a selectedDistance of 50.
        tmpSelected = Math.min(videoTime, tmpSelected);
        //当前的选择选择不能超过最大限制
        if (tmpSelected > maxLimit) {
            tmpSelected = maxLimit;
        }
        if (tmpSelected < minLimit) {
            //不能小于最小
            tmpSelected = minLimit;
        }

        selectedDistance = tmpSelected * wpx;
        maxRightPos = Math.min(maxVideoDistance + thumbWidth * 2, viewWidth);//最大选择区域的右边位置
        // Keeps leftPos and sets rightPos so the inner gap equals selectedDistance: with leftPos 0
        // and thumbWidth 20 that is 0 + 50 + 40 = 90.
        rightPos = leftPos + selectedDistance + thumbWidth * 2; //默认选择的右边位置
        if (rightPos > maxRightPos) {
            //不能超过最大
            rightPos = maxRightPos;
            // Shifts leftPos back so the span width is kept when the right end is pulled in to
            // maxRightPos.
            leftPos = rightPos - selectedDistance - thumbWidth * 2;
        }
        PartyLog.debug(TAG, "updateLimitHandleDistance() called videoTime="
                + videoTime + " minLimit=" + minLimit
                + " barTimeLen=" + barTimeLen
                + " barTimeWidth=" + barTimeWidth
                + " wpx=" + wpx + " maxLimit=" + maxLimit
                + " mMinDistance=" + minDistance
                + " mMaxDistance=" + maxDistance
                + " mSelectedDistance=" + selectedDistance
        );
    }

    /**
     * Lays the left thumb over [leftPos, leftPos + thumbWidth] at full height. With notify it
     * reports leftPos, since getLeftPos returns the same value, for both arguments. With
     * checkBoundary it signals the left edge when leftPos <= 0, and a range change otherwise.
     */
    private void layoutLeftThumb(boolean checkBoundary, boolean notify) {
        leftThumbView.layout((int) (leftPos), 0, (int) (leftPos + thumbWidth), viewHeight);
        if (listener != null && notify) {
            listener.onLeftChanged(getLeftPos(), leftPos);
            if (checkBoundary) {
                if (leftPos <= 0) {
                    //已经到顶了
                    listener.onEdgeReached(true);
                } else {
                    listener.onRangeChanged();
                }
            }
        }
    }

    /**
     * Lays the right thumb so it ends at rightPos. The reported current value is rightPos minus
     * two thumbs, on the same scale as getRightPos. The right edge counts as reached at rightPos
     * >= maxRightPos.
     */
    private void layoutRightThumb(boolean checkBoundary, boolean notify) {
        rightThumbView.layout((int) (rightPos - thumbWidth), 0, (int) rightPos, viewHeight);
        if (listener != null && notify) {
            listener.onRightChanged(rightPos - thumbWidth * 2, rightPos, checkBoundary);
            if (checkBoundary) {
                if (rightPos >= maxRightPos) {
                    //已经到顶了
                    listener.onEdgeReached(false);
                } else {
                    listener.onRangeChanged();
                }
            }
        }
    }

    /**
     * 按住在条上面的滑动
     *
     * @param dx 偏移的距离
     */
    private void moveBy(float dx) {
        //移动方向改变了
        boolean directionChanged = (lastMoveDistance * dx) < 0;
        // directionChanged compares against the previous non-zero step before that step is
        // overwritten; zero steps are skipped so a pause does not reset the direction.
        if (dx != 0) {
            lastMoveDistance = dx;
        }
        // Both ends move by dx unless one hits a bound; the other end then moves only by what the
        // bounded end moved, which keeps the width.
        float left = leftPos + dx;
        float right = rightPos + dx;
        //左右边界单独处理，其他地方左右是同时滚动
        if (dx > 0) {
            //向右滚动
            //超出边界
            if (right > maxRightPos) {
                right = maxRightPos;
            }
            // For example, with rightPos 580, maxRightPos 600 and dx 30, right is capped at 600,
            // fixRightOffset is 20, and leftPos also moves by 20.
            float fixRightOffset = right - rightPos;
            //update right
            rightPos = right;
            if (rightPos == maxRightPos) {
                //到了最右边
                leftPos += fixRightOffset;
            } else {
                leftPos = left;
            }
        } else {
            //向左滚动
            if (left < 0) {
                //左边超出边界
                left = 0;
            }
            // Mirror of the rightward case, with 0 as the bound. A dx of 0 also takes this branch
            // and changes nothing unless leftPos was negative.
            float fixLeftOffset = left - leftPos;
            leftPos = left;
            if (leftPos == 0) {
                //到了最左边
                rightPos += fixLeftOffset;
            } else {
                rightPos = right;
            }
        }
        // Places both thumbs without callbacks; notification follows below from the edge flags.
        layoutLeftThumb(true /*无所谓,不会通知*/, false);
        layoutRightThumb(true /*无所谓,不会通知*/, false);
        boolean reachLeft = leftPos <= 0;
        boolean reachRight = rightPos >= maxRightPos;
        if (listener != null) {
            // No edge reached: a range change. One edge: that side is reported. Both edges (the
            // selection spans 0..maxRightPos): a reversed move reports a range change, any other
            // move reports the edge in the direction of travel, and a zero step reports nothing.
            if (!reachLeft && !reachRight) {
                listener.onRangeChanged();
            } else if (!reachLeft || !reachRight) {
                if (reachLeft) {
                    //到了左边
                    listener.onEdgeReached(true);
                } else {
                    listener.onEdgeReached(false);
                }
            } else {
                if (dx != 0) {
                    if (directionChanged) {
                        listener.onRangeChanged();
                    } else {
                        //左右同时到达边界,选择控件时最大的范围
                        listener.onEdgeReached(dx < 0);
                    }
                }
            }
        }
        //更新选择范围
        if (listener != null) {
            // Reports the raw outer thumb edges, unlike getRightPos, which subtracts both thumbs.
            listener.onSelectionChanged(leftPos, rightPos);
        }
    }

    public void updateRightMaxPos(float maxPos) {

        PartyLog.debug(TAG, "updateRightHandlerMaxRightPos() called with: position = [" + maxPos + "]");

    }


    /**
     * Supplies the drawables and millisecond values the bar needs and receives position and touch
     * callbacks; getBarTimeWidth is the pixel width that matches getBarTimeLen.
     */
    interface SeekBarListener {
        /**
         * 到达边界
         *
         * @param reachLeft 是否是左边界
         */
        void onEdgeReached(boolean reachLeft);

        /**
         * touch的状态发生变化时
         *
         * @param state 触摸状态
         */
        void onTouchStart(TouchState state);

        /**
         * touch的状态发生变化时
         *
         * @param state 触摸状态
         */
        void onTouchEnd(TouchState state);

        /**
         * 拖动范围改变时候回调
         */
        void onRangeChanged();


        /**
         * 左边拖动
         *
         * @param current 当前选择的左边位置
         * @param prev    左Thumb的位置
         */
        void onLeftChanged(float current, float prev);

        /**
         * 右边拖动
         *
         * @param current 当前选择的右边位置(减去两个thumb宽度)
         * @param prev    右Thumb的右边位置
         */
        void onRightChanged(float current, float prev, boolean checkBounds);

        /**
         * 选择范围发生变化
         * @param start 开始位置
         * @param end   结束位置
         */
        void onSelectionChanged(float start, float end);

        /**
         * 获取左Thumb的背景图
         */
        Drawable getLeftThumbDrawable();

        /**
         * 获取右Thumb的背景图
         */
        Drawable getRightThumbDrawable();

        /**
         * 获取视频时长
         */
        long getVideoTime();

        /**
         * 获取裁剪条的时间长度
         */
        long getBarTimeLen();

        /**
         * 获取裁剪时间条的宽度
         */
        int getBarTimeWidth();

        /**
         * 选择的剪辑的最小限制
         */
        long getMinLimitLen();

        /**
         * 选择的剪辑的最大限制
         *
         * @return 时长
         */
        long getMaxLimitLen();

    }

    public void setListener(SeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect only on the next updateHandles.
     */
    public void setSelectDuration(long selectDuration) {
        this.selectDuration = selectDuration;
    }

    /**
     * 是否点中了两端handler或中间
     *
     * @param x 手指点击的位置
     * @return 是否点中了
     */
    public boolean isTouchInside(float x) {
        // Uses the same hit tests as ACTION_DOWN.
        return isInLeftThumb(x) || isInRightThumb(x) || isInMiddle(x);
    }

    private boolean isInLeftThumb(float x) {
        // Thumb tests include both edges while isInMiddle excludes them, so a point on a thumb
        // edge never counts as middle.
        return x >= leftPos && x <= leftPos + thumbWidth;
    }

    private boolean isInRightThumb(float x) {
        return x >= rightPos - thumbWidth && x <= rightPos;
    }


    /**
     * 中间位置，左右移动
     *
     * @param x 位置
     * @return 是否在两个thumb之间
     */
    private boolean isInMiddle(float x) {
        return x > leftPos + thumbWidth && x < rightPos - thumbWidth;
    }

    /**
     * 当拖动左边的时候的处理
     *
     * @param current 当前位置
     */
    private float clampLeft(float current) {
        // Bounds for leftPos: the span is at most maxDistance (leftMin) and at least minDistance
        // (leftMax). leftMin is no lower than 0, and leftMax is no higher than where a minimal
        // span still fits before maxRightPos. For example, rightPos 300, thumbWidth 20, min 40 and
        // max 200 give 60..220, so a drag to 10 lands at 60.
        float leftMin = rightPos - maxDistance - thumbWidth * 2;
        float leftMax = rightPos - minDistance - thumbWidth * 2;
        float rightMin = maxRightPos - thumbWidth * 2 - minDistance;
        //取最大
        if (leftMin < 0) {
            //左边不能小于0
            leftMin = 0;
        }
        //取最小
        if (leftMax > rightMin) {
            leftMax = rightMin;
        }
        // If the bounds cross, leftMin is checked first and wins for low values.
        if (current < leftMin) {
            current = leftMin;
        } else if (current > leftMax) {
            current = leftMax;
        }
        return current;
    }

    /**
     * 当拖动右边的时候的处理
     *
     * @param current 当前位置
     */
    private float clampRight(float current) {
        // rightMax keeps the span at most maxDistance and no further than maxRightPos. rightMin
        // keeps it at least minDistance and no lower than the smallest rightPos when leftPos is 0.
        // For example, leftPos 60, thumbWidth 20, min 40 and max 200 give 140..300, before the
        // maxRightPos cap.
        float rightMax = leftPos + maxDistance + thumbWidth * 2;//可选最大距离
        float rightMin = leftPos + minDistance + thumbWidth * 2;//可选最小距离
        float leftMax = thumbWidth * 2 + minDistance;
        //取最小,min(left+max+thumb*2,maxRightPos)
        if (rightMax > maxRightPos) {
            //右边不能超过最大可选位置
            rightMax = maxRightPos;
        }
        //取最大max(leftPos+minDistance+thumb*2,thumb*2+minDistance)
        if (rightMin < leftMax) {
            rightMin = leftMax;
        }
        if (current < rightMin) {
            current = rightMin;
        } else if (current > rightMax) {
            current = rightMax;
        }
        return current;
    }


    public int getThumbWidth() {
        return thumbWidth;
    }


    public float getLeftPos() {
        return leftPos;
    }

    public float getRightPos() {
        // Subtracts both thumbs, so getRightPos - getLeftPos equals the selected span in pixels.
        return rightPos - getThumbWidth() * 2;
    }
}
