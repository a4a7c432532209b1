/*
 * Shows a numeric countdown in a TextView, one number per animation cycle, on the main thread.
 * startCountdown posts this Runnable, and each run shows the current number and plays about one
 * second of animation. When the animation ends, it hides the text, decrements the count and either
 * posts the next run or reports the end. cancel removes pending runs and the animation listener,
 * so no further step or callback happens.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

public class CountdownTextController implements Runnable {

    /**
     * Bound to the main looper, so every run and every animation callback happens on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mTextView = null;
    private AnimationSet mAnimationSet = null;
    private int mSecond = 0;
    private CountdownListener mCountdownListener = null;

    private boolean mIsRunning = false;

    public CountdownTextController(TextView textView) {
        mTextView = textView;
    }

    public void startCountdown(int second, final CountdownListener listener) {
        mSecond = second;
        mCountdownListener = listener;
        // A count of zero ends at once without showing anything; mIsRunning is updated only when a
        // listener exists.
        if (second == 0) {
            if (mCountdownListener != null) {
                mIsRunning = false;
                mCountdownListener.onCountdownEnd();
            }
        } else {
            mHandler.post(this);
            if (mCountdownListener != null) {
                // Called right after the post, so when startCountdown runs on the main thread this
                // comes before the first number appears.
                mCountdownListener.onCountdownStart();
            }

            mIsRunning = true;
        }
    }

    @Override
    public void run() {
        if (mSecond == 0) {
            if (mCountdownListener != null) {
                mIsRunning = false;
                mCountdownListener.onCountdownEnd();
            }
        } else {
            // Built once and reused for every number: a 260 ms grow-in from twice the size with a
            // fade-in, then, starting at 260 ms, a 740 ms shrink to a quarter with a fade-out, so
            // each number takes 1000 ms. Because the set shares its interpolator, the one set
            // below applies to all four parts.
            if (mAnimationSet == null) {
                mAnimationSet = new AnimationSet(true);

                float scale = 2f;

                ScaleAnimation scaleAnimation = new ScaleAnimation(scale, 1f, scale, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setDuration(260);
                mAnimationSet.addAnimation(scaleAnimation);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setDuration(260);
                mAnimationSet.addAnimation(alphaAnimation);


                ScaleAnimation scaleAnimation2 = new ScaleAnimation(1f, 0.25f, 1f, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation2.setFillAfter(true);
                scaleAnimation2.setStartOffset(260);
                scaleAnimation2.setDuration(740);
                mAnimationSet.addAnimation(scaleAnimation2);

                AlphaAnimation alphaAnimation2 = new AlphaAnimation(1f, 0f);
                alphaAnimation2.setFillAfter(true);
                alphaAnimation2.setStartOffset(260);
                alphaAnimation2.setDuration(740);
                mAnimationSet.addAnimation(alphaAnimation2);
            }

            mAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());

            // Set afresh on each run and removed when the animation ends, so the end of each run
            // is handled once.
            mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mTextView != null && mTextView.getVisibility() != View.GONE) {
                        mTextView.setVisibility(View.GONE);
                    }

                    mAnimationSet.setAnimationListener(null);

                    mSecond--;
                    // For example, startCountdown(3) shows 3, 2 and 1, then calls onCountdownEnd
                    // after about three seconds.
                    if (mSecond <= 0) {
                        if (mCountdownListener != null) {
                            mIsRunning = false;
                            mCountdownListener.onCountdownEnd();
                        }
                    } else {
                        mHandler.post(CountdownTextController.this);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            if (mTextView != null) {
                mTextView.setText(String.valueOf(mSecond));

                if (mTextView != null) {
                    if (mTextView.getVisibility() != View.VISIBLE) {
                        mTextView.setVisibility(View.VISIBLE);
                    }
                }

                mTextView.startAnimation(mAnimationSet);
            }
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Clears every pending message on the handler, cancels the animation and drops its listener so
     * the end callback can no longer decrement or repost, then hides the text; the countdown
     * listener is dropped, so onCountdownEnd is not called.
     */
    public void cancel() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mAnimationSet != null) {
            mAnimationSet.cancel();
            mAnimationSet.setAnimationListener(null);
        }

        if (mTextView != null) {
            mTextView.clearAnimation();
            mTextView.setVisibility(View.GONE);
        }

        mCountdownListener = null;
        mIsRunning = false;
    }

    public interface CountdownListener {
        void onCountdownStart();

        void onCountdownEnd();
    }
}
