/*
 * Shared base for the music card's visual states. Each state holds the context, the current
 * MusicBean, the card ViewHolder and a StateListener. bindCard loads the cover and the number and
 * title labels, and subclasses extend it with their own alpha, translation and text-size presets
 * built from the protected helpers here. A subclass's transition animates toward the next state
 * and keeps running true meanwhile. Tracked animators can be stopped together through
 * cancelAnimators.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.videotool.widgets.musiccard.MusicCardView;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseMusicCardState implements MusicCardState {
    /**
     * One counter for every card: the open and close transitions increment it when they start and
     * decrement it in their end listeners, so it counts those transitions in flight.
     */
    public static AtomicInteger sActiveCount = new AtomicInteger(0);

    protected Context context;
    protected MusicBean music;
    protected MusicCardView.ViewHolder views;
    protected MusicCardState.StateListener listener;
    protected boolean running;
    /**
     * Created on the first trackAnimator call; copy-on-write lets cancelAnimators iterate a
     * snapshot while end listeners call untrackAnimator.
     */
    private CopyOnWriteArrayList<Object> animators;
    /**
     * RGB_565 stores two bytes per pixel instead of four and has no alpha; covers are cached in
     * memory and on disk, and the default cover shows while loading.
     */
    private DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.videotool_music_card_default_cover)
            .build();

    public BaseMusicCardState(Context context,
                              MusicBean music,
                              MusicCardView.ViewHolder views,
                              MusicCardState.StateListener stateListener) {
        this.context = context;
        this.music = music;
        this.views = views;
        this.listener = stateListener;
    }

    @Override
    public void bindCard() {
        // Subclasses call this first and then overwrite the view properties their state needs.
        ImageLoaderHolder.displayImage(music.getDisplayCoverUrl(), views.coverIv, coverOptions);
        refreshLabels();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * 从 payload 中更新数据
     */
    public void updateFromBundle(MusicBean newMusic, Bundle payload) {
        // The bean is replaced first so the offline check below reads the new one. The payload
        // must be non-null, and each absent key leaves its view untouched.
        this.music = newMusic;

        String musicNumber = payload.getString("key_music_number");
        if (musicNumber != null) {
            // Keeps at most three characters, so "12345" shows as "123"; refreshLabels trims the
            // same way.
            if (musicNumber.length() > 3) {
                musicNumber = musicNumber.substring(0, 3);
            }
            views.simpleNameTv.setText(musicNumber);
        }

        String category = payload.getString("key_music_category");
        if (category != null) {
            String displayCategory = category;
            // For offline music the category is treated as a string name; if the lookup comes back
            // empty, the raw category is shown.
            if (music.isOffline()) {
                String resolved = ResourceUtils2.getStringByName(category);
                if (!TextUtils.isEmpty(resolved)) {
                    displayCategory = resolved;
                }
            }
            views.nameTv.setText(displayCategory);
        }

        String coverUrl = payload.getString("key_music_cover_url");
        if (coverUrl != null) {
            ImageLoaderHolder.displayImage(coverUrl, views.coverIv, coverOptions);
        }
    }

    /**
     * 记录一个动画器，便于cancel
     */
    protected void trackAnimator(Object animator) {
        if (animator == null) {
            return;
        }
        if (animators == null) {
            animators = new CopyOnWriteArrayList<>();
        }
        animators.add(animator);
    }

    protected void untrackAnimator(Object animator) {
        if (animator == null || animators == null) {
            return;
        }
        animators.remove(animator);
    }

    @Override
    public void cancelAnimators() {
        if (animators != null) {
            for (Object animator : animators) {
                if (animator instanceof ViewAnimator) {
                    ((ViewAnimator) animator).cancel();
                } else if (animator instanceof ValueAnimator) {
                    ((ValueAnimator) animator).cancel();
                }
            }
        }
    }

    /**
     * Parks the cover in its closed position and shows the name row; the seek bar hides without
     * animation.
     */
    protected void revealCard() {
        // FilterDimens.widthLarge is the offset the Valid transition slides the cover up from.
        views.coverIv.setTranslationY(FilterDimens.widthLarge);
        views.nameLayout.setVisibility(View.VISIBLE);
        views.balanceSeekBar.hideImmediately();
    }

    protected void setHiddenState() {
        views.downloadProgressView.setAlpha(0);
        views.downloadIv.setAlpha(0);
        views.simpleNameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26.0f);
    }

    /**
     * 20 dip is the size the progress transition starts from and grows to 26, the size
     * setHiddenState uses.
     */
    protected void setDimmedState() {
        views.downloadProgressView.setAlpha(0);
        views.downloadIv.setAlpha(0.6f);
        views.coverIv.setAlpha(0.6f);
        views.nameLayout.setAlpha(0.6f);
        views.simpleNameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
    }

    protected void setProgressState() {
        views.downloadProgressView.setAlpha(1);
        views.downloadIv.setAlpha(0);
        ((ProgressBar) views.downloadProgressView).setProgress(music.getProgress());
    }

    protected void setLoadingFadeState() {
        views.downloadProgressView.setAlpha(0);
        views.downloadIv.setAlpha(0.6f);
    }

    /**
     * 麦克风和音乐标签交叉淡化显示
     */
    protected void crossfadeViews(boolean showMic) {
        // Both tags receive the same alpha: 1 when showMic is true and 0 otherwise.
        views.microphoneTagIv.setAlpha(showMic ? 1.0f : 0.0f);
        views.musicTagIv.setAlpha(!showMic ? 0.0f : 1.0f);
    }

    protected void refreshLabels() {
        String title = resolveTitle(music);
        views.nameTv.setText(title);
        String musicNumber = music.getMusic_number();
        // getMusic_number must not return null here, or the length call throws.
        if (musicNumber.length() > 3) {
            musicNumber = musicNumber.substring(0, 3);
        }
        views.simpleNameTv.setText(musicNumber);
    }

    /**
     * 解析音乐标题：离线音乐用固定分类，否则优先 category -> name
     */
    protected String resolveTitle(MusicBean bean) {
        String title;
        if (bean.isOffline()) {
            title = BaseApplication.getInstance2().getString(
                    R.string.videotool_music_category_excellent);
        } else {
            title = bean.getCategory();
            // isEmpty covers both null and empty categories; the name fallback is returned as is,
            // even if it is empty too.
            if (TextUtils.isEmpty(title)) {
                title = bean.getName();
            }
        }
        return title;
    }
}
