/*
 * ProgressBar that draws itself in one of three modes chosen by the bga_pb_mode attribute. System
 * defers to the platform, Horizontal draws a line with an optional percent label, and Circle draws
 * a ring with a progress arc. The constructor sets defaults, overrides them from XML, then fixes
 * maxStrokeHeight from the final stroke heights. onMeasure sets progressWidth for Horizontal or
 * radius and arcBounds for Circle, which onDraw then reads, so measuring must come before drawing.
 * One shared Paint is reconfigured before every line, arc and text draw.
 */
package com.renvozo.partynow.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import java.util.Locale;

import unnamed.R;

/**
 * 支持系统、水平、圆形三种模式的进度条
 */

public class BGAProgressBar extends ProgressBar {
    private static final String TAG = BGAProgressBar.class.getSimpleName();

    enum ProgressMode {
        System, Horizontal, Circle
    }

    private ProgressMode mode;
    private Paint paint;
    private int textSize;
    private int textColor;
    private int textMargin;
    private int reachedColor;
    private int reachedHeight;
    private int unReachedColor;
    private int unReachedHeight;
    /**
     * Drawable length of the horizontal line, set in onMeasure as the measured width minus left
     * and right padding.
     */
    private int progressWidth;
    private String text;
    private int textWidth;
    private int textHeight;
    private Rect textBounds = new Rect();
    /**
     * Starts as the requested radius; in circle mode onMeasure overwrites it to fit the resolved
     * size.
     */
    private int radius;
    private boolean hiddenText;
    /**
     * Thicker of the two strokes; circle mode adds it to the diameter so the ring's stroke fits
     * inside the view.
     */
    private int maxStrokeHeight;
    private boolean capRounded;
    /**
     * Created on the first circle-mode measure; drawCircle relies on it.
     */
    private RectF arcBounds;

    public BGAProgressBar(Context context) {
        this(context, null);
    }

    public BGAProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public BGAProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults(context);
        readAttributes(context, attrs);
        // Computed after the attributes are read so that heights set in XML count.
        maxStrokeHeight = Math.max(reachedHeight, unReachedHeight);
    }

    private void initDefaults(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        mode = ProgressMode.System;
        textColor = Color.parseColor("#70A800");
        textSize = spToPx(context, 10);
        textMargin = dpToPx(context, 4);
        reachedColor = Color.parseColor("#70A800");
        reachedHeight = dpToPx(context, 2);
        unReachedColor = Color.parseColor("#CCCCCC");
        unReachedHeight = dpToPx(context, 1);
        capRounded = false;
        hiddenText = false;
        radius = dpToPx(context, 16);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        // Only attributes present in the set are visited, so each default from initDefaults stays
        // unless XML overrides it.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.Framework_BGAProgressBar);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            applyAttribute(typedArray.getIndex(i), typedArray);
        }
        typedArray.recycle();
    }

    protected void applyAttribute(int attr, TypedArray typedArray) {
        if (attr == R.styleable.Framework_BGAProgressBar_bga_pb_mode) {
            // The XML int is used as an ordinal, so valid values are 0, 1 and 2 for System,
            // Horizontal and Circle; any other value is out of range for values().
            int index = typedArray.getInt(attr, ProgressMode.System.ordinal());
            mode = ProgressMode.values()[index];
        } else if (attr == R.styleable.Framework_BGAProgressBar_bga_pb_textColor) {
            textColor = typedArray.getColor(attr, textColor);
        } else if (attr == R.styleable.Framework_BGAProgressBar_bga_pb_textSize) {
            // Dimensions are read with getDimensionPixelOffset, which truncates them to whole
            // pixels.
            textSize = typedArray.getDimensionPixelOffset(attr, textSize);
        } else if (attr == R.styleable.Framework_BGAProgressBar_bga_pb_textMargin) {
            textMargin = typedArray.getDimensionPixelOffset(attr, textMargin);
        } else if (attr == R.styleable.Framework_BGAProgressBar_bga_pb_reachedColor) {
            reachedColor = typedArray.getColor(attr, reachedColor);
        } else if (attr == R.styleable.Framework_BGAProgressBar_bga_pb_reachedHeight) {
            reachedHeight = typedArray.getDimensionPixelOffset(attr, reachedHeight);
        } else if (attr == R.styleable.Framework_BGAProgressBar_bga_pb_unReachedColor) {
            unReachedColor = typedArray.getColor(attr, unReachedColor);
        } else if (attr == R.styleable.Framework_BGAProgressBar_bga_pb_unReachedHeight) {
            unReachedHeight = typedArray.getDimensionPixelOffset(attr, unReachedHeight);
        } else if (attr == R.styleable.Framework_BGAProgressBar_bga_pb_isCapRounded) {
            capRounded = typedArray.getBoolean(attr, capRounded);
            // Only switches the cap to ROUND; false leaves the Paint's default cap.
            if (capRounded) {
                paint.setStrokeCap(Paint.Cap.ROUND);
            }
        } else if (attr == R.styleable.Framework_BGAProgressBar_bga_pb_isHiddenText) {
            hiddenText = typedArray.getBoolean(attr, hiddenText);
        } else if (attr == R.styleable.Framework_BGAProgressBar_bga_pb_radius) {
            radius = typedArray.getDimensionPixelOffset(attr, radius);
        }
    }

    /**
     * Horizontal mode takes the full offered width and a height of padding plus the taller of the
     * label and the strokes. Circle mode asks for a square side of twice the radius plus stroke
     * and horizontal padding, and takes the smaller resolved side.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mode == ProgressMode.System) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (mode == ProgressMode.Horizontal) {
            // The label is measured first so that textHeight is current for the height.
            updateText();
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = getPaddingTop() + getPaddingBottom();

            if (hiddenText) {
                // 去掉文本占据的高度
                height += Math.max(reachedHeight, unReachedHeight);
            } else {
                height += Math.max(textHeight, Math.max(reachedHeight, unReachedHeight));
            }

            setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
            // Example: width 300 with padding 10 on each side gives progressWidth 280.
            progressWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        } else if (mode == ProgressMode.Circle) {
            // Example: radius 32, maxStrokeHeight 4 and no padding give a diameter of 68.
            int diam = radius * 2 + maxStrokeHeight + getPaddingLeft() + getPaddingRight();

            // Taking the smaller of the two resolved sizes keeps the view square when the parent
            // limits one side.
            int resolved = Math.min(resolveSize(diam, widthMeasureSpec),
                    resolveSize(diam, heightMeasureSpec));
            // Radius is recomputed from the final side; continuing the example, a side of 60 gives
            // (60 - 4) / 2 = 28.
            radius = (resolved - getPaddingLeft() - getPaddingRight() - maxStrokeHeight) / 2;
            if (arcBounds == null) {
                arcBounds = new RectF();
            }
            // Bounds start at the origin because drawCircle first shifts the canvas by the padding
            // and half the stroke.
            arcBounds.set(0, 0, radius * 2, radius * 2);
            setMeasuredDimension(resolved, resolved);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (mode == ProgressMode.System) {
            super.onDraw(canvas);
        } else if (mode == ProgressMode.Horizontal) {
            drawHorizontal(canvas);
        } else if (mode == ProgressMode.Circle) {
            drawCircle(canvas);
        }
    }

    private void drawHorizontal(Canvas canvas) {
        canvas.save();
        // Moves the origin to the left padding and the vertical middle, so every line is drawn at
        // y = 0.
        canvas.translate(getPaddingLeft(), getMeasuredHeight() / 2);

        // Fraction of progress done; progress 30 of 100 on a 280-pixel line gives progressX 84.
        float radio = getProgress() * 1.0f / getMax();
        float progressX = radio * progressWidth;

        if (hiddenText) {
            if (progressX > progressWidth) {
                progressX = progressWidth;
            }

            if (progressX > 0) {
                paint.setColor(reachedColor);
                paint.setStrokeWidth(reachedHeight);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(0, 0, progressX, 0, paint);
            }

            // With round caps, the unreached line starts later by half the sum of both stroke
            // widths so that the two caps do not overlap.
            if (capRounded) {
                float offset = (reachedHeight + unReachedHeight) * 1.0f / 2;
                progressX += offset;
            }

            if (progressX < progressWidth) {
                paint.setColor(unReachedColor);
                paint.setStrokeWidth(unReachedHeight);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(progressX, 0, progressWidth, 0, paint);
            }

        } else {
            updateText();

            // Leaves room at the end for the label and its margin; with progressWidth 280, label
            // width 24 and margin 8, the reached line stops by 248.
            float maxProgressX = progressWidth - textWidth - textMargin;
            if (progressX > maxProgressX) {
                progressX = maxProgressX;
            }

            if (progressX > 0) {
                paint.setColor(reachedColor);
                paint.setStrokeWidth(reachedHeight);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(0, 0, progressX, 0, paint);
            }

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);

            // A margin goes before the label only when a reached segment comes before it.
            if (progressX > 0) {
                progressX += textMargin;
            }
            // A baseline half the text height below the line centres the digits on it.
            canvas.drawText(text, progressX, textHeight / 2, paint);
            // The unreached line starts after the label plus a trailing margin.
            progressX += textWidth + textMargin;

            if (progressX < progressWidth) {
                paint.setColor(unReachedColor);
                paint.setStrokeWidth(unReachedHeight);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(progressX, 0, progressWidth, 0, paint);
            }
        }

        canvas.restore();
    }

    private void drawCircle(Canvas canvas) {
        canvas.save();
        // Shifts by half the thickest stroke so that a ring at the given radius stays inside the
        // padding.
        canvas.translate(getPaddingLeft() + maxStrokeHeight / 2, getPaddingTop() + maxStrokeHeight / 2);
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(unReachedColor);
        paint.setStrokeWidth(unReachedHeight);
        // The full ring is drawn in the unreached colour first, and the progress arc is painted
        // over it.
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(reachedColor);
        paint.setStrokeWidth(reachedHeight);
        float angle = getProgress() * 1.0f / getMax() * 360;
        // The arc starts at 270 degrees, the top, and sweeps clockwise; progress 25 of 100 sweeps
        // 90 degrees.
        canvas.drawArc(arcBounds, 270, angle, false, paint);

        if (!hiddenText) {
            updateText();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);

            // CENTER alignment centres the label horizontally, and adding half the text height to
            // the baseline centres it vertically.
            canvas.drawText(text, radius, radius + textHeight / 2, paint);
        }

        canvas.restore();
    }

    private void updateText() {
        // Integer percent, multiplied before dividing; progress 37 of max 200 gives 3700 / 200 =
        // 18, shown as 18%.
        text = String.format(Locale.getDefault(), "%d", (getProgress() * 100 / getMax())) + "%";
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        // The bounds depend on the text size set just above, and they give the width and height
        // used for layout and placement.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();
    }

    /**
     * Converts with the device's display metrics and truncates toward zero; 16 dp at density 1.5
     * gives 24.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Same as dpToPx, but the sp unit also follows the user's font-size setting.
     */
    public static int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
