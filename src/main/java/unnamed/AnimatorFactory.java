/*
 * Builds a configured ValueAnimator and connects its lifecycle to one optional AnimatorCallback.
 * The caller gets the animator unstarted and must call start itself. The update listener forwards
 * each frame's value to onUpdate, and the start and end events reach onStart and onEnd. When the
 * animation ends or is cancelled, both internal listeners detach, so the animator stops reporting
 * to the callback.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * Animator 工厂类
 */
public class AnimatorFactory {

    /**
     * 创建一个 {@link android.animation.ValueAnimator}
     *
     * @param interpolator {@link TimeInterpolator}
     * @param duration     duration time
     * @param callback     回调
     * @param values       取值数组，可以多个值
     */
    public static ValueAnimator createAnimator(TimeInterpolator interpolator, long duration,
                                               final AnimatorCallback callback, float... values) {
        // The values are keyframes taken in order; for example, 0f, 1f, 0f rises and then falls
        // back within the one duration.
        final ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Values from ofFloat arrive boxed as Float and are passed on as Object, so a
                // callback typed with Float receives them unchanged.
                Object data = animation.getAnimatedValue();
                if (callback != null) {
                    callback.onUpdate(data);
                }
            }
        };
        animator.addUpdateListener(updateListener);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // remove the listeners
                animator.removeUpdateListener(updateListener);
                // Because the listeners detach here, the callback sees exactly one onEnd per run,
                // and restarting this animator later fires no callbacks.
                animator.removeListener(this);

                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // The end that follows a cancel finds these listeners gone, so onEnd runs once.
                animator.removeUpdateListener(updateListener);
                animator.removeListener(this);
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return animator;
    }


    /**
     * Every method is an empty default, so callers override only the events they need; T should be
     * Float to match what ofFloat delivers.
     */
    public static class AnimatorCallback<T> {
        public void onStart() {
        }

        public void onUpdate(T Data) {
        }

        public void onEnd() {
        }
    }

}
