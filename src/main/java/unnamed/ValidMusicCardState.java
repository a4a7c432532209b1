/*
 * Closed-card state: the number and name are shown, the cover is parked widthLarge below its place
 * and the tags are hidden. Its transition opens the card: the cover slides up to 0 over 500 ms and
 * the name row slides to offsetNegative while fading out. The tags fade in one after another, and
 * the seek bar starts 150 ms in. The cover's end listener marks the music opened, builds the next
 * state and balances sActiveCount.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.videotool.widgets.musiccard.MusicCardView;

public class ValidMusicCardState extends BaseMusicCardState {

    public ValidMusicCardState(Context context,
                               MusicBean music,
                               MusicCardView.ViewHolder views,
                               MusicCardState.StateListener stateListener) {
        super(context, music, views, stateListener);
    }

    @Override
    public void bindCard() {
        super.bindCard();
        // This is the same offset the opened state's close slides the cover to, so this bind
        // starts where that animation left off.
        views.coverIv.setTranslationY(FilterDimens.widthLarge);
        views.coverIv.setAlpha(1.0f);
        views.nameLayout.setAlpha(1.0f);
        views.nameLayout.setTranslationY(0);
        views.balanceSeekBar.hideImmediately();
        crossfadeViews(false);
        // Runs last, after crossfadeViews(false) hid both tags for their fade-in; it hides the
        // download views and sets the 26 dip size.
        setHiddenState();
    }

    @Override
    public boolean transition() {
        // 封面卡片滑入
        ViewAnimator.animate(new View[]{views.coverIv})
                .translationY(FilterDimens.widthLarge, 0)
                .decelerate()
                .setDuration(500)
                .setStartListener(() -> {
                    if (listener != null) {
                        listener.onTransitionStart();
                    }
                })
                .setEndListener(() -> {
                    // Set before the factory call, so the next state is built from a bean that
                    // reads as opened.
                    music.setIsCardOpened(true);
                    MusicCardState newState = MusicCardStateFactory.create(context, music, views, listener);
                    if (listener != null) {
                        listener.onTransitionEnd(newState);
                    }
                    sActiveCount.decrementAndGet();
                    running = false;
                })
                .start();

        // 编号名称向上滑出并淡出
        ViewAnimator.animate(new View[]{views.nameLayout})
                .translationY(0, FilterDimens.offsetNegative)
                .alpha(1.0f, 0.0f)
                .decelerate()
                .setDuration(300)
                .start();

        // 麦克风标签和音乐标签淡入
        ViewAnimator.animate(new View[]{views.microphoneTagIv})
                .alpha(0, 1.0f)
                .accelerate()
                .setDuration(200)
                .setStartDelay(50)
                .start();

        // Starts 200 ms after the microphone tag, at 250 ms, and is fully visible by 450 ms,
        // before the cover stops.
        ViewAnimator.animate(new View[]{views.musicTagIv})
                .alpha(0, 1.0f)
                .accelerate()
                .setDuration(200)
                .setStartDelay(250)
                .start();

        // 延迟启动焦点轨动画
        views.coverIv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted on the cover view with a 150 ms delay, so the seek bar begins mid-slide.
                views.balanceSeekBar.showWithAnimation();
            }
        }, 150);

        running = true;
        // Pairs with the decrement in the cover's end listener.
        sActiveCount.incrementAndGet();
        return true;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean applyPressDimming() {
        // Only the name row dims on press; restore and release bring it back to its bound alpha of
        // 1.
        views.nameLayout.setAlpha(0.5f);
        return true;
    }

    @Override
    public boolean applyPressRestore() {
        views.nameLayout.setAlpha(1.0f);
        return true;
    }

    @Override
    public boolean applyReleaseState() {
        views.nameLayout.setAlpha(1.0f);
        return true;
    }

    @Override
    public boolean isTransitionReady() {
        return true;
    }
}
