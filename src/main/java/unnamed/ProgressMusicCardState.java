/*
 * Download-in-progress card state: the cover and name are dimmed, and the progress bar is visible
 * and updated through setDownloadProgress. Its transition enlarges the number text from 20 to 26
 * dip over 400 ms while the name and cover brighten from 0.6 to 1 and the bar fades out. When the
 * text animation ends, the next state is built, bound and reported. Besides returning true,
 * isCancelable runs a 600 ms fade back to the download icon and likewise binds and reports a new
 * state.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.videotool.widgets.musiccard.MusicCardView;

public class ProgressMusicCardState extends BaseMusicCardState {

    public ProgressMusicCardState(Context context,
                                  MusicBean music,
                                  MusicCardView.ViewHolder views,
                                  MusicCardState.StateListener stateListener) {
        super(context, music, views, stateListener);
    }

    @Override
    public void bindCard() {
        super.bindCard();
        revealCard();
        setDimmedState();
        setProgressState();
        crossfadeViews(false);
        ((ProgressBar) views.downloadProgressView).setProgress(music.getProgress());
        views.nameLayout.setTranslationY(0);
    }

    @Override
    public boolean transition() {
        // 文字尺寸放大
        ValueAnimator lv = ValueAnimator.ofInt(20, 26);
        lv.setInterpolator(new DecelerateInterpolator());
        lv.setDuration(400);

        ValueAnimator.AnimatorUpdateListener updateListener = valueAnimator -> {
            // ofInt delivers Integer values. With decelerate, halfway through the time the
            // fraction is 0.75, so the size is 20 + 0.75 × 6 = 24.5, truncated to 24.
            int textSize = (int) valueAnimator.getAnimatedValue();
            PartyLog.debug("onAnimationUpdate", "onAnimationUpdate->V:" + textSize);
            views.simpleNameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        };
        lv.addUpdateListener(updateListener);

        lv.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onTransitionStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaching first keeps a restarted animator from repeating this end work or the
                // size updates.
                lv.removeUpdateListener(updateListener);
                lv.removeListener(this);

                MusicCardState newState = MusicCardStateFactory.create(context, music, views, listener);
                // The new state is bound here, before the listener sees it, and is built even when
                // the listener is null.
                newState.bindCard();
                if (listener != null) {
                    listener.onTransitionEnd(newState);
                }
                running = false;
            }

            // Left empty because a cancel is followed by onAnimationEnd, which still builds, binds
            // and reports the next state.
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lv.start();

        // 编号标签和封面恢复
        ViewAnimator.animate(new View[]{views.nameLayout})
                .alpha(0.6f, 1.0f)
                .withViews(new View[]{views.coverIv})
                .setDuration(400)
                .alpha(0.6f, 1.0f)
                .start();

        // 进度条淡出
        ViewAnimator.animate(new View[]{views.downloadProgressView})
                .alpha(1.0f, 0)
                .decelerate()
                .setDuration(250)
                .start();

        // Set after start; onAnimationEnd resets it.
        running = true;
        return true;
    }

    /**
     * The card returns to the icon at 0.6, the same level setDimmedState uses.
     */
    @Override
    public boolean isCancelable() {
        // 进度条淡出，下载图标淡入
        ViewAnimator.animate(new View[]{views.downloadIv})
                .alpha(0.0f, 0.6f)
                .withViews(new View[]{views.downloadProgressView})
                .alpha(1.0f, 0)
                .setDuration(600)
                .setStartListener(() -> {
                    if (listener != null) {
                        listener.onTransitionStart();
                    }
                })
                .setEndListener(() -> {
                    MusicCardState newState = MusicCardStateFactory.create(context, music, views, listener);
                    newState.bindCard();
                    if (listener != null) {
                        listener.onTransitionEnd(newState);
                    }
                    running = false;
                })
                .start();

        running = true;
        return true;
    }

    @Override
    public boolean applyPressDimming() {
        // Dims only the name and cover; the download views keep their alpha while the bar is
        // showing.
        views.nameLayout.setAlpha(0.3f);
        views.coverIv.setAlpha(0.3f);
        return true;
    }

    @Override
    public boolean applyPressRestore() {
        views.nameLayout.setAlpha(0.6f);
        views.coverIv.setAlpha(0.6f);
        return true;
    }

    @Override
    public boolean applyReleaseState() {
        views.nameLayout.setAlpha(0.6f);
        views.coverIv.setAlpha(0.6f);
        return true;
    }

    @Override
    public boolean isTransitionReady() {
        return false;
    }

    /**
     * 更新下载进度（供外部调用）
     */
    public void setDownloadProgress(int progress) {
        PartyLog.debug("MusicPrepareState", "setDownloadProgress->progress:" + progress);
        ((ProgressBar) views.downloadProgressView).setProgress(progress);
    }
}
