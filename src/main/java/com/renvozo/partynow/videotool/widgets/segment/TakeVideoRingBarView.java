package com.renvozo.partynow.videotool.widgets.segment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Ring around the record button that fills as a take is recorded. Each recorded section is an
 * arc; the take is full at the total time. The last section is deleted with two taps: the first
 * marks it, the second deletes it.
 */
public class TakeVideoRingBarView extends View {
    /**
     * Shortest take that can go on to the finish page.
     */
    public static final long MIN_NEXT_DURATION = 2500L;

    /**
     * These values are what onDeleteStateChange reports (0, 1, 2), so they must keep their
     * numbers.
     */
    private static final int DELETE_STATE_EMPTY = 0;
    private static final int DELETE_STATE_NORMAL = 1;
    private static final int DELETE_STATE_MARKED = 2;

    /**
     * Section durations in ms, oldest first. Outside a recording, cursor is their sum; while
     * recording, it also holds the running section.
     */
    private final ArrayList<Long> sections = new ArrayList<>();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private final float strokeWidth;

    private TakeCallback takeCallback;
    /**
     * In ms.
     */
    private int totalTime = 10000;
    private int segmentNum;
    private boolean recording;
    /**
     * The cursor value when the running section began.
     */
    private long sectionStart;
    private long cursor;
    private int deleteState = DELETE_STATE_EMPTY;
    /**
     * Makes onTakeOver fire once per crossing of totalTime. Only a deletion back below totalTime,
     * a restore or reset clears it.
     */
    private boolean takeOver;

    public TakeVideoRingBarView(Context context) {
        this(context, null);
    }

    public TakeVideoRingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp, e.g. 18 px at density 3.
        strokeWidth = 6 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
    }

    public void setTakeCallback(TakeCallback takeCallback) {
        this.takeCallback = takeCallback;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }

    /**
     * Number of sections a take is split into; 0 or less for a free take.
     */
    public void setSegmentNum(int segmentNum) {
        this.segmentNum = segmentNum;
        invalidate();
    }

    /**
     * The take's rate, e.g. 2.5 for slow motion. The recorders report the time of the video (in
     * slow motion the elapsed time divided by the record speed), which is what the ring counts, so
     * the rate changes nothing here.
     */
    public void setTakeRate(float takeRate) {
    }

    /**
     * The recorded time of the take, in milliseconds.
     */
    public float getCursorPos() {
        return cursor;
    }

    /**
     * Durations of the recorded sections, oldest first.
     */
    public ArrayList<Long> getSelectionList() {
        // A copy, so callers cannot change the sections.
        return new ArrayList<>(sections);
    }

    public void startProgress() {
        // Starting a section drops any pending mark, so a later tap marks again instead of
        // deleting.
        cancelDeleteState();
        recording = true;
        sectionStart = cursor;
    }

    /**
     * Adds newly recorded time to the running section.
     */
    public void updateProgress(long recordedTime) {
        // recordedTime is a delta, not a total. Updates outside a recording and non-positive
        // deltas are ignored, so cursor only grows here.
        if (!recording || recordedTime <= 0) {
            return;
        }
        long before = cursor;
        cursor += recordedTime;
        // Fires only on the crossing, e.g. 2400 + 200 = 2600 fires once and later updates do not.
        if (before < MIN_NEXT_DURATION && cursor >= MIN_NEXT_DURATION && takeCallback != null) {
            takeCallback.enableNextBtn();
        }
        invalidate();
        // cursor is not capped and may pass totalTime.
        if (!takeOver && cursor >= totalTime) {
            takeOver = true;
            if (takeCallback != null) {
                takeCallback.onTakeOver();
            }
        }
    }

    /**
     * Ends the running section and keeps it.
     */
    public void stopProgress() {
        if (!recording) {
            return;
        }
        recording = false;
        long length = cursor - sectionStart;
        // A start and stop with no time in between keeps no section and leaves deleteState
        // unchanged.
        if (length > 0) {
            sections.add(length);
            deleteState = DELETE_STATE_NORMAL;
        }
        invalidate();
        // Called even when no section was kept.
        if (takeCallback != null) {
            takeCallback.onVideoStopped();
        }
    }

    /**
     * First tap marks the last section, second tap deletes it.
     */
    public void onDeleteClick() {
        // Deleting is ignored while recording.
        if (recording || sections.isEmpty()) {
            return;
        }
        if (deleteState == DELETE_STATE_MARKED) {
            removeLastSection();
        } else {
            deleteState = DELETE_STATE_MARKED;
            invalidate();
            if (takeCallback != null) {
                takeCallback.onDeleteStateChange(DELETE_STATE_MARKED);
            }
        }
    }

    /**
     * Unmarks the last section without deleting it.
     */
    public void cancelDeleteState() {
        if (deleteState == DELETE_STATE_MARKED) {
            deleteState = DELETE_STATE_NORMAL;
            invalidate();
        }
    }

    /**
     * Deletes the last section if the callback agrees.
     */
    public void removeLastSection() {
        // The callback may veto the deletion; with no callback it always proceeds.
        if (sections.isEmpty() || (takeCallback != null && !takeCallback.onDeleteLastSection())) {
            return;
        }
        long before = cursor;
        cursor -= sections.remove(sections.size() - 1);
        // Re-arms onTakeOver once the take is below its total again.
        if (cursor < totalTime) {
            takeOver = false;
        }
        deleteState = sections.isEmpty() ? DELETE_STATE_EMPTY : DELETE_STATE_NORMAL;
        invalidate();
        if (takeCallback != null) {
            // Mirrors enableNextBtn and fires only on the downward crossing, e.g. 3000 - 1000 =
            // 2000.
            if (before >= MIN_NEXT_DURATION && cursor < MIN_NEXT_DURATION) {
                takeCallback.disableNextBtn();
            }
            // Reports 0 or 1 here, never 2.
            takeCallback.onDeleteStateChange(deleteState);
        }
    }

    /**
     * Shows restored sections; true when they are long enough to go on to the finish page.
     */
    public boolean restoreSections(ArrayList<Long> restored) {
        sections.clear();
        cursor = 0;
        if (restored != null) {
            for (Long section : restored) {
                sections.add(section);
                cursor += section;
            }
        }
        recording = false;
        // A restored full take counts as over without onTakeOver, and the next button is not
        // touched; the return value says whether it may go on.
        takeOver = cursor >= totalTime;
        deleteState = sections.isEmpty() ? DELETE_STATE_EMPTY : DELETE_STATE_NORMAL;
        invalidate();
        return cursor >= MIN_NEXT_DURATION;
    }

    /**
     * Fires no callbacks, so the caller sets the next button itself.
     */
    public void reset() {
        sections.clear();
        cursor = 0;
        recording = false;
        takeOver = false;
        deleteState = DELETE_STATE_EMPTY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the ring stays inside the view bounds.
        float inset = strokeWidth / 2;
        ringRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ringPaint.setColor(0x66FFFFFF);
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        // Avoids dividing by zero below; only the track is drawn.
        if (totalTime <= 0) {
            return;
        }
        float start = 0;
        for (int i = 0; i < sections.size(); i++) {
            // E.g. 2500 ms of 10000 gives 90°.
            float sweep = 360f * sections.get(i) / totalTime;
            boolean marked = deleteState == DELETE_STATE_MARKED && i == sections.size() - 1;
            ringPaint.setColor(marked ? Color.RED : 0xFFFFD600);
            // -90 starts at twelve o'clock. Each kept section loses 2° as a gap to the next, but
            // keeps at least 1°.
            canvas.drawArc(ringRect, start - 90, Math.max(sweep - 2, 1), false, ringPaint);
            start += sweep;
        }
        // The running section is drawn from where the kept ones end, without the gap.
        if (recording && cursor > sectionStart) {
            ringPaint.setColor(0xFFFFD600);
            canvas.drawArc(ringRect, start - 90, 360f * (cursor - sectionStart) / totalTime, false, ringPaint);
        }
        // One 1° white tick per inner boundary, e.g. 4 segments give ticks at 90°, 180° and 270°
        // from the top.
        if (segmentNum > 1) {
            ringPaint.setColor(Color.WHITE);
            for (int i = 1; i < segmentNum; i++) {
                canvas.drawArc(ringRect, 360f * i / segmentNum - 90, 1, false, ringPaint);
            }
        }
    }

    /**
     * What the ring tells the camera screen about the take.
     */
    public interface TakeCallback {
        void enableNextBtn();

        void disableNextBtn();

        /**
         * The take reached its total time.
         */
        void onTakeOver();

        /**
         * Asked before the last section goes; false keeps it.
         */
        boolean onDeleteLastSection();

        void onTakeRateUpdate(int mode);

        /**
         * 0: the take is empty, 1: sections recorded, 2: the last section is marked for deletion.
         */
        void onDeleteStateChange(int state);

        void onVideoStopped();
    }
}
