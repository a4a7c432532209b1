/*
 * Draws a pill-shaped label. When the view is enabled it shows a segment mode's time and segment
 * texts with a small dot between them; when disabled it shows either a timed preview hint or a
 * description line. All sizes come from dp constants scaled by the screen density. onSizeChanged
 * builds the rounded outline and places the texts, and onDraw places any text whose coordinate is
 * still zero. Touches toggle a pressed fill colour, and an up or cancel event while pressed posts
 * the label click.
 */
package com.renvozo.partynow.videotool.widgets.segment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;

import unnamed.PartyLog;
import unnamed.R;

public class SegmentLabelView extends View {
    /**
     * Fallback size in px for non-EXACTLY measure specs; zero means it has not been computed yet,
     * so it is filled on first use.
     */
    public int cachedWidth;
    public int cachedHeight;
    public DisplayMetrics mDisplayMetrics;

    /**
     * Inset of the outline from the view edges, taken from ringWidthDp.
     */
    private int paddingPx;
    public int cornerRadius;
    public int textSpacing;
    public int textSize;
    public int textColor;
    public int backgroundColor;
    public int pressedColor;
    /**
     * Set by touch handling and read by onDraw to choose pressedColor over backgroundColor.
     */
    private boolean pressed;
    public String displayTime;
    public String displaySegment;

    public Paint backgroundPaint;
    public Paint textPaint;
    private Paint.FontMetrics fontMetrics;

    private Paint hintPaint;
    private Paint hintBackgroundPaint;
    public String previewHint;
    private Paint.FontMetrics previewHintFontMetrics;

    public String descriptionText;

    public int dotRadius;
    public int dotColor;

    private SegmentMode segmentMode;

    /**
     * Becomes true after the first onSizeChanged; the setters re-layout only once it is set,
     * because before that the measured size is zero.
     */
    public boolean laidOut;
    public Path outlinePath;

    /**
     * Text baselines and start positions in px; a zero value tells onDraw that layout has not run
     * yet for that text.
     */
    public float displayTimeX, displayTimeY;
    public float displaySegmentX, displaySegmentY;
    public float descriptionX, descriptionY;
    public float previewHintX, previewHintY;
    private float dotCenterX;

    private ValueAnimator hintFadeInAnimator;
    private ValueAnimator hintDelayAnimator;
    private ValueAnimator hintFadeOutAnimator;

    private SegmentLabelView.LabelClickListener labelClickListener;

    public final int minWidthDp = 94;
    public final int minHeightDp = 30;
    public final int textSizeDp = 12;
    public final int cornerRadiusDp = 13;
    public final int ringWidthDp = 2;
    /**
     * As an int colour, -1 is 0xFFFFFFFF, which is opaque white.
     */
    public final int noColor = -1;
    public final float animMaxValue = 1.0F;
    public final float animMinValue = 0.0F;
    public final int defaultBackgroundColor = Color.parseColor("#cc000000");
    public final int defaultPressedColor = Color.parseColor("#B2B2B2");
    public final int dotRadiusDp = 2;
    public final int defaultDotColor = Color.parseColor("#6D41FF");
    public final int textSpacingDp = 6;

    public SegmentLabelView(Context context) {
        this(context, null);
    }

    public SegmentLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = measureDimension(widthMeasureSpec, true);
        int h = measureDimension(heightMeasureSpec, false);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (outlinePath == null) {
            outlinePath = new Path();
        }

        outlinePath.reset();
        // Traces the pill clockwise: top edge, right half-circle from -90° sweeping 180° to the
        // bottom, bottom edge back, then left half-circle from 90° to the top. For example, at
        // density 2 the padding is 4, the radius is 26 and the default height is 60, so each arc
        // box is 52 by 52 and the ends are true semicircles.
        outlinePath.moveTo(cornerRadius + paddingPx, paddingPx);
        outlinePath.lineTo(w - cornerRadius - paddingPx, paddingPx);
        // right
        RectF rightArcRect = new RectF();
        rightArcRect.top = paddingPx;
        rightArcRect.right = w - paddingPx;
        rightArcRect.left = rightArcRect.right - 2 * cornerRadius;
        rightArcRect.bottom = h - paddingPx;
        // forceMoveTo false joins the arc to the current point with a line instead of starting a
        // new contour.
        outlinePath.arcTo(rightArcRect, -90, 180, false);

        outlinePath.lineTo(cornerRadius + paddingPx, h - paddingPx);
        // left
        RectF leftArcRect = new RectF();
        leftArcRect.left = paddingPx;
        leftArcRect.top = paddingPx;
        leftArcRect.right = leftArcRect.left + 2 * cornerRadius;
        leftArcRect.bottom = h - paddingPx;
        outlinePath.arcTo(leftArcRect, +90, 180, false);

        // Must be set before layoutSegmentTexts, which uses it in the gap around the dot.
        textSpacing = dpToPx(mDisplayMetrics, textSpacingDp);
        layoutSegmentTexts(w, h);

        layoutDescriptionText(w, h);
        laidOut = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // backgroundPaint is shared with the dot, which changes its colour and style, so both are
        // reset on every frame.
        backgroundPaint.setColor(pressed ? pressedColor : backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(outlinePath, backgroundPaint);

        if (isEnabled()) {
            if (!TextUtils.isEmpty(displaySegment)) {
                // A zero baseline means layout was skipped earlier, for example because the size
                // was zero, so it is retried now.
                if (displaySegmentY == 0) {
                    layoutSegmentTexts(getWidth(), getHeight());
                }
                canvas.drawText(displaySegment, displaySegmentX, displaySegmentY, textPaint);
            }
            if (!TextUtils.isEmpty(displayTime)) {
                if (displayTimeY == 0) {
                    layoutSegmentTexts(getWidth(), getHeight());
                }
                canvas.drawText(displayTime, displayTimeX, displayTimeY, textPaint);
            }

            // The dot is drawn at the x found in layoutSegmentTexts, vertically centred.
            backgroundPaint.setColor(dotColor);
            backgroundPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(dotCenterX, getHeight() / 2, dotRadius, backgroundPaint);
        } else {
            // When the view is disabled, a pending preview hint takes priority over the
            // description text.
            if (!TextUtils.isEmpty(previewHint)) {
                if (previewHintX == 0) {
                    layoutPreviewHint(getWidth(), getHeight());
                }
                // 绘制背景框
                canvas.drawPath(outlinePath, hintBackgroundPaint);
                canvas.drawText(previewHint, previewHintX, previewHintY, hintPaint);
            } else if (!TextUtils.isEmpty(descriptionText)) {
                if (descriptionY == 0) {
                    layoutDescriptionText(getWidth(), getHeight());
                }
                canvas.drawText(descriptionText, descriptionX, descriptionY, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Returning true below consumes the whole gesture, so MOVE and UP events reach this view
        // after DOWN.
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = true;
            invalidate();
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (pressed) {
                float x = event.getX();
                float y = event.getY();
                // Dragging outside the bounds clears the pressed state, so the later UP does not
                // fire a click.
                if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                    pressed = false;
                    invalidate();
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (pressed) {
                pressed = false;
                invalidate();

                if (labelClickListener != null) {
                    // Posting delays the callback until after this event is handled; the null
                    // check is repeated because the listener may be cleared before the runnable
                    // runs.
                    post(() -> {
                        if (labelClickListener != null) {
                            labelClickListener.onLabelClick();
                        }
                    });
                }
            }
        }
        return true;
    }

    /** ---------------------------- 初始化相关的代码 ---------------------------- */
    private void initViews(Context context) {
        // Converts each dp constant to px once, using the context's display density.
        mDisplayMetrics = context.getResources().getDisplayMetrics();

        cornerRadius = dpToPx(mDisplayMetrics, cornerRadiusDp);
        paddingPx = dpToPx(mDisplayMetrics, ringWidthDp);
        textSize = dpToPx(mDisplayMetrics, textSizeDp);
        backgroundColor = defaultBackgroundColor;
        pressedColor = defaultPressedColor;
        textColor = noColor;

        backgroundPaint = new Paint();

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);
        // The metrics are captured for the size set above and used for every text baseline.
        fontMetrics = textPaint.getFontMetrics();

        hintPaint = new Paint();
        hintPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_dimens_10dp));
        hintPaint.setColor(Color.WHITE);

        hintBackgroundPaint = new Paint();
        hintBackgroundPaint.setColor(getResources().getColor(R.color.framework_color_white));

        previewHintFontMetrics = hintPaint.getFontMetrics();

        // Starts from Mode10S4Seg so the texts are filled before any setSegmentMode call.
        segmentMode = SegmentMode.Mode10S4Seg;
        displayTime = segmentMode.getDisplayTime();
        displaySegment = segmentMode.getDisplaySegment();

        dotRadius = dpToPx(mDisplayMetrics, dotRadiusDp);
        dotColor = defaultDotColor;
    }

    /**
     * EXACTLY uses the parent's size; AT_MOST and UNSPECIFIED both fall back to the minimum size.
     * At density 3 that is 282 by 90 px.
     */
    private int measureDimension(final int measureSpec, final boolean isWidth) {
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize;
        if (specMode == View.MeasureSpec.EXACTLY) {
            specSize = View.MeasureSpec.getSize(measureSpec);
        } else {
            if (isWidth) {
                if (cachedWidth == 0) {
                    cachedWidth = dpToPx(mDisplayMetrics, minWidthDp);
                }
                specSize = cachedWidth;
            } else {
                if (cachedHeight == 0) {
                    cachedHeight = dpToPx(mDisplayMetrics, minHeightDp);
                }
                specSize = cachedHeight;
            }
        }
        return specSize;
    }

    /**
     * Does nothing while any stage is running. Otherwise it chains three new animators: a 300 ms
     * fade in, then a 900 ms hold, then a 300 ms fade out, after which the hint text is cleared.
     * Each end callback starts the next stage.
     */
    public void startPreviewHintAnim() {
        PartyLog.debug("demo_user", "startPreviewHintAnim isPreRunning = " + isHintAnimating());
        if (!isHintAnimating()) {
            previewHint = getResources().getString(R.string.videotool_camera_record_preview);
            hintFadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0f);
            hintFadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Maps the 0..1 value to a paint alpha of 0..255.
                    hintPaint.setAlpha((int) (value * 0xFF));
                    invalidate();
                    if (value == 0) {
                        hintFadeOutAnimator.removeUpdateListener(this);
                    }
                }
            });
            hintFadeOutAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Clearing the hint makes onDraw fall back to the description text.
                    previewHint = null;
                    hintFadeOutAnimator.removeListener(this);
                    invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // Removing itself here matters because Animator.cancel also reports
                    // onAnimationEnd, which would otherwise clear or chain.
                    hintFadeOutAnimator.removeListener(this);
                }
            });
            hintFadeOutAnimator.setDuration(300);

            // The animated values are never read; this animator only serves as a 900 ms timer
            // between the fade stages.
            hintDelayAnimator = ValueAnimator.ofInt(0, 100);
            hintDelayAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    hintDelayAnimator.removeListener(this);
                    hintFadeOutAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    hintDelayAnimator.removeListener(this);
                }
            });
            hintDelayAnimator.setDuration(900);

            hintFadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
            hintFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    hintPaint.setAlpha((int) (value * 0xFF));
                    // The background reaches at most half opacity (127) while the text reaches
                    // 255.
                    hintBackgroundPaint.setAlpha((int) (value / 2 * 0xFF));
                    invalidate();
                    if (value == 1) {
                        hintFadeInAnimator.removeUpdateListener(this);
                    }
                }
            });
            hintFadeInAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the background box once the fade in ends, so only the text stays
                    // visible during the hold and the fade out.
                    hintBackgroundPaint.setAlpha(0);
                    hintFadeInAnimator.removeListener(this);
                    // Starting the hold only from onAnimationEnd keeps the stages in order.
                    hintDelayAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    hintFadeInAnimator.removeListener(this);
                }
            });
            hintFadeInAnimator.setDuration(300);
            hintFadeInAnimator.start();
        }
    }

    /**
     * True while any of the three stages runs; startPreviewHintAnim uses it to avoid starting a
     * second chain.
     */
    private boolean isHintAnimating() {
        return (hintFadeInAnimator != null && hintFadeInAnimator.isRunning()) || (hintDelayAnimator != null && hintDelayAnimator.isRunning())
                || (hintFadeOutAnimator != null && hintFadeOutAnimator.isRunning());
    }

    /**
     * Acts only while a hint is set. It clears the hint and redraws first, then cancels whichever
     * stage is running; each stage's cancel callback detaches its end listener so the chain stops.
     */
    public void stopPreviewHintAnim() {
        PartyLog.debug("demo_user", "stopPreviewHintAnim hint = " + previewHint);
        if (!TextUtils.isEmpty(previewHint)) {
            previewHint = null;
            invalidate();
            if (isHintAnimating()) {
                if (hintFadeInAnimator != null) {
                    hintFadeInAnimator.cancel();
                }
                if (hintDelayAnimator != null) {
                    hintDelayAnimator.cancel();
                }
                if (hintFadeOutAnimator != null) {
                    hintFadeOutAnimator.cancel();
                }
            }
        }
    }

    /**
     * No-op adapter, so the listeners above override only the callbacks they need.
     */
    static abstract class SimpleAnimatorListener implements Animator.AnimatorListener {
        public void onAnimationStart(Animator animation) {
        }

        public void onAnimationEnd(Animator animation) {
        }

        public void onAnimationCancel(Animator animation) {
        }

        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Rounds to the nearest pixel; for example, density 2.625 times 13 dp gives 34.125, plus 0.5,
     * truncated to 34.
     */
    private static int dpToPx(DisplayMetrics displayMetrics, float dp) {
        return (int) (displayMetrics.density * dp + 0.5f);
    }

    public interface LabelClickListener {
        void onLabelClick();
    }

    /** ---------------------------- 外部需要的接口 ---------------------------- */
    public void setDescription(String time, String segment) {
        if ("30.0".equals(time)) {
            time = "30";
        } else if ("10.0".equals(time) && "10".equals(segment)) {
            time = "10";
        }
        this.descriptionText = getResources().getString(R.string.videotool_camera_segment_des, time, segment);
        if (laidOut) {
            layoutDescriptionText(getMeasuredWidth(), getMeasuredHeight());
            invalidate();
        }
    }

    /**
     * Enabled state decides what onDraw shows; postInvalidate allows the call from a non-UI
     * thread, and the check skips a redraw when nothing changes.
     */
    public void setSegmentClickable(boolean clickable) {
        if (isEnabled() != clickable) {
            setEnabled(clickable);
            postInvalidate();
        }
    }

    public SegmentMode getSegmentMode() {
        return segmentMode;
    }

    /**
     * mode must be non-null, since both texts are read from it at once.
     */
    public void setSegmentMode(SegmentMode mode) {
        this.segmentMode = mode;
        displayTime = mode.getDisplayTime();
        displaySegment = mode.getDisplaySegment();
        if (laidOut) {
            layoutSegmentTexts(getMeasuredWidth(), getMeasuredHeight());
            invalidate();
        }
    }

    /**
     * Centres the time text, the dot gap and the segment text as one row inside the padding. At
     * density 2 the spacing is 12 and the dot radius 4, so the gap is 32; with time 40 px, segment
     * 30 px and width 188, startX = 4 + (188 - 8 - 102) / 2 = 43, the segment starts at 115 and
     * the dot sits at 99.
     */
    private void layoutSegmentTexts(int w, int h) {
        if (w == 0 || h == 0) {
            PartyLog.info("RingRecordButton", "layoutSegmentHintText error! because w or h is zero.");
            return;
        }

        int timeW = 0;
        int segmentW = 0;
        // 一共的宽度
        int totalW = 0;
        if (!TextUtils.isEmpty(displayTime)) {
            timeW = (int) textPaint.measureText(displayTime);
            // Places the baseline so the box between ascent and descent is centred on h / 2; note
            // that h / 2 uses integer division.
            displayTimeY = h / 2 + (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2;
            totalW += timeW;
        }

        if (!TextUtils.isEmpty(displaySegment)) {
            segmentW = (int) textPaint.measureText(displaySegment);
            // Reuses the time baseline, which is computed above only when the time text is
            // non-empty.
            displaySegmentY = displayTimeY;
            totalW += segmentW;
        }

        // 因为有一个小圆点，所以多间隔一点
        int space = textSpacing * 2 + dotRadius * 2;
        totalW += space;
        int startX = paddingPx + (w - paddingPx * 2 - totalW) / 2;
        displayTimeX = startX;
        displaySegmentX = displayTimeX + timeW + space;

        dotCenterX = displayTimeX + timeW + space / 2;
    }

    private void layoutDescriptionText(int w, int h) {
        if (w == 0 || h == 0) {
            PartyLog.info("RingRecordButton", "layoutSegmentHintText error! because w or h is zero.");
            return;
        }

        if (!TextUtils.isEmpty(descriptionText)) {
            float descriptionW = textPaint.measureText(descriptionText);
            // The description is centred across the full width, not the padded width, using the
            // bold text paint.
            descriptionX = (w - descriptionW) / 2;
            descriptionY = h / 2 + (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2;
        }
    }

    private void layoutPreviewHint(int w, int h) {
        if (w == 0 || h == 0) {
            PartyLog.info("RingRecordButton", "mPreviewVideoHint error! because w or h is zero.");
            return;
        }
        if (!TextUtils.isEmpty(previewHint)) {
            // Measured with hintPaint, the smaller hint size, so its width and baseline differ
            // from the description's.
            float descriptionW = hintPaint.measureText(previewHint);
            previewHintX = (w - descriptionW) / 2;
            previewHintY = h / 2 + (Math.abs(previewHintFontMetrics.ascent) - previewHintFontMetrics.descent) / 2;
        }
    }

    /**
     * Passing null stops clicks; the posted runnable checks the field again before calling it.
     */
    public void setLabelClickListener(LabelClickListener labelClickListener) {
        this.labelClickListener = labelClickListener;
    }
}
