/*
 * Shows one music card whose behaviour is delegated to a MusicCardState built by
 * MusicCardStateFactory from the bound MusicBean and the shared ViewHolder. Taps on the cover
 * image are filtered here and, when both the state and the CheckActionCallback agree, passed to
 * the state's transition(); the state reports back through onTransitionEnd, which swaps in the new
 * state. bind() must run before any touch, payload update or seek-bar drag, since those all use
 * musicBean or curState. The balance seek bar writes its progress into the bean and forwards it to
 * the callback with the card's position.
 */
package com.renvozo.partynow.videotool.widgets.musiccard;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.videotool.widgets.BalanceSeekBar;

import unnamed.BaseMusicCardState;
import unnamed.MusicCardState;
import unnamed.MusicCardStateFactory;
import unnamed.R;
import unnamed.PartyLog;

public class MusicCardView extends FrameLayout implements View.OnTouchListener, MusicCardState.StateListener {
    private ViewHolder holder;

    private MusicBean musicBean;
    private MusicCardState curState;
    private boolean moved; //是否脱离当前的点
    private float downX;
    private float downY;

    /**
     * Receives the card's position taken from the view tag, which therefore must hold an Integer.
     */
    private CheckActionCallback<MusicBean> checkActionCallback;

    public MusicCardView(Context context) {
        this(context, null);
    }

    public MusicCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        // consumed stays false for ignored touches, so the event passes on to other handlers.
        if (!curState.isRunning() && !musicBean.isCardOpened()) { //当目前处于过度动画时不响应触摸
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                moved = false;
                consumed = curState.applyPressDimming();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float currentX = event.getX();
                float currentY = event.getY();
                // Movement beyond 18 px on either axis from the down point makes the gesture a
                // drag, which cancels the tap on release.
                if (Math.abs(currentX - downX) > 18 || Math.abs(currentY - downY) > 18) {
                    moved = true;
                }
                consumed = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                consumed = curState.applyReleaseState();
                if (!moved) { //没有移动屏幕是有效的点击
                    // The callback is consulted on every tap, even when the state is not ready;
                    // without a callback no tap ever triggers a transition.
                    boolean shouldAct = curState.isTransitionReady();
                    boolean shouldAllowAction = false;
                    if (checkActionCallback != null) {
                        shouldAllowAction = checkActionCallback.performAction(curState, (int) getTag(), musicBean);
                    }
                    if (shouldAct && shouldAllowAction) { //有点击活动的权力
                        curState.transition();
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Cancel only restores the press look; no tap is evaluated.
                consumed = curState.applyPressRestore();
            }
        }
        return consumed;
    }

    @Override
    public void onTransitionStart() {
        PartyLog.debug("MusicCardView", "onTransformStart->");
    }

    @Override
    public void onTransitionEnd(MusicCardState newState) {
        PartyLog.debug("MusicCardView", "onTransformEnd->" + newState.getClass().getSimpleName());
        // Later touches go to the state passed in; the isActioned result is only logged.
        curState = newState;
        boolean nextConsumed = false;
        if (checkActionCallback != null) {
            nextConsumed = checkActionCallback.isActioned(newState, (int) getTag(), musicBean);
        }

        PartyLog.debug("MusicCardView", "onTransformEnd->isActioned：" + nextConsumed);
    }

    public void bind(MusicBean musicBean) {
        // A null bean is ignored and leaves the current binding in place.
        if (musicBean != null) {
            this.musicBean = musicBean;
            holder.balanceSeekBar.setCurProgress(this.musicBean.getMusicBalance());
            // A fresh state is always built and set up with bindCard on bind, even when its kind
            // is unchanged.
            MusicCardState newState = MusicCardStateFactory.create(getContext(), musicBean, holder, this);
            PartyLog.debug("MusicCardView", "notifyUpdate->newState:" + newState.getClass().getSimpleName());
            curState = newState;
            curState.bindCard();
        }
    }

    public void updatePayload(MusicBean musicBean, Bundle payLoad) {
        PartyLog.debug("MusicCardView", "notifyPayLoads->");
        this.musicBean = musicBean;
        // Before the first bind() there is no state to compare, so the payload only replaces the
        // bean.
        if (curState != null) {
            MusicCardState newState = MusicCardStateFactory.create(getContext(), musicBean, holder, this);
            // States are compared by simple class name. If the name is unchanged, the existing
            // state is updated in place and not re-entered, which keeps whatever it is showing.
            // Only a different name triggers bindCard().
            if (newState.getClass().getSimpleName().equals(curState.getClass().getSimpleName())) {
                PartyLog.debug("MusicCardView", "notifyPayLoads->state not change! notifyPayLoads");
                ((BaseMusicCardState) curState).updateFromBundle(musicBean, payLoad);
            } else {
                PartyLog.debug("MusicCardView", "notifyPayLoads->state change! perform setup");
                curState = newState;
                curState.bindCard();
            }
        }
    }

    private void initViews(Context context) {
        // Inflated with attachToRoot true, so the layout's views become children of this frame.
        View layout = LayoutInflater.from(context).inflate(R.layout.videotool_music_card_layout, this, true);
        holder = new ViewHolder();
        holder.nameTv = (TextView) layout.findViewById(R.id.videotool_music_name_tv);
        holder.simpleNameTv = (TextView) layout.findViewById(R.id.videotool_music_simple_name_tv);
        holder.coverIv = (ImageView) layout.findViewById(R.id.videotool_music_card_cover_iv);
        holder.downloadIv = (ImageView) layout.findViewById(R.id.videotool_music_download_iv);
        holder.downloadProgressView = layout.findViewById(R.id.videotool_music_download_progress_view);
        holder.balanceSeekBar = (BalanceSeekBar) layout.findViewById(R.id.videotool_music_card_balance_adjust_view);
        holder.nameLayout = (LinearLayout) layout.findViewById(R.id.videotool_music_name_ll);
        holder.musicTagIv = (ImageView) layout.findViewById(R.id.videotool_music_card_music_tag);
        holder.microphoneTagIv = (ImageView) layout.findViewById(R.id.videotool_music_card_microphone_tag);
        // Only the cover image takes taps; other parts of the card do not reach onTouch.
        holder.coverIv.setOnTouchListener(this);
        holder.balanceSeekBar.setOnProgressChangedListener(new BalanceSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, int bar, boolean fromUser) {
                // Programmatic changes, such as setCurProgress in bind(), are neither written back
                // nor forwarded.
                if (fromUser) {
                    musicBean.setMusicBalance(progress);
                    if (checkActionCallback != null) {
                        checkActionCallback.onProgressChanged(progress, (int) getTag(), musicBean);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(int progress, int bar) {
                musicBean.setMusicBalance(progress);
                if (checkActionCallback != null) {
                    checkActionCallback.onProgressStart();
                    checkActionCallback.onProgressChanged(progress, (int) getTag(), musicBean);
                }
            }

            @Override
            public void onStopTrackingTouch(int progress, int bar) {
                musicBean.setMusicBalance(progress);
                if (checkActionCallback != null) {
                    checkActionCallback.onProgressChanged(progress, (int) getTag(), musicBean);
                    checkActionCallback.onProgressEnd();
                }
            }
        });
    }

    public void setCheckActionCallback(CheckActionCallback<MusicBean> callback) {
        this.checkActionCallback = callback;
    }

    public MusicCardState getCurState() {
        return curState;
    }

    public interface CheckActionCallback<T> {
        boolean isActioned(MusicCardState state, int position, T item);

        /**
         * The returned boolean is not used by this view.
         */
        boolean onProgressChanged(int progress, int position, T item);

        boolean performAction(MusicCardState state, int position, T item);

        void onProgressStart();

        void onProgressEnd();
    }

    /**
     * Filled once in initViews and shared with every state the factory builds for this card.
     */
    public static class ViewHolder {
        public TextView nameTv;
        public TextView simpleNameTv;
        public ImageView coverIv;
        public ImageView downloadIv;
        public View downloadProgressView;
        public BalanceSeekBar balanceSeekBar;
        public LinearLayout nameLayout;
        public ImageView musicTagIv;
        public ImageView microphoneTagIv;
    }
}
