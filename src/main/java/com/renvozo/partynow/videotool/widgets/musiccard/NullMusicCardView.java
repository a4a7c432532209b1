/*
 * Shows an empty music-card slot that sits either opened or closed: opened, the cover rests at its
 * base offset and the name row has no top margin; closed, the cover is pushed down and the name
 * row gets a 77 dp margin. A tap on the touch view of a closed card animates it open and tells the
 * CardStateListener when opening starts and ends. The card shares BaseMusicCardState.sActiveCount
 * with the music card states, so it ignores touches while that count is above zero and adds its
 * own opening to it.
 */
package com.renvozo.partynow.videotool.widgets.musiccard;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import unnamed.BaseMusicCardState;
import unnamed.DisplayUtils;
import unnamed.FilterDimens;
import unnamed.R;
import unnamed.PartyLog;
import unnamed.BaseApplication;
import unnamed.ViewAnimator;
import unnamed.AnimatorChain;

public class NullMusicCardView extends FrameLayout implements View.OnTouchListener {
    private ImageView coverView;
    private LinearLayout nameLayout;
    private View touchView;

    /**
     * Starts true from initViews; during open() or close() it keeps its old value until the
     * animation ends.
     */
    private boolean opened;
    /**
     * True from the start of open() or close() until the cover animation ends; blocks touches and
     * new opens.
     */
    private boolean animating;

    private double downX;
    private double downY;
    private boolean moved; //是否脱离当前的点
    private CardStateListener stateListener;

    public NullMusicCardView(Context context) {
        this(context, null);
    }

    public NullMusicCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NullMusicCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.videotool_null_music_card_layout, this, true);
        coverView = (ImageView) layout.findViewById(R.id.videotool_null_music_card_cover_iv);
        nameLayout = (LinearLayout) layout.findViewById(R.id.videotool_null_music_name_ll);
        touchView = layout.findViewById(R.id.videotool_null_music_card_touch_view);
        touchView.setOnTouchListener(this);

        opened = true;
        updateLayout();
    }

    /**
     * Jumps straight to the position without animation, without touching animating or notifying
     * the listener.
     */
    public void setOpened(boolean opened) {
        this.opened = opened;
        updateLayout();
    }

    private void updateLayout() {
        if (opened) {
            // The translation is on Y here, as in the closed branch.
            coverView.setTranslationY(FilterDimens.paddingNone);
            setTopMargin(nameLayout, 0);
        } else {
            coverView.setTranslationY(FilterDimens.widthMedium);
            setTopMargin(nameLayout, 77);
        }
    }

    private void setTopMargin(View v, int topMargin) {
        // The margin arrives in dp; for example 77 dp becomes 231 px at density 3. The view's
        // layout params must be RelativeLayout.LayoutParams for the cast below.
        topMargin = DisplayUtils.dpToPx(getContext(), topMargin);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(0, topMargin, 0, 0);
        v.setLayoutParams(params);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        // The shared counter is above zero while any counted card transition or this card's
        // opening runs, so taps wait until all have ended.
        if (!animating && BaseMusicCardState.sActiveCount.intValue() == 0) { //当目前处于过度动画时不响应触摸
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                moved = false;
                consumed = dimCard();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float currentX = event.getX();
                float currentY = event.getY();
                // Same 18 px threshold as MusicCardView: larger moves make the gesture a drag that
                // does not open the card.
                if (Math.abs(currentX - downX) > 18 || Math.abs(currentY - downY) > 18) {
                    moved = true;
                }
                consumed = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                consumed = restoreCard();
                if (canOpen() && !moved) { //没有移动屏幕是有效的点击
                    open();
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                consumed = cancelPress();
            }
        }
        return consumed;
    }

    private boolean dimCard() {
        coverView.setAlpha(0.7f);
        nameLayout.setAlpha(0.7f);
        return true;
    }

    private boolean restoreCard() {
        coverView.setAlpha(1.0f);
        nameLayout.setAlpha(1.0f);
        return true;
    }

    /**
     * Restores full opacity after a cancelled gesture; unlike the up path, no open follows.
     */
    private boolean cancelPress() {
        coverView.setAlpha(1.0f);
        nameLayout.setAlpha(1.0f);
        return true;
    }

    private boolean canOpen() {
        return !opened && !animating;
    }

    public void open() {
        if (!opened) {
            // The cover slides from the closed offset to the resting one in 350 ms while the name
            // margin shrinks from 77 dp to 0 over the same time.
            ViewAnimator.animate(new View[]{coverView}).translationY(FilterDimens.widthMedium, FilterDimens.paddingNone).decelerate().setDuration(350)
                    .setEndListener(new AnimatorChain.AnimatorEndCallback() {
                        @Override
                        public void onAnimationEnd() {
                            opened = true;
                            if (stateListener != null) {
                                stateListener.onCardOpened();
                            }
                            // Balances the increment made when opening started, so touches resume
                            // once the shared count returns to zero.
                            BaseMusicCardState.sActiveCount.decrementAndGet();
                            animating = false;
                        }
                    }).start();
            animateMargin(77, 0, 350, new DecelerateInterpolator(), nameLayout, null);
            if (stateListener != null) {
                stateListener.onCardOpening();
            }
            // Counts this opening in the shared total, which makes touch handlers that check it
            // ignore taps until it ends.
            BaseMusicCardState.sActiveCount.incrementAndGet();
            animating = true;
        }
    }

    public void close() {
        if (opened) {
            // Closing takes 500 ms, moving the cover from 0 to 103 dp down while the name margin
            // grows from 0 to 77 dp.
            int start = DisplayUtils.dpToPx(BaseApplication.getInstance2(), 0f);
            int to = DisplayUtils.dpToPx(BaseApplication.getInstance2(), 103f);
            ViewAnimator.animate(new View[]{coverView}).translationY(start, to).decelerate().setDuration(500)
                    .setEndListener(new AnimatorChain.AnimatorEndCallback() {
                        @Override
                        public void onAnimationEnd() {
                            // opened turns false only here; during the close animation canOpen()
                            // is kept false by animating instead.
                            opened = false;
                            animating = false;
                        }
                    }).start();
            // close() never changes sActiveCount, unlike open().
            animateMargin(0, 77, 500, new DecelerateInterpolator(), nameLayout, null);
            animating = true;
        }
    }

    /**
     * from and to are in dp; each frame's value goes through setTopMargin, which converts it to
     * pixels.
     */
    private ValueAnimator animateMargin(int from, int to, int duration, TimeInterpolator timeInterpolator, final View view, final AnimationCallback callback) {
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setInterpolator(timeInterpolator);
        valueAnimator.setDuration(duration);
        final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) (animation.getAnimatedValue());
                PartyLog.debug("onAnimationUpdate", "onAnimationUpdate->V:" + value);
                setTopMargin(view, value);
            }
        };
        valueAnimator.addUpdateListener(updateListener);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onAnimationStart2();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both listeners remove themselves at the end, so the animator no longer holds the
                // view or callback.
                valueAnimator.removeUpdateListener(updateListener);
                valueAnimator.removeListener(this);
                if (callback != null) {
                    callback.onAnimationEnd2();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
        return valueAnimator;
    }

    public interface CardStateListener {
        void onCardOpening();

        void onCardOpened();
    }

    public void setCardStateListener(CardStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * A class with empty methods, so a caller overrides only the hooks it needs; both uses in this
     * file pass null.
     */
    public static class AnimationCallback {
        public void onAnimationStart2() {
        }

        public void onAnimationEnd2() {
        }
    }
}
