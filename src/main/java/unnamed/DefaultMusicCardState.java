/*
 * Initial card state: the cover and name are dimmed, the download icon sits at 0.6 alpha and the
 * progress bar is hidden. Its transition cross-fades the icon out and the progress bar in over 300
 * ms. It then builds the next state through MusicCardStateFactory and reports it to the listener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.videotool.widgets.musiccard.MusicCardView;

public class DefaultMusicCardState extends BaseMusicCardState {

    public DefaultMusicCardState(Context context,
                                 MusicBean music,
                                 MusicCardView.ViewHolder views,
                                 MusicCardState.StateListener stateListener) {
        super(context, music, views, stateListener);
    }

    @Override
    public void bindCard() {
        super.bindCard();
        // Order matters: setLoadingFadeState runs after setDimmedState and writes the download
        // views last, so its values win.
        revealCard();
        setDimmedState();
        setLoadingFadeState();
        crossfadeViews(false);
        views.nameLayout.setTranslationY(0);
    }

    @Override
    public boolean transition() {
        // 切换到进度条状态
        ((ProgressBar) views.downloadProgressView).setProgress(0);

        ViewAnimator animator = ViewAnimator.animate(new View[]{views.downloadIv})
                .alpha(1.0f, 0.0f)
                .withViews(new View[]{views.downloadProgressView})
                .alpha(0.0f, 1.0f)
                .decelerate()
                .setDuration(300);

        animator.setStartListener(() -> {
            if (listener != null) {
                listener.onTransitionStart();
            }
        });

        animator.setEndListener(() -> {
            // Untracked before reporting, so a later cancelAnimators no longer touches this
            // finished animator; with a null listener no next state is built.
            untrackAnimator(animator);
            if (listener != null) {
                MusicCardState newState = MusicCardStateFactory.create(context, music, views, listener);
                listener.onTransitionEnd(newState);
            }
            running = false;
        });

        trackAnimator(animator);
        animator.start();
        running = true;
        return true;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean applyPressDimming() {
        // A press lowers the dimmed 0.6 level to 0.3; restore and release both return it to 0.6.
        views.nameLayout.setAlpha(0.3f);
        views.coverIv.setAlpha(0.3f);
        views.downloadIv.setAlpha(0.3f);
        return true;
    }

    @Override
    public boolean applyPressRestore() {
        views.nameLayout.setAlpha(0.6f);
        views.coverIv.setAlpha(0.6f);
        views.downloadIv.setAlpha(0.6f);
        return true;
    }

    @Override
    public boolean applyReleaseState() {
        views.nameLayout.setAlpha(0.6f);
        views.coverIv.setAlpha(0.6f);
        views.downloadIv.setAlpha(0.6f);
        return true;
    }

    @Override
    public boolean isTransitionReady() {
        return true;
    }

    /**
     * 设置下载进度（供外部调用更新进度）
     */
    public void setDownloadProgress(int progress) {
        ((ProgressBar) views.downloadProgressView).setProgress(progress);
    }
}
