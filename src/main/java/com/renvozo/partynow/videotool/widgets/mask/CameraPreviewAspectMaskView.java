/*
 * Covers a camera preview with black everywhere except a rounded rectangle, and moves that opening
 * when the aspect changes. setMaskRatio stores the aspect and animate flag, then updateMask asks
 * PreviewRectCalculator for the target rect and corner radii at the current view size. It either
 * applies them at once or animates all six values from the current ones. Until onSizeChanged
 * supplies a nonzero size updateMask does nothing, and the stored aspect is applied on that first
 * size change. AnimationCallback hears true when a run ends and false when it is cancelled.
 */
package com.renvozo.partynow.videotool.widgets.mask;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.PreviewRectCalculator;

/**
 * Draws an opaque mask over the preview, leaving the display rect visible.
 */
public class CameraPreviewAspectMaskView extends View {
    private CameraPreviewAspect maskRatio = CameraPreviewAspect.FULLSCREEN_PORTRAIT;
    /**
     * Kept between calls, so a later size change also animates if the last setMaskRatio asked for
     * animation.
     */
    private boolean animate = false;

    private final RectF displayRect = new RectF();
    private final Paint backgroundPaint = new Paint();
    private final Paint holePaint = new Paint();
    private int viewWidth;
    private int viewHeight;

    private final ValueAnimator animator = new ValueAnimator();

    private int orientation = 90;
    private float radiusX;
    private float radiusY;

    /**
     * One holder per animated value; their names are the keys the update listener reads back, and
     * updateMask resets their start and end values before each run.
     */
    private final PropertyValuesHolder leftHolder = PropertyValuesHolder.ofFloat("left", 0f, 0f);
    private final PropertyValuesHolder topHolder = PropertyValuesHolder.ofFloat("top", 0f, 0f);
    private final PropertyValuesHolder rightHolder = PropertyValuesHolder.ofFloat("right", 0f, 0f);
    private final PropertyValuesHolder bottomHolder = PropertyValuesHolder.ofFloat("bottom", 0f, 0f);
    private final PropertyValuesHolder radiusXHolder = PropertyValuesHolder.ofFloat("radius_x", 0f, 0f);
    private final PropertyValuesHolder radiusYHolder = PropertyValuesHolder.ofFloat("radius_Y", 0f, 0f);

    private final PreviewRectCalculator aspectHelper;
    private AnimationCallback animationCallback;

    public interface AnimationCallback {
        void onResult(boolean succ);
    }

    public CameraPreviewAspectMaskView(Context context) {
        this(context, null);
    }

    public CameraPreviewAspectMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreviewAspectMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The aspect is set here too, so the calculator has one before the first layout.
        aspectHelper = new PreviewRectCalculator(context, 0f, 0f);
        aspectHelper.setAspect(maskRatio);

        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAntiAlias(true);

        holePaint.setColor(Color.BLACK);
        holePaint.setAntiAlias(true);
        // SRC_OUT keeps the source only where the destination is transparent, so drawing the hole
        // over the opaque background leaves that area clear.
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        animator.setValues(leftHolder, topHolder, rightHolder, bottomHolder, radiusXHolder, radiusYHolder);
        // The duration is the platform's medium animation time.
        animator.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.addListener(animatorListener);
        // Each frame copies the six animated values into displayRect and the radii, then redraws.
        animator.addUpdateListener(valueAnimator -> {
            float left = ((float) valueAnimator.getAnimatedValue("left"));
            float top = ((float) valueAnimator.getAnimatedValue("top"));
            float right = ((float) valueAnimator.getAnimatedValue("right"));
            float bottom = ((float) valueAnimator.getAnimatedValue("bottom"));
            float rx = ((float) valueAnimator.getAnimatedValue("radius_x"));
            float ry = ((float) valueAnimator.getAnimatedValue("radius_Y"));
            displayRect.set(left, top, right, bottom);
            radiusX = rx;
            radiusY = ry;
            invalidate();
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator.isStarted()) {
            // end(), unlike cancel(), jumps to the final values and reports success to the
            // callback before the listeners are removed.
            animator.end();
        }
        animator.removeAllListeners();
        super.onDetachedFromWindow();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * 设置遮罩纵横比
     *
     * @param aspect  纵横比
     * @param animate 是否使用动画过渡
     */
    public void setMaskRatio(CameraPreviewAspect aspect, boolean animate) {
        this.maskRatio = aspect;
        this.animate = animate;

        updateMask();
    }


    private void updateMask() {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        aspectHelper.setAspect(maskRatio);
        aspectHelper.setViewSize(viewWidth, viewHeight);
        aspectHelper.computeLayout();
        RectF newRect = aspectHelper.getPreviewRect();
        float radiusX = aspectHelper.getCircleWidth();
        float radiusY = aspectHelper.getCircleHeight();

        if (animate) {
            // A run in progress is cancelled, which reports false, and the new run starts from the
            // rect it had reached, so a second change mid-transition continues from where the mask
            // is.
            if (animator.isRunning() || animator.isStarted()) {
                animator.cancel();
            }
            leftHolder.setFloatValues(displayRect.left, newRect.left);
            topHolder.setFloatValues(displayRect.top, newRect.top);
            rightHolder.setFloatValues(displayRect.right, newRect.right);
            bottomHolder.setFloatValues(displayRect.bottom, newRect.bottom);
            // this.radiusX is the current value and the local radiusX is the target.
            radiusXHolder.setFloatValues(this.radiusX, radiusX);
            radiusYHolder.setFloatValues(this.radiusY, radiusY);
            animator.start();
        } else {
            displayRect.set(newRect);
            this.radiusX = radiusX;
            this.radiusY = radiusY;
            invalidate();
        }
    }

    private final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // nop
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (animationCallback != null) {
                animationCallback.onResult(true);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            if (animationCallback != null) {
                animationCallback.onResult(false);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            // nop
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateMask();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing into an offscreen layer makes the SRC_OUT hole clear only the black drawn within
        // that layer.
        int layerID = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        canvas.drawRoundRect(displayRect, radiusX, radiusY, holePaint);
        canvas.restoreToCount(layerID);
    }

    public RectF getCurrentDisplayRect() {
        // Returns a copy so callers cannot change the drawn rect.
        return new RectF(displayRect);
    }

    public void setAnimationCallback(AnimationCallback callback) {
        this.animationCallback = callback;
    }

    public CameraPreviewAspect getMaskRatio() {
        return this.maskRatio;
    }

    public boolean containsPoint(float x, float y) {
        // Tests the rectangle only; rounded corners are not taken into account.
        return displayRect.contains(x, y);
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public RectF computeRect(int width, int height, int rotation) {
        // Passes the target size and rotation to PreviewRectCalculator together with this view's
        // size and a copy of the current rect.
        return PreviewRectCalculator.rotateRect(width, height, getViewWidth(), getViewHeight(),
                getCurrentDisplayRect(), rotation);
    }
}
