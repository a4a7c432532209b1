/*
 * Open card state: the cover is in place at full alpha, the balance seek bar is shown, the name
 * row is hidden and both tags are visible. Its transition closes the card by sliding the cover
 * down by widthLarge over 500 ms. Meanwhile the name fades back in, the seek bar hides and the
 * tags fade out. The cover's end listener marks the music closed, builds the next state and
 * balances sActiveCount.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.videotool.widgets.musiccard.MusicCardView;

public class OpenedMusicCardState extends BaseMusicCardState {

    public OpenedMusicCardState(Context context,
                                MusicBean music,
                                MusicCardView.ViewHolder views,
                                MusicCardState.StateListener stateListener) {
        super(context, music, views, stateListener);
    }

    @Override
    public void bindCard() {
        super.bindCard();
        views.coverIv.setTranslationY(0);
        views.coverIv.setAlpha(1.0f);
        views.balanceSeekBar.showImmediately();
        views.downloadProgressView.setAlpha(0);
        views.downloadIv.setAlpha(0);
        views.nameLayout.setAlpha(0);
        views.simpleNameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26.0f);
        crossfadeViews(true);
    }

    @Override
    public boolean transition() {
        // 封面卡片滑出
        ViewAnimator.animate(new View[]{views.coverIv})
                .translationY(0, FilterDimens.widthLarge)
                .decelerate()
                .setDuration(500)
                .setStartListener(() -> {
                    if (listener != null) {
                        listener.onTransitionStart();
                    }
                })
                .setEndListener(() -> {
                    // Cleared before the factory call, so the bean handed to the new state already
                    // reads as closed.
                    music.setIsCardOpened(false);
                    MusicCardState newState = MusicCardStateFactory.create(context, music, views, listener);
                    if (listener != null) {
                        listener.onTransitionEnd(newState);
                    }
                    // Pairs with the increment made after the animations start; this end listener
                    // fires about 500 ms later.
                    sActiveCount.decrementAndGet();
                    running = false;
                })
                .start();

        // 编号名称淡入
        views.nameLayout.setTranslationY(0);
        // Starts at 300 ms and lasts 200 ms, so the name finishes fading in at 500 ms, together
        // with the cover.
        ViewAnimator.animate(new View[]{views.nameLayout})
                .alpha(0.0f, 1.0f)
                .decelerate()
                .setDuration(200)
                .setStartDelay(300)
                .start();

        // 收起焦点轨
        views.balanceSeekBar.hideWithAnimation();

        // 麦克风标签和音乐标签淡出
        ViewAnimator.animate(new View[]{views.microphoneTagIv})
                .alpha(1.0f, 0)
                .accelerate()
                .setDuration(200)
                .setStartDelay(100)
                .start();

        // No delay: the music tag is gone by 200 ms and the microphone tag above by 300 ms.
        ViewAnimator.animate(new View[]{views.musicTagIv})
                .alpha(1.0f, 0)
                .decelerate()
                .setDuration(200)
                .start();

        sActiveCount.incrementAndGet();
        running = true;
        return true;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    /**
     * All three press hooks leave the views untouched and return false.
     */
    @Override
    public boolean applyPressDimming() {
        // OpenedState 不应用按压变暗
        return false;
    }

    @Override
    public boolean applyPressRestore() {
        return false;
    }

    @Override
    public boolean applyReleaseState() {
        return false;
    }

    @Override
    public boolean isTransitionReady() {
        return false;
    }
}
