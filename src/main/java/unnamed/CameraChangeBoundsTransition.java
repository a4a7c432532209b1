/*
 * Extends ChangeBounds so that, besides moving and resizing, a view can fade and an ImageView's
 * gradient fill can change opacity while the bounds animate. Both effects follow the animated
 * fraction of the first child animator, or of the single animator, that ChangeBounds returns, and
 * each effect is switched on by a tag on the view. The fadeIn flag chooses both the view and the
 * direction: true uses the end view and runs alpha from 1 down to 0, false uses the start view and
 * runs it from 0 up to 1.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.transition.ChangeBounds;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class CameraChangeBoundsTransition extends ChangeBounds {

    private boolean fadeIn = true;

    public CameraChangeBoundsTransition(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        View view = null;
        if (endValues != null) {
            view = endValues.view;
        }
        View view2 = null;
        if (startValues != null) {
            view2 = startValues.view;
        }
        if (!fadeIn) {
            view = view2;
        }
        Animator animator = super.createAnimator(sceneRoot, startValues, endValues);
        if (animator != null) {
            if (animator instanceof AnimatorSet) {
                // Only the first child of an AnimatorSet drives the alpha updates; the other
                // children run untouched.
                List<Animator> animatorList = ((AnimatorSet)animator).getChildAnimations();
                applyAlphaAnimation(animatorList.get(0), view);
            } else {
                applyAlphaAnimation(animator, view);
            }
        }
        return animator;
    }

    private void applyAlphaAnimation(Animator animator, View view) {
        if (animator == null || view == null) {
            return;
        }

        if (!(animator instanceof ObjectAnimator)) {
            return;
        }

        boolean updateAlpha = false;
        // Views without this tag keep their alpha; only tagged views are faded.
        if (view.getTag(R.id.key_for_camera_transition_alpha_change) != null) {
            updateAlpha = true;
        }

        if (updateAlpha) {
            float alpha = 0f;
            if (fadeIn) {
                alpha = 1.0f;
            }
            view.setAlpha(alpha);
        }

        boolean finalUpdateAlpha = updateAlpha;
        ((ObjectAnimator)animator).addUpdateListener(animation -> {
            if (finalUpdateAlpha) {
                float value = animation.getAnimatedFraction();
                if (fadeIn) {
                    value = 1.0f - value;
                }
                view.setAlpha(value);
            }

            if (view instanceof ImageView) {
                // Each frame replaces the drawable's fill with a fixed RGB colour whose alpha byte
                // is the same value scaled to 0–255; for example, 0.5 gives 127.
                if (view.getTag(R.id.key_for_camera_transition_solid_alpha_change) != null) {
                    Drawable drawable = ((ImageView) view).getDrawable();
                    if ((drawable != null) & (drawable instanceof GradientDrawable)) {
                        float value = animation.getAnimatedFraction();
                        if (fadeIn) {
                            value =  1.0f - value;
                        }
                        ((GradientDrawable) drawable).setColor(Color.argb((int) (value * 255), 0x6D, 0x41, 0xFF));
                    }
                }
            }
        });
    }
}
