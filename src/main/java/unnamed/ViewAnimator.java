package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the animators of its AnimatorBuilders together, with one duration, delay, repeat count,
 * interpolator and start/end listener. start() first cancels a run still going, so restart()
 * plays it again from the beginning.
 */
public class ViewAnimator {
    private final List<AnimatorBuilder> builders = new ArrayList<>();
    private long duration = 300;
    private long startDelay = 0;
    private int repeatCount = 0;
    private Interpolator interpolator = null;
    private AnimatorChain.OnStartListener startListener;
    private AnimatorChain.AnimatorEndCallback endListener;
    private AnimatorSet animatorSet;

    public static AnimatorBuilder animate(View... views) {
        return new ViewAnimator().withViews(views);
    }

    public AnimatorBuilder withViews(View... views) {
        AnimatorBuilder builder = new AnimatorBuilder(this, views);
        builders.add(builder);
        return builder;
    }

    public ViewAnimator setDuration(long millis) {
        this.duration = millis;
        return this;
    }

    public ViewAnimator setStartDelay(long millis) {
        this.startDelay = millis;
        return this;
    }

    /**
     * -1 repeats until cancelled.
     */
    public ViewAnimator setRepeatCount(int count) {
        this.repeatCount = count;
        return this;
    }

    public ViewAnimator setStartListener(AnimatorChain.OnStartListener startListener) {
        this.startListener = startListener;
        return this;
    }

    public ViewAnimator setEndListener(AnimatorChain.AnimatorEndCallback endListener) {
        this.endListener = endListener;
        return this;
    }

    public ViewAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewAnimator start() {
        cancel();
        List<Animator> animators = new ArrayList<>();
        for (AnimatorBuilder builder : builders) {
            for (Animator animator : builder.getAnimators()) {
                if (animator instanceof ValueAnimator) {
                    ((ValueAnimator) animator).setRepeatCount(repeatCount);
                }
                animators.add(animator);
            }
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(duration);
        animatorSet.setStartDelay(startDelay);
        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) {
                    startListener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled run does not report its end.
                if (!cancelled && endListener != null) {
                    endListener.onAnimationEnd();
                }
            }
        });
        animatorSet.start();
        return this;
    }

    public void restart() {
        start();
    }

    public void cancel() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }
}
