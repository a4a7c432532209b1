/*
 * Stacks a horizontal timeline of video frames, a crop mask ruler and a top seek bar, and turns
 * handle x positions into video times with the timeline's xToTime. It acts as the timeline's data
 * source, giving it the bar time length, frame unit time, limits and thumb drawables. It passes
 * touch, scroll and crop changes on to one registered listener. Callers set the path, duration,
 * speed and limits, then call updateAll to rebuild the limits, adapter and handles in order.
 */
package com.renvozo.partynow.videotool.widgets.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import unnamed.R;
import unnamed.CropMaskView2;
import unnamed.CropSectionAdapter;
import unnamed.NumberFormatUtil;
import unnamed.TimelineRecyclerView;

/**
 * Description: 封装了TimelineRecyclerView和VideoSectionTopSeekBar之间的交互.
 */
public class ChooseVideoSectionBar extends FrameLayout implements TimelineRecyclerView.TimelineDataSource, TimelineRecyclerView.TimelineScrollListener, VideoSectionTopSeekBar.SeekBarListener {
    private TimelineRecyclerView timelineView;
    private VideoSectionTopSeekBar seekBar;
    private CropMaskView2 ruler;

    private String videoPath;
    private CropSectionAdapter adapter;
    private ChooseVideoSectionBarListener listener;
    private int frameHeight = 0;
    private int lineHeight = 0;
    /**
     * Time covered by one frame cell; updateLimits sets it to barTimeLen / 5, so 30000 ms gives
     * 6000 ms.
     */
    private long unitFrameTime = 5000;
    private long videoTimeLen;
    /**
     * Time span shown across the whole bar; updateLimits sets it to 30000 ms, or to the video
     * length when the video is shorter.
     */
    private long barTimeLen = 30000;//用来计算的时间
    private float videoSpeed = 1f;

    private Drawable leftThumb;
    private Drawable rightThumb;
    /**
     * Longest allowed selection; updateLimits can lower it to the video length but never raises it
     * again.
     */
    private long maxLimit = 30000;
    /**
     * Shortest allowed selection, read from the limitTimeLen attribute with a default of 5000 ms.
     */
    private long minLimit;

    /**
     * Set on ACTION_DOWN and used unchanged for the rest of the gesture to choose between the seek
     * bar and the timeline.
     */
    private boolean leftTouched = false;

    public ChooseVideoSectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChooseVideoSectionBar);

        frameHeight = ta.getDimensionPixelOffset(R.styleable.ChooseVideoSectionBar_frameHeight, 0);
        lineHeight = ta.getDimensionPixelOffset(R.styleable.ChooseVideoSectionBar_lineHeight, 0);
        int leftRes = ta.getResourceId(R.styleable.ChooseVideoSectionBar_handlerLeft, 0);
        leftThumb = getResources().getDrawable(leftRes);
        int rightRes = ta.getResourceId(R.styleable.ChooseVideoSectionBar_handlerRight, 0);
        rightThumb = getResources().getDrawable(rightRes);
        minLimit = ta.getInt(R.styleable.ChooseVideoSectionBar_limitTimeLen, 5 * 1000);//5s
        //Timeline View
        timelineView = new TimelineRecyclerView(context);
        timelineView.setIVideoBottomBar(this);
        timelineView.setOnScrollListener(this);
        timelineView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The timeline's side margins equal the thumb widths, so the frames lie between the two
        // handles rather than under them.
        int padLeft = leftThumb != null ? leftThumb.getIntrinsicWidth() : 0;
        int padRight = rightThumb != null ? rightThumb.getIntrinsicWidth() : 0;
        LayoutParams tlvAttrs = new LayoutParams(-1, -1);
        tlvAttrs.leftMargin = padLeft;
        tlvAttrs.rightMargin = padRight;
        tlvAttrs.gravity = Gravity.CENTER;
        addView(timelineView, tlvAttrs);
        //Seek Bar
        int timeTextSize = ta.getDimensionPixelOffset(R.styleable.ChooseVideoSectionBar_timeFontSize, 48);
        //Cut Bar
        ruler = new CropMaskView2(context);
        // Children are added as timeline, ruler, then seek bar, so the seek bar draws on top and
        // the ruler sits over the frames.
        addView(ruler);

        seekBar = new VideoSectionTopSeekBar(context);
        seekBar.setListener(this);
        seekBar.initViews(context, timeTextSize);
        addView(seekBar);
        // Recycled only after the last attribute read above.
        ta.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The top and bottom padding of lineHeight keeps the frames inside the ruler's border
        // lines.
        timelineView.setPadding(0, lineHeight, 0, lineHeight);
        //竖线的起始坐标
        int minX = seekBar.getThumbWidth();
        // The ruler is given the full height, the line thickness, and the seek bar thumb width as
        // its leftmost x.
        ruler.setHeightAndBorder(h, lineHeight, minX);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                leftTouched = isTouchingLeftThumb(event.getX());
                if (null != listener) {
                    listener.onTouchDown(this, event.getX(), event.getY());
                }

                Log.d("ChooseVideoSectionBar","dispatchTouchEvent:   "+leftTouched+"位置是  "+event.getX());

                // On a down event the seek bar gets the first chance, but only if the touch lands
                // inside it; if it declines, the timeline receives the same event.
                handled = (leftTouched && seekBar.dispatchTouchEvent(event)) || timelineView.dispatchTouchEvent(event);
                break;
            default:
                // Later events follow leftTouched alone and are not re-checked, so a gesture that
                // starts on the seek bar keeps going to it.
                handled = leftTouched ? seekBar.dispatchTouchEvent(event) : timelineView.dispatchTouchEvent(event);
        }

        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children are never intercepted here, because dispatchTouchEvent already routes every
        // event itself.
        return false;
    }

    //--------------------------------- Timeline scroll interface -----------------------------------------------------

    @Override
    public void onScrollStateChanged(TimelineRecyclerView recyclerView, int deltaX, int newState) {
        // Both the dragging and idle states report the current crop start; the settling state
        // reports nothing.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && ruler != null) {
            notifyCropStartChanged();
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            notifyCropStartChanged();
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE && null != listener) {
            listener.onScrollIdle();
        }
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && null != listener) {
            listener.onScrollDragging();
        }

    }

    @Override
    public void onScrolled(TimelineRecyclerView recyclerView) {
        if (null != listener) {
            // While the timeline scrolls, the crop start is recomputed from the left handle's x,
            // so it changes even though the handle has not moved.
            listener.onScrollTimeChanged(getVideoCropStart());
        }
    }
    //--------------------------------------------------------------------------------------------------

    //------------------------ TimeLine DataSource ---------------------------------------------
    @Override
    public long getBarTimeLen() {
        return barTimeLen;
    }

    @Override
    public int getBarTimeWidth() {
        return timelineView.getViewWidth();
    }

    @Override
    public Drawable getLeftThumbDrawable() {
        return leftThumb;
    }

    @Override
    public Drawable getRightThumbDrawable() {
        return rightThumb;
    }

    /**
     * 手势离开了屏幕
     */
    @Override
    public void onTouchEnd(VideoSectionTopSeekBar.TouchState touchState) {
        if (null != listener) {
            listener.onTouchEnd();
        }
    }

    /**
     * 手势按下屏幕
     */
    @Override
    public void onTouchStart(VideoSectionTopSeekBar.TouchState touchState) {
        if (null != listener) {
            listener.onTouchStart();
        }
    }

    @Override
    public long getUnitFrameTime() {
        return unitFrameTime;
    }

    @Override
    public long getMaxLimitLen() {
        return maxLimit;
    }

    @Override
    public long getMinLimitLen() {
        return minLimit;
    }

    @Override
    public long getVideoTime() {
        return videoTimeLen;
    }

    @Override
    public void seekTo(float seekPos) {
        // Moves the seek bar's right handle limit to the given position.
        seekBar.updateRightMaxPos(seekPos);
    }

    //------------------------ Slide Bar Top interface ----------------------------------------------------

    @Override
    public void onLeftChanged(float newValue, float selection) {
        //left
        long videoCropStart = timelineView.xToTime(newValue);
        // Duration in ms is the current end minus the new start; for example, an end of 20000 and
        // a start of 5000 give 15000, which is formatted as the label.
        long videoCropDur = getVideoCropEnd() - videoCropStart;
        String str = NumberFormatUtil.formatSeconds((int) videoCropDur);
        ruler.setStartX((int) selection);
        // The label is centred on the ruler's current centre, so the ruler must be updated first.
        seekBar.setText(str, ruler.getCenterX(), ruler.getCenterY());
        if (null != listener) {
            listener.onCropStartChanged(videoCropStart);
            listener.onCropDurationChanged(videoCropDur);
        }
    }

    //右边
    @Override
    public void onRightChanged(float newValue, float selection, boolean valueChanged) {
        //right
        long videoCropStart = getVideoCropStart();
        long videoCropEnd = timelineView.xToTime(newValue);
        long videoCropDur = videoCropEnd - videoCropStart;
        String rightText = NumberFormatUtil.formatSeconds((int) videoCropDur);
        ruler.setEndX((int) selection);
        seekBar.setText(rightText, ruler.getCenterX(), ruler.getCenterY());
        if (null != listener) {
            // The end time is reported only when valueChanged is set, while the duration is
            // reported on every call.
            if (valueChanged) {
                listener.onCropEndChanged(videoCropEnd);
            }
            listener.onCropDurationChanged(videoCropDur);
        }
    }
    //左右两边变化

    @Override
    public void onSelectionChanged(float left, float right) {
        // Both times are read back from the current handle positions; the start and duration are
        // reported, but the end is not.
        long startTime = getVideoCropStart();
        long endTime = getVideoCropEnd();
        long duration = endTime - startTime;
        String durationString = NumberFormatUtil.formatSeconds((int) duration);
        ruler.setRange((int) left, (int) right);
        seekBar.setText(durationString, ruler.getCenterX(), ruler.getCenterY());
        if (null != listener) {
            listener.onCropStartChanged(startTime);
            listener.onCropDurationChanged(duration);
        }
    }
    //边缘被到达

    @Override
    public void onEdgeReached(boolean leftDirection) {
        // Scrolls the timeline in the given direction when a handle reaches an edge;
        // onRangeChanged cancels that animation.
        timelineView.animateScroll(leftDirection);
    }
    //范围改变

    @Override
    public void onRangeChanged() {
        timelineView.cancelAnimation();
    }

    //--------------------------------------------------------------------------------------------------

    private boolean isTouchingLeftThumb(float x) {
        return seekBar.isTouchInside(x);
    }

    public void resetTimeline() {
        timelineView.stopScroll();
    }

    private void updateLimits() {
        // Reset to 30000 on each call, so a value capped for an earlier short video does not
        // persist. A 12000 ms video gives maxLimit 12000, barTimeLen 12000 and unitFrameTime 2400.
        // A 60000 ms video gives barTimeLen 30000 and unitFrameTime 6000.
        barTimeLen = 30 * 1000;
        if (videoTimeLen < maxLimit) {
            maxLimit = videoTimeLen;
        }
        if (videoTimeLen < barTimeLen) {
            barTimeLen = videoTimeLen;
        }
        setUnitFrameTime(barTimeLen / 5L);
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.refreshData();
        }
    }

    private void setupTimeline() {
        if (timelineView != null) {
            // Returns the list to its first item with no offset before resetting, so crop times
            // start from the video's beginning.
            LinearLayoutManager layoutManager = (LinearLayoutManager) timelineView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            timelineView.reset();
            notifyCropStartChanged();
            timelineView.refresh();
            // A new adapter is built with the current path, frame height and speed, so changes to
            // those take effect only here.
            adapter = new CropSectionAdapter(videoPath, frameHeight, this, videoSpeed);
            timelineView.setAdapter(adapter);
        }
        if (seekBar != null) {
            // The handles are updated after the timeline has been rebuilt with the new limits.
            seekBar.updateHandles();
        }
    }

    /**
     * 更新framerange
     */
    public void updateAll() {
        // Limits must be computed first, because the timeline and adapter read barTimeLen,
        // unitFrameTime and the limits through the data source methods.
        updateLimits();
        setupTimeline();
        refreshAdapter();
    }

    /**
     * 更新startPos
     */
    public void notifyCropStartChanged() {
        if (null != listener) {
            long videoCropStart = getVideoCropStart();
            listener.onCropStartChanged(videoCropStart);
        }
    }

    public void setIChooseVideoSectionBar(ChooseVideoSectionBarListener mListener) {
        listener = mListener;
    }

    public interface ChooseVideoSectionBarListener {
        void onTouchDown(ChooseVideoSectionBar view, float x, float y);

        void onScrollDragging();

        void onScrollIdle();

        void onCropDurationChanged(long timeMs);

        void onCropStartChanged(long startTimeMs);

        void onCropEndChanged(long endTimeMs);

        void onScrollTimeChanged(long startTimeMs);

        void onTouchStart();

        void onTouchEnd();
    }

    private void setUnitFrameTime(long mUnitFrameTime) {
        unitFrameTime = mUnitFrameTime;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setMaxLimit(long mMaxLimit) {
        maxLimit = mMaxLimit;
    }

    public void setMinLimit(long min) {
        minLimit = min;
    }

    @Override
    public long getVideoTimeLen() {
        return videoTimeLen;
    }

    public void setVideoTimeLen(long videTimeLen) {
        this.videoTimeLen = videTimeLen;

        if (timelineView != null) {
            // Only the timeline is notified; limits and the adapter are not recalculated until
            // updateAll runs.
            timelineView.onVideoDurationChanged();
        }
    }

    public void setSelectedLenth(long selectedLenth) {
        if (seekBar != null) {
            seekBar.setSelectDuration(selectedLenth);
        }
    }

    public void setVideoSpeed(float videoSpeed) {
        // Takes effect only when setupTimeline next creates an adapter.
        this.videoSpeed = videoSpeed;
    }

    /**
     * xpos转化为时间
     *
     * @return final startTime
     */
    public long getVideoCropStart() {
        // The left handle's x is turned into a time by the timeline.
        float xPos = seekBar.getLeftPos();
        return timelineView.xToTime(xPos);
    }

    /**
     * xpos 转化为时间
     *
     * @return final end time
     */
    public long getVideoCropEnd() {
        float xPos = seekBar.getRightPos();
        return timelineView.xToTime(xPos);
    }
}
