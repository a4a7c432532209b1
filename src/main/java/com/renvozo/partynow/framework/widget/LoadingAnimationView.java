package com.renvozo.partynow.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The type Loading animation view.
 */
@SuppressLint("AppCompatCustomView")
public class LoadingAnimationView extends ImageView {
    /**
     * Instantiates a new Loading animation view.
     *
     * @param context the context
     */
    public LoadingAnimationView(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new Loading animation view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public LoadingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRotateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite animation once the view leaves the window; a view that is later
        // re-attached builds a new one in onAttachedToWindow.
        clearAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getAnimation() == null) {
            initRotateAnimation();
        }
    }

    /**
     * Builds one rotation that runs for as long as the view is attached, so callers only have to
     * show the view.
     */
    private void initRotateAnimation() {
        // Pivots at 0.5 of the view's own width and height, so the image spins about its centre
        // whatever size it is laid out at.
        RotateAnimation animation =
                new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        // One full turn takes 1500 ms; the linear interpolator keeps the speed constant so the
        // repeats join with no visible pause.
        animation.setDuration(1500);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        setAnimation(animation);
    }
}
