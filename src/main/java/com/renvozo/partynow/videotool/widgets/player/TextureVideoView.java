/*
 * Renders an MTMediaPlayer onto this TextureView and drives it from start requests, surface events
 * and player callbacks. A start request plays only once a player exists, a surface is attached and
 * preparation has finished. Until then pendingStart is set, and attachSurface and the prepared
 * callback each call start again. Player events go to a PlaybackCallback listener and an optional
 * PlayCtrl, and while playing with progress enabled a timer reports percent progress every 200 ms.
 * Video size and rotation feed a matrix that fits or fills the frame in the view, and
 * releasePlayer detaches everything and frees the player on a background thread.
 */
package com.renvozo.partynow.videotool.widgets.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.renvozo.mtplayer.MTMediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.R;
import unnamed.CodecUtils;
import unnamed.ExceptionLogger;
import unnamed.PartyLog;
import unnamed.PlayCtrl;
import unnamed.PlaybackCallback;
import unnamed.PlayerListener;
import unnamed.ThreadUtils;

public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "TextureVideoView";

    private String videoPath;
    private Surface surface;

    private MTMediaPlayer mediaPlayer;
    /**
     * Guards the swap of mediaPlayer to null in releasePlayer against the progress timer, which
     * reads position and duration on its own thread.
     */
    private final Object playerLock = new Object();

    /**
     * Cleared by startPlayer, by releasePlayer and by info event 2.
     */
    private boolean pendingStart;    //等待开始播放
    /**
     * Set by the prepared callback and cleared only by releasePlayer. Until it is true, start
     * keeps preparing and requestForceRefresh does nothing.
     */
    private boolean prepared;
    /**
     * True from attachSurface until the surface texture is destroyed or a full release runs.
     */
    private boolean surfaceAvailable;
    private boolean autoPlay;
    private boolean looping;
    private boolean progressEnable;

    /**
     * Whether the position read right after the last seek equalled the requested seekPosition.
     */
    private boolean seekAccurate;
    private int videoWidth;
    private int videoHeight;
    private int videoRotation = 0;
    private boolean audioDisabled = false;

    private Timer progressTimer;
    private PlayCtrl playCtrl;
    private PlaybackCallback listener;

    private long seekPosition;
    /**
     * Mode 2 makes relayout fit the whole video in the view; any other value fills the view and
     * crops the overflow.
     */
    private int layoutMode = 2;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * The drawable is dropped here instead of being passed to TextureView; TextureView does not
     * accept background or foreground drawables, and setBackground below does the same.
     */
    @Override
    public void setForeground(Drawable d) {

    }

    @Override
    public void setBackground(Drawable background) {

    }

    public void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextureVideoView);
            try {
                audioDisabled = a.getBoolean(R.styleable.TextureVideoView_tvv_disable_audio, false);
            } finally {
                a.recycle();
            }
        }

        initPlayer();
    }

    /**
     * Builds a fresh player, sets its options and routes its callbacks back into this view. It
     * also registers this view as the SurfaceTextureListener, which releasePlayer removes, so
     * reset calls it again.
     */
    private void initPlayer() {
        mediaPlayer = new MTMediaPlayer();
        mediaPlayer.setOption(4, "mediacodec-avc", CodecUtils.isEnabled(1) ? 1L : 0L);
        mediaPlayer.setOption(4, "mediacodec-hevc", CodecUtils.isEnabled(2) ? 1L : 0L);

        mediaPlayer.setOption(4, "first-high-water-mark-ms", 0L);
        mediaPlayer.setOption(4, "next-high-water-mark-ms", 0L);
        mediaPlayer.setOption(4, "last-high-water-mark-ms", 0L);
        // 8L * 1024 * 1024 = 8,388,608.
        mediaPlayer.setOption(4, "max-buffer-size", 8L * 1024 * 1024);
        mediaPlayer.setOption(4, "audio-buffer-indicator", 0L);
        mediaPlayer.setOption(4, "lent-hevc", 1L);

        mediaPlayer.setOption(4, "exact-seek", 0L);
        // Reads audioDisabled, so readAttributes must parse the attributes before it calls
        // initPlayer.
        mediaPlayer.setOption(4, "an", audioDisabled ? 1L : 0L);

        // The stored size drives getVideoShowWidth and getVideoShowHeight; relayout skips the
        // transform while either value is 0.
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            relayout();
        });

        // Reports result 1, which hides the buffering indicator. If a start was requested earlier,
        // start runs again and now passes the prepared check.
        mediaPlayer.setOnPreparedListener(iMediaPlayer -> {
            log("onPrepared");
            prepared = true;

            dispatchPrepareResult(1);

            if (pendingStart) {
                start();
            }
        });

        // Only forwards the error; prepared and pendingStart keep their values.
        mediaPlayer.setOnErrorListener((iMediaPlayer, what, extra) -> {
            if (listener != null) {
                listener.onError(what, extra);
            }
            return false;
        });

        mediaPlayer.setOnInfoListener((iMediaPlayer, what, extra) -> {
            log("onInfo what=" + what + " extra=" + extra);
            // 4: 视频旋转角度
            if (what == 4) {
                // The angle is stored even when it is 0, but relayout runs only for a non-zero
                // angle.
                this.videoRotation = extra;
                if (videoRotation != 0) {
                    relayout();
                }
            }

            // After info event 2, a later surface attach or prepared callback no longer calls
            // start.
            if (what == 2) {
                pendingStart = false;
            }

            if (listener != null) {
                listener.onInfo(what, extra);
            }
            return false;
        });

        // Example: seekTo(5000) that lands at 4980 leaves seekAccurate false.
        mediaPlayer.setOnSeekCompleteListener((mp, success) -> {
            final long current = getCurrentPosition();
            setSeekComplete(true);
            this.seekAccurate = current == this.seekPosition;
            log("onSeekComplete current=" + current + " hasSeektoExpectPosition=" + seekAccurate);
            if (listener != null) {
                listener.onSeekComplete();
            }
        });
        // Each state change goes through dispatchPlayState, which also stops the progress timer or
        // restarts it.
        mediaPlayer.setOnPlayStateChangeListener((playState, sync) -> {
            log("onPlayStateChangeListener playState=" + playState + " sync=" + sync + " videoPath=" + getVideoPath());
            dispatchPlayState(playState);
        });
        mediaPlayer.setScreenOnWhilePlaying(true);
        setSurfaceTextureListener(this);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (mediaPlayer != null) {
            mediaPlayer.setAutoPlay(autoPlay);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /**
     * Clamps the position to the range 0 to duration before seeking. With a duration of 10000, -5
     * becomes 0 and 12000 becomes 10000. When the duration reads 0, the seek is skipped and only
     * logged.
     */
    public void seekTo(long position) {
        if (position < 0) {
            position = 0;
        }
        long duration = getDuration();
        if (duration == 0) {
            log("seekTo position=" + position + " duration=" + duration);
            return;
        } else if (position > duration) {
            position = duration;
        }
        log("seekTo position=" + position);
        if (mediaPlayer != null) {
            try {
                setSeekComplete(false);
                this.seekPosition = position;
                mediaPlayer.seekTo((int) position);
            } catch (IllegalStateException e) {
                setSeekComplete(false);
                log("seekTo error=" + ExceptionLogger.stackTraceToString(e));
            }
        }
    }

    /**
     * Acts only once prepared, and logs exceptions instead of throwing, so
     * onSurfaceTextureAvailable can call it before preparation.
     */
    public void requestForceRefresh() {
        if (mediaPlayer != null) {
            PartyLog.debug(TAG, "requestForceRefresh mPrepared=" + prepared);
            if (prepared) {
                try {
                    mediaPlayer.requestForceRefresh();
                } catch (Exception e) {
                    PartyLog.error(TAG, "requestForceRefresh", e);
                }
            }
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    /**
     * The path is stored in every case, so getVideoPath returns it. An empty or null path reports
     * status 1 and sets no data source. A failure while setting the source reports status 2 with
     * the stack trace.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;

        log("setVideoPath mVideoPath=" + this.videoPath);
        if (TextUtils.isEmpty(this.videoPath)) {
            if (listener != null) {
                listener.onStatus(1,
                        " videoPath=" + videoPath + " is not exist!");
            }
        } else {
            try {
                mediaPlayer.setDataSource(videoPath);
            } catch (Exception e) {
                String stack = ExceptionLogger.stackTraceToString(e);
                if (listener != null) {
                    listener.onStatus(2, stack);
                }
                log(stack);
            }
            requestLayout();
            invalidate();
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public boolean isRotated() {
        return Math.abs(videoRotation) == 90 || Math.abs(videoRotation) == 270;
    }

    /**
     * Example: a 1920x1080 stream rotated 90 reports 1080 wide and 1920 high.
     */
    public int getVideoShowWidth() {
        return isRotated() ? videoHeight : videoWidth;
    }

    public int getVideoShowHeight() {
        return isRotated() ? videoWidth : videoHeight;
    }

    /**
     * Checks run in order. With no player it reports status 3. With no surface it reports status 4
     * and sets pendingStart. If not yet prepared it calls prepareAsync, reports result 0 and sets
     * pendingStart. Once prepared, a start while playing is ignored, state 6 seeks to 0 first, and
     * any other state calls startPlayer.
     */
    public void start() {

        final int playState = getPlayState();

        log("start() mState = " + playState + " isPlaying=" + isPlaying());

        if (mediaPlayer == null) {
            if (listener != null) {
                listener.onStatus(3, "MediaPlayer not init.");
            }
            log("MediaPlayer not init.");
            return;
        }

        if (!surfaceAvailable) {
            if (listener != null) {
                listener.onStatus(4, "MediaPlayer surface is not avaliable.");
            }
            pendingStart = true;
            log("MediaPlayer surface is not avaliable.");
            return;
        }

        if (!prepared) {
            try {
                // Result 0 shows the buffering indicator. If prepareAsync throws, result -1 hides
                // it and also reports status 5.
                mediaPlayer.prepareAsync();
                dispatchPrepareResult(0);
                log("MediaPlayer prepareAsync.");
            } catch (IllegalStateException e) {
                dispatchPrepareResult(-1);
                log("MediaPlayer prepareAsync error=" + e.getMessage());
            }
            pendingStart = true;
            return;
        }

        // 如果已经在播放中, 还收到了start指令, 那么忽略. 减少不需要的操作.
        // 如果在暂停或者被 pause 暂停了, 那么更新状态为播放中.
        if (isPlaying()) {
            log("start() mState = " + playState);
            return;
        } else if (playState == 3) {
            log("start() mState = " + playState + " newState=PLAY");

            startPlayer();
            return;
        } else if (playState == 6) {
            // 如果是播放到尾部了, 那么从头开始播放 (seek to 0)
            log("start() mState = " + playState + " newState=PLAY seek to 0");

            seekTo(0);
            startPlayer();
            return;
        }

        startPlayer();
    }

    /**
     * Returns true whenever a player exists, without checking the play state.
     */
    public boolean pause() {
        log("pause() mState = " + getPlayState() + " isPlaying=" + isPlaying());
        boolean result = false;
        if (mediaPlayer == null) {
            if (listener != null) {
                listener.onStatus(3, "MediaPlayer not init.");
            }
        } else {
            mediaPlayer.pause();
            result = true;
        }
        return result;
    }

    public void release() {
        releasePlayer(true);
    }

    /**
     * Builds a new player and applies the stored settings again. The full release freed the
     * surface, so start sets pendingStart and waits until onSurfaceTextureAvailable calls
     * attachSurface.
     */
    public void reset() {
        releasePlayer(true);
        initPlayer();
        setProgressEnable(progressEnable);
        setAutoPlay(autoPlay);
        setLooping(looping);
        setLayoutMode(layoutMode);

    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

        log("onSurfaceTextureAvailable width=" + width + " height=" + height + " mBlocked=" + pendingStart);
        // attachSurface hands this Surface to the player, marks the surface available and resumes
        // a pending start.
        this.surface = new Surface(surfaceTexture);

        attachSurface();

        // Asks for a refresh now and again 50 ms later; each request does nothing unless the
        // player is already prepared.
        requestForceRefresh();
        postDelayed(() -> requestForceRefresh(), 50);

        this.relayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        log("onSizeChanged w=" + w + " h=" + h);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        log("onSurfaceTextureSizeChanged width=" + width + " height=" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        log("onSurfaceTextureDestroyed ");
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }

        surfaceAvailable = false;
        // Returning true lets TextureView release the SurfaceTexture itself. With surfaceAvailable
        // false, the next start waits with pendingStart set.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * The mode is only stored; it takes effect at the next relayout.
     */
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public int getPlayState() {
        return mediaPlayer == null ? -1 : mediaPlayer.getPlayState();
    }

    /**
     * 设置播放器音量 0~1.0
     */
    public void setAudioVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setAudioVolume(volume);
        }
    }

    private void startPlayer() {
        if (mediaPlayer != null) {
            pendingStart = false;
            mediaPlayer.start();
        }
    }

    /**
     * With full false, the surface stays with the player and surfaceAvailable keeps its value. In
     * both cases the callbacks are removed and the mediaPlayer field becomes null.
     */
    public void releasePlayer(boolean full) {

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        prepared = false;
        pendingStart = false;

        if (this.mediaPlayer != null) {
            this.mediaPlayer.setDataSource(null);
            this.mediaPlayer.setOnVideoSizeChangedListener(null);
            this.mediaPlayer.setOnPreparedListener(null);
            this.mediaPlayer.setOnErrorListener(null);
            this.mediaPlayer.setOnInfoListener(null);
            this.mediaPlayer.setOnSeekCompleteListener(null);
            this.mediaPlayer.setOnPlayStateChangeListener(null);
        }

        if (full) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.setSurface(null);
            }

            if (surface != null) {
                surface.release();
                surface = null;
            }
            surfaceAvailable = false;
        }

        setSurfaceTextureListener(null);

        // The field is swapped under playerLock, so the progress timer's synchronized block sees
        // either the old player or null.
        final MTMediaPlayer player;
        synchronized (playerLock) {
            player = this.mediaPlayer;
            mediaPlayer = null;
        }

        // release runs on a ThreadUtils background thread after this view no longer holds the
        // player.
        if (player != null) {
            ThreadUtils.execute(new ThreadUtils.NamedRunnable("RELEASE_PLAYER") {
                @Override
                public void doWork() {

                    if (player != null) {
                        player.release();
                    }
                    PartyLog.debug(TAG, "run() called release()");
                }
            });
        }
    }

    /**
     * Notifies the listener and shows the play button for any state other than 5. It always
     * cancels the old timer first, so at most one timer runs.
     */
    private void dispatchPlayState(int playState) {

        if (listener != null) {
            listener.onPlayState(playState);
        }
        if (playCtrl != null) {
            playCtrl.setPlayButtonVisible(playState != 5);
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        // 5: 播放中
        if (playState == 5 && progressEnable) {
            // The timer fires at once and then every 200 ms on the Timer's own thread.
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    if (listener != null) {
                        long current;
                        long total;
                        synchronized (playerLock) {
                            current = getCurrentPosition();
                            total = getDuration();
                        }
                        // Integer percentage: current 4500 of total 9000 gives 50, and a total of
                        // 0 gives 0. The clamp below keeps it within 0 to 100 if the position
                        // reads negative or past the duration.
                        int progress = (int) (total > 0 ? current * 100 / total : 0);

                        if (progress < 0) {
                            progress = 0;
                        } else if (progress > 100) {
                            progress = 100;
                        }

                        listener.onProgress(progress, current);
                    }
                }
            }, 0, 200);
        }
    }

    public void setProgressEnable(boolean progressEnable) {
        this.progressEnable = progressEnable;
    }

    /**
     * Result 0 shows the buffering indicator. Results 1 and -1 hide it, and -1 also reports status
     * 5 to the listener.
     */
    private void dispatchPrepareResult(int result) {
        if (listener != null) {
            listener.onPrepareResult(result);

            if (result == -1) {
                listener.onStatus(5, "prepared failed.");
            }
        }
        if (playCtrl != null) {
            playCtrl.setBufferingVisible(result == 0);
        }
    }

    private void setSeekComplete(boolean seekComplete) {
        if (playCtrl != null) {
        }
    }

    private void log(String content) {
        PartyLog.debug(TAG, content);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setPlayCtrl(PlayCtrl playCtrl) {
        this.playCtrl = playCtrl;
    }

    /**
     * The size check keeps applyTransform from dividing by a zero video dimension.
     */
    private void relayout() {
        log("relayout");
        if (videoWidth > 0 && videoHeight > 0) {
            // 2: 完整显示 (fit)
            applyTransform(layoutMode == 2);
        }
    }

    /**
     * TextureView stretches the buffer to the view size by default. The matrix first divides that
     * stretch away, rotates the frame back by videoRotation about its own centre and moves that
     * centre to the view centre. It then scales the frame evenly about the view centre.
     */
    private void applyTransform(boolean fit) {

        /*----------------- 首先还原 SurfaceTexture 的 buffer 尺寸 -----------------*/

        int w = getVideoWidth();
        int h = getVideoHeight();

        float scaleX = getWidth() * 1.0f / w;
        float scaleY = getHeight() * 1.0f / h;

        float px = getWidth() / 2.0f;
        float py = getHeight() / 2.0f;
        float ppx = w / 2.0f;
        float ppy = h / 2.0f;

        // 还原 buffer 尺寸到默认状态下 /////////////////////////////////////////
        Matrix matrix = new Matrix();

        // 还原默认尺寸
        matrix.postScale(1f / scaleX, 1f / scaleY);
        matrix.postRotate(-videoRotation, ppx, ppy);
        matrix.postTranslate(px - ppx, py - ppy);

        /*----------------- 然后矫正 buffer 的充满方式 -----------------*/

        w = getVideoShowWidth();
        h = getVideoShowHeight();

        scaleX = getWidth() * 1.0f / w;
        scaleY = getHeight() * 1.0f / h;

        // Example: a 1080x1920 view and an unrotated 1920x1080 video give ratios 0.5625 and about
        // 1.78. Fit uses 0.5625, giving a 1080x607.5 letterboxed image; fill uses about 1.78,
        // giving roughly 3413x1920 cropped at the sides.
        if (fit) {
            scaleX = scaleY = Math.min(scaleX, scaleY);
        } else {
            scaleX = scaleY = Math.max(scaleX, scaleY);
        }
        matrix.postScale(scaleX, scaleY, px, py);
        setTransform(matrix);
        postInvalidate();
    }

    /**
     * Does nothing without a player. Otherwise, a start that was waiting for the surface resumes
     * here.
     */
    private void attachSurface() {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
            surfaceAvailable = true;
            if (pendingStart) {
                start();
            }

        }
    }
}
