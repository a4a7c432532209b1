/*
 * Wraps a TextureVideoView in a frame and can overlay a control layout named by the mtpv_ctrl_view
 * attribute. Most public methods forward to the inner view, and return null, zero, false or -1 if
 * it is absent. When a control layout exists, this view becomes the inner view's PlayCtrl. Player
 * state changes and prepare results then come back through setPlayButtonVisible and
 * setBufferingVisible, which show or hide the play button and the buffering indicator. The paused
 * flag marks a pause made through pauseByUser and hides both indicators until start is called.
 */
package com.renvozo.partynow.videotool.widgets.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.R;
import unnamed.BaseApplication;
import unnamed.PlayCtrl;
import unnamed.PlayerListener;

/**
 * 视频播放器组件
 */

public class MTPlayerView extends FrameLayout implements PlayCtrl {

    private TextureVideoView videoView;
    private View bufferingProgress;
    private View playButton;
    /**
     * Set only by pauseByUser and cleared by start. A pause from the overlay click goes through
     * pause() and leaves this false.
     */
    private boolean paused;

    public MTPlayerView(Context context) {
        this(context, null);
    }

    public MTPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Reads only the control layout id and the progress flag here; the same attrs go on to the
     * inner view, which reads its own attributes from them.
     */
    public void init(Context context, AttributeSet attrs) {

        int ctrlView = 0;
        boolean progressEnable = false;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MTPlayerView);
            try {
                ctrlView = a.getResourceId(R.styleable.MTPlayerView_mtpv_ctrl_view, 0);
                progressEnable = a.getBoolean(R.styleable.MTPlayerView_mtpv_progress_enable, false);
            } finally {
                a.recycle();
            }
        }

        videoView = new TextureVideoView(context, attrs);
        videoView.setProgressEnable(progressEnable);

        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // Index 0 keeps the video beneath the control overlay that is added after it.
        addView(videoView, 0, lp);

        // Without a control layout the inner view gets a null PlayCtrl, so player events change no
        // indicators here.
        if (ctrlView != 0) {
            View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(ctrlView, null);
            bindControls(view);

            videoView.setPlayCtrl(this);
            addView(view);
        } else {
            videoView.setPlayCtrl(null);
        }

    }

    public void setAutoPlay(boolean autoPlay) {
        if (videoView != null) {
            videoView.setAutoPlay(autoPlay);
        }
    }

    public void setLooping(boolean looping) {
        if (videoView != null) {
            videoView.setLooping(looping);
        }
    }

    @Override
    public void setLayoutMode(int mode) {
        if (videoView != null) {
            videoView.setLayoutMode(mode);
        }
    }

    public void setVideoPath(String path) {
        if (videoView != null) {
            videoView.setVideoPath(path);
        }
    }

    public void requestForceRefresh() {
        if (videoView != null) {
            videoView.requestForceRefresh();
        }
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    /**
     * Played to the end (play state 6).
     */
    public boolean isCompleted() {
        return getPlayState() == 6;
    }

    public String getVideoPath() {
        return videoView != null ? videoView.getVideoPath() : null;
    }

    public int getVideoWidth() {
        return videoView != null ? videoView.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return videoView != null ? videoView.getVideoHeight() : 0;
    }

    public int getVideoShowWidth() {
        return videoView != null ? videoView.getVideoShowWidth() : 0;
    }

    public int getVideoShowHeight() {
        return videoView != null ? videoView.getVideoShowHeight() : 0;
    }

    public long getCurrentPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return videoView != null ? videoView.getDuration() : 0;
    }

    public void start() {
        paused = false;
        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * Returns true whenever the inner view exists, whether or not playback was actually running.
     */
    public boolean pause() {
        return videoView != null ? videoView.pause() : false;
    }

    /**
     * The flag is set before pausing, so any indicator update queued after this call hides both
     * the play button and the buffering view.
     */
    public void pauseByUser() {
        paused = true;
        pause();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Clearing the listener and the control after release stops the inner view from calling back
     * into this view or into the app.
     */
    public void release() {
        if (videoView != null) {
            videoView.release();
            videoView.setListener(null);
            videoView.setPlayCtrl(null);
        }
    }

    @Override
    public void setPlayButtonVisible(boolean show) {
        // post() runs the change on the view's UI thread, whatever thread the player callback came
        // from. The paused flag is read when the runnable runs, not when it is posted.
        post(() -> {
            if (playButton != null) {
                if (paused) {
                    playButton.setVisibility(View.GONE);
                } else {
                    playButton.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void setBufferingVisible(boolean show) {
        // Uses the same posting and paused rule as the play button.
        post(() -> {
            if (bufferingProgress != null) {
                if (paused) {
                    bufferingProgress.setVisibility(View.GONE);
                } else {
                    bufferingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Returns -1 when there is no inner view.
     */
    public int getPlayState() {
        return videoView == null ? -1 : videoView.getPlayState();
    }

    /**
     * 设置播放器音量 0~1.0
     */
    public void setAudioVolume(float volume) {
        if (videoView != null) {
            videoView.setAudioVolume(volume);
        }
    }

    /**
     * Either indicator may be null if the layout lacks that id; the visibility setters check for
     * null before using them.
     */
    private void bindControls(View view) {
        if (view != null) {
            bufferingProgress = view.findViewById(R.id.media_controller_buffering_progress);

            playButton = view.findViewById(R.id.media_controller_play);
            if (playButton != null) {
                // One listener toggles playback from a tap on the whole overlay or on the button.
                // It pauses when playing and otherwise calls start, which also clears the paused
                // flag.
                final OnClickListener listener = v -> {
                    if (videoView == null) {
                        return;
                    }

                    if (videoView.isPlaying()) {
                        pause();
                    } else {
                        start();
                    }
                };

                view.setOnClickListener(listener);
                playButton.setOnClickListener(listener);
            }
        } else {
            bufferingProgress = null;
            playButton = null;
        }
    }

    public void setListener(PlayerListener listener) {
        if (videoView != null) {
            videoView.setListener(listener);
        }
    }
}
