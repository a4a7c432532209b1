/*
 * Extends the platform Slide transition so that appearing and disappearing views also fade, by
 * tying the view's alpha to the progress of the animator Slide builds. The fade is added only when
 * that animator is an ObjectAnimator; otherwise the plain slide runs unchanged.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.transition.Slide;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

public class AlphaSlideTransition extends Slide {

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        Animator animator = super.onAppear(sceneRoot, view, startValues, endValues);
        // Fraction 0 gives alpha 0 and fraction 1 gives alpha 1, so a view halfway through the
        // slide is half visible.
        applyFadeInAlpha(animator, view);
        return animator;
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        Animator animator = super.onDisappear(sceneRoot, view, startValues, endValues);
        applyFadeOutAlpha(animator, view);
        return animator;
    }

    private void applyFadeInAlpha(Animator animator, View view) {
        if (animator != null && view != null && animator instanceof ObjectAnimator) {
            // Set before the first frame so the view does not show at full opacity before the
            // listener's first update.
            view.setAlpha(0);
            ((ObjectAnimator) animator).addUpdateListener(animation -> {
                float v = animation.getAnimatedFraction();
                view.setAlpha(v);
            });
        }

    }

    private void applyFadeOutAlpha(Animator animator, View view) {
        if (animator != null && view != null && animator instanceof ObjectAnimator) {
            view.setAlpha(1);
            ((ObjectAnimator) animator).addUpdateListener(animation -> {
                float v = animation.getAnimatedFraction();
                view.setAlpha(1.0f - v);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restores full opacity after the exit so the view is not left invisible if it
                    // is shown again later.
                    view.setAlpha(1);
                }
            });
        }
    }
}
