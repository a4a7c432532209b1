/*
 * Accumulates property animators for a fixed set of views and forwards timing, listener and start
 * calls to the owning ViewAnimator, so one fluent chain can both describe animations and run them.
 * Each property call such as alpha or translationY adds one ObjectAnimator per view to a shared
 * list, which getAnimators exposes. Setters return this to keep the chain on the builder.
 * withViews, accelerate, decelerate and start return what the ViewAnimator returns, so the chain
 * moves on to it.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimatorBuilder {
    private final View[] views;
    private final ViewAnimator builder;
    private final List<Animator> animators = new ArrayList<>();

    private boolean useDp = false;
    private Interpolator interpolator = null;
    private boolean reversed;

    public AnimatorBuilder(ViewAnimator builder, View... views) {
        this.builder = builder;
        this.views = views;
    }


    /**
     * Uses the display density of the first view, so at least one view is needed; with density
     * 2.0, 16 dp becomes 32 px.
     */
    protected float dpToPx(float dp) {
        float scale = views[0].getContext().getResources().getDisplayMetrics().density;
        return dp * scale;
    }

    /**
     * When useDp is false the caller's own array is returned; otherwise a new array holds each
     * value scaled by dpToPx.
     */
    protected float[] toPixels(float... fs) {
        float[] retVal = fs;
        if (useDp) {
            retVal = new float[fs.length];
            for (int i = 0; i < fs.length; i++) {
                retVal[i] = dpToPx(fs[i]);
            }
        }
        return retVal;
    }

    /**
     * Adds one animator per view, all with the same keyframes, so three views and one call add
     * three animators; the values are converted again for each view.
     */
    public AnimatorBuilder addAnimator(String propertyName, float... values) {
        for (View view : views) {
            Animator animator = ObjectAnimator.ofFloat(view, propertyName, toPixels(values));
            animators.add(animator);
        }
        return this;
    }


    public AnimatorBuilder translationY(float... values) {
        return addAnimator("translationY", values);
    }


    public AnimatorBuilder alpha(float... values) {
        return addAnimator("alpha", values);
    }


    public AnimatorBuilder scaleX(float... values) {
        return addAnimator("scaleX", values);
    }


    public AnimatorBuilder scaleY(float... values) {
        return addAnimator("scaleY", values);
    }


    /**
     * Adds separate scaleX and scaleY animators, so each view gets two animators with identical
     * keyframes.
     */
    public AnimatorBuilder scaleXY(float... values) {
        scaleX(values);
        scaleY(values);
        return this;
    }


    /**
     * Sets the pivot on every view immediately instead of animating it.
     */
    public AnimatorBuilder setPivotY(float pivotY) {
        for (View view : views) {
            ViewCompat.setPivotY(view, pivotY);
        }
        return this;
    }


    protected List<Animator> getAnimators() {
        return animators;
    }


    public AnimatorBuilder withViews(View... views) {
        return this.builder.withViews(views);
    }


    public AnimatorBuilder setDuration(long millis) {
        this.builder.setDuration(millis);
        return this;
    }


    public AnimatorBuilder setStartDelay(int millis) {
        this.builder.setStartDelay(millis);
        return this;
    }


    public AnimatorBuilder setRepeatCount(int count) {
        this.builder.setRepeatCount(count);
        return this;
    }


    public AnimatorBuilder setStartListener(AnimatorChain.OnStartListener startListener) {
        this.builder.setStartListener(startListener);
        return this;
    }


    public AnimatorBuilder setEndListener(AnimatorChain.AnimatorEndCallback animatorCallback) {
        this.builder.setEndListener(animatorCallback);
        return this;
    }


    public AnimatorBuilder setInterpolator(Interpolator interpolator) {
        this.builder.setInterpolator(interpolator);
        return this;
    }


    public Interpolator getInterpolator() {
        return interpolator;
    }


    public ViewAnimator accelerate() {
        return this.builder.setInterpolator(new AccelerateInterpolator());
    }


    public ViewAnimator decelerate() {
        return this.builder.setInterpolator(new DecelerateInterpolator());
    }


    public ViewAnimator start() {
        this.builder.start();
        return builder;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when the builder was created with no views.
     */
    public View getTarget() {
        return views[0];
    }

    public boolean isReversed() {
        return reversed;
    }


    /**
     * Five evenly spaced keyframes from fully transparent to opaque; fadeOut runs the same steps
     * in reverse.
     */
    public AnimatorBuilder fadeIn() {
        return this.alpha(0, 0.25f, 0.5f, 0.75f, 1f);
    }


    public AnimatorBuilder fadeOut() {
        return this.alpha(1, 0.75f, 0.5f, 0.25f, 0);
    }

}
