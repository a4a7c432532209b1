/*
 * Draws the camera focus indicator for the focus manager's callbacks. Focus start draws a ring
 * sized to the given rect. Success, failure or cancel then run a 400 ms animation that grows a
 * filled circle from the ring's centre up to half of 50 dp. When that animation ends the rect is
 * emptied and the indicator disappears. focusRect and animating are shared between these callbacks
 * and onDraw.
 */
package com.renvozo.partynow.videotool.app.camera.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.camera.component.focusmanager.MTCameraFocusManager;

import unnamed.R;

/**
 * 焦点指示view
 */

public class FocusView extends View implements MTCameraFocusManager.FocusView {
    private static final String logTag = FocusView.class.getSimpleName();

    private Paint ringPaint;
    private Paint fillPaint;

    private int focusSize;
    private int animRadius;
    private ValueAnimator focusAnimator;
    private boolean animating = false;
    private Rect focusRect;

    public FocusView(Context context) {
        this(context, null);
        initView();
    }

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView();
    }

    /**
     * Paints, animator and rect are built here first, because initView configures them.
     */
    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        focusAnimator = ValueAnimator.ofFloat(0f, 1f);
        focusRect = new Rect();
        initView();
    }

    private void initView() {
        // About 50 dp, e.g. 150 px at density 3, so the fill grows to a radius of 75.
        focusSize = dpToPx(50);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dpToPx(2));
        ringPaint.setColor(getResources().getColor(
                R.color.framework_color_white));

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#fdfdfd"));

        focusAnimator.setDuration(400);
        focusAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // This flag is what lets onDraw paint the fill, so the fill appears only while the
                // animation runs.
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the animation ends, the rect is cleared so the ring disappears. A cancel
                // ends the animation too.
                animating = false;
                focusRect.setEmpty();
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        focusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // focusSize / 2 is integer division, e.g. value 0.5 with focusSize 150 gives 0.5 *
                // 75 = 37 after truncation.
                animRadius = (int) ((Float) animation.getAnimatedValue()
                        * (focusSize / 2));
                invalidate();
            }
        });
    }

    private int dpToPx(float dp) {
        // Adding 0.5 rounds to nearest, e.g. 2 dp at density 2.75 gives 5.5 + 0.5 = 6 px.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    @Override
    public void onFocusStart(Rect rect) {
        // Any running fill animation stops first, as its end clears the rect; the ring is then
        // shown at the new rect until a later fill ends.
        focusAnimator.cancel();
        focusRect.set(rect);
        invalidate();
    }

    @Override
    public void onFocusSuccess(Rect rect) {
        // Only success replaces the rect. Failure and cancel run the fill at the rect from the
        // last start, and draw nothing if that rect is empty.
        focusRect.set(rect);
        focusAnimator.start();
    }

    @Override
    public void onFocusFailed(Rect rect) {
        focusAnimator.start();
    }

    @Override
    public void onFocusCanceled() {
        focusAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!focusRect.isEmpty()) {
            // The ring radius follows the manager's rect width, while the fill's maximum is fixed
            // by focusSize. The fill is drawn over the ring.
            int radius = focusRect.width() / 2;
            int cx = focusRect.centerX();
            int cy = focusRect.centerY();

            canvas.drawCircle(cx, cy, radius, ringPaint);

            if (animating) {
                canvas.drawCircle(cx, cy, animRadius, fillPaint);
            }
        }
    }
}
