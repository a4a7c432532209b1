/*
 * Wraps an MTMVPlayer so an MTMVTimeLine can be previewed or exported, and turns the player's
 * native callbacks into events on a PlayerEventDispatcher. The constructor calls initPlayer, which
 * starts a repeating progress timer, applies looping, hardware mode, bitrate and frame rate, and
 * registers the native listeners. A timeline must be set before prepare or save will do anything.
 * save pauses playback and may first show the current frame; doSave then puts the player into save
 * mode and prepares it, the save-began callback starts the export, and the save-ended callback may
 * prepare preview again. mReleasePlayerLock is shared by release and SeekBarTask, so the timer
 * task finishes its reads before release can clear the player.
 */
package com.renvozo.library.media.player;

import android.graphics.Bitmap;
import android.support.annotation.RestrictTo;

import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.startegy.PlayerStrategyInfo;
import com.renvozo.media.mtmvcore.MTMVConfig;
import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.mtmvcore.application.MTMVPlayer;
import com.renvozo.utils.system.SystemUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BitmapCallback;
import unnamed.EditorBinder;
import unnamed.EditorLog;
import unnamed.FragmentBinder;
import unnamed.PlayInfoListener;
import unnamed.PlayListener;
import unnamed.PlayerEventDispatcher;
import unnamed.PlayerViewController;
import unnamed.RenderInfo;
import unnamed.SaveListener;
import unnamed.StopBeginListener;
import unnamed.TimeConverter;
import unnamed.ThreadUtils;

public class MVPlayer {
    /**
     * Delay of 64 ms between handing the captured frame to the view and calling doSave in save.
     */
    private static final int DELAY_TIME_SHOW_SAVE_FRAME = 4 * 16;

    private static final String TAG = "MVPlayer";

    public static final int DEFAULT_SCHEDULE_PLAY_TIME = 2 * 25;

    /**
     * release takes this lock to clear mMTMVPlayer, and SeekBarTask.run holds it while it reads
     * the player, so a running progress tick finishes first.
     */
    private final Object mReleasePlayerLock = new Object();

    /**
     * Set in the constructor and cleared by release; the public methods check it for null and
     * return defaults such as -1 or false once it is gone.
     */
    private MTMVPlayer mMTMVPlayer;

    /**
     * Timeline to preview or export. prepare and doSave do nothing while it is null, and release
     * clears it.
     */
    private MTMVTimeLine mMTMVTimeLine;

    /**
     * Timer and task behind the progress ticks. scheduleProgressTimer replaces them and
     * releaseProgressTimer cancels both.
     */
    private Timer mTimer;

    private TimerTask mTimerTask;

    /**
     * Whether playback was running when touchSeekBegin ran; touchSeekEnd uses it to resume or stay
     * paused.
     */
    private boolean mOldPlayState;

    /**
     * Checked against EditorBinder and FragmentBinder to post work to the play view thread and to
     * read the frame rate. While it is null, getCurrentFrame returns null and getFramesPerSecond
     * returns 0.
     */
    private Object mAndroidApplication;

    /**
     * Direct buffer given to the player by refreshFirstFrameSaveBuffer; getFirstFrameClone builds
     * a bitmap from it.
     */
    private ByteBuffer mFirstFrameByteBuffer = null;

    private PlayerStrategyInfo mPlayerStrategyInfo;

    private MVSaveInfo mMVSaveInfo;

    /**
     * -1 means no recorded failure. doSave resets it, the error listener sets 65537, and
     * onSaveCanceled2 reports whatever value it holds.
     */
    private int mLastSaveFailCode = -1;

    private PlayerEventDispatcher mPlayerEventDispatcher;

    private PlayerViewController mPlayerViewController;

    /**
     * Private and never assigned after initialisation, so isActivityPaused returns false.
     */
    private boolean mIsActivityPaused = false;

    /**
     * Must be set through setTimeConverter before getRawDuration or getRawCurrentPosition is
     * called while a player exists.
     */
    private TimeConverter mTimeConverter;

    /**
     * Reset to false when a save starts and set to true when it ends. SeekBarTask stops sending
     * save progress once completion has been reported.
     */
    private AtomicBoolean mIsSaveNotifyCompleted = new AtomicBoolean(false);

    /**
     * All four arguments are used at once through initPlayer, so mtmvPlayer, playerStrategyInfo
     * and mvSaveInfo must be non-null here.
     */
    public MVPlayer(MTMVPlayer mtmvPlayer, PlayerEventDispatcher playerEventDispatcher, PlayerStrategyInfo playerStrategyInfo, MVSaveInfo mvSaveInfo) {
        mMTMVPlayer = mtmvPlayer;
        mPlayerEventDispatcher = playerEventDispatcher;
        mPlayerStrategyInfo = playerStrategyInfo;
        mMVSaveInfo = mvSaveInfo;
        initPlayer();
    }

    public void setAndroidApplication(Object androidApplication) {
        mAndroidApplication = androidApplication;
    }

    public void setPlayerViewController(PlayerViewController playerViewController) {
        mPlayerViewController = playerViewController;
    }

    /**
     * The player is not changed here; the timeline takes effect at the next prepare or doSave.
     */
    public void setMVTimeLine(MTMVTimeLine timeLine) {
        EditorLog.logInfo(TAG, "setMVTimeLine");
        mMTMVTimeLine = timeLine;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void prepare(boolean isAutoPlay) {
        prepare(0, isAutoPlay);
    }

    /**
     * Returns early when the player or the timeline is missing. Otherwise it stops the player,
     * reloads the timeline in preview mode, prepares asynchronously and force-seeks to startTime.
     * isAutoPlay is only logged; auto start is decided later in the info listener from the
     * strategy's isLowLatency.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    private void prepare(long startTime, final boolean isAutoPlay) {
        EditorLog.logInfo(TAG, "prepare seekTo: " + startTime + " isPlay: " + isAutoPlay);
        if (mMTMVPlayer == null || mMTMVTimeLine == null) {
            EditorLog.logInfo(TAG, "mMTMVPlayer or mMTMVTimeLine is null, mMTMVPlayer:" + mMTMVPlayer
                    + " mMTMVTimeLine:" + mMTMVTimeLine);
            return;
        }
        // With a looping strategy a fresh first-frame buffer is sized from the save info, e.g.
        // 720x1280 gives 720*1280*4 = 3,686,400 bytes.
        if (mPlayerStrategyInfo.isLooping()) {
            EditorLog.logInfo(TAG, "isNeedFirstFrameBitmap");
            refreshFirstFrameSaveBuffer(mMVSaveInfo.getWidth(), mMVSaveInfo.getHeight());
        }
        mMTMVPlayer.stop();
        mMTMVPlayer.setTimeLine(mMTMVTimeLine);
        mMTMVPlayer.setSaveMode(false);
        mMTMVPlayer.prepareAsync();
        mMTMVPlayer.seekTo(startTime, true);
    }

    public void start() {
        EditorLog.logInfo(TAG, "start");
        if (mMTMVPlayer != null) {
            mMTMVPlayer.start();
        }
    }

    public void stop() {
        EditorLog.logInfo(TAG, "stop");
        if (mMTMVPlayer != null) {
            // Listeners receive the stop-begin event before the native stop runs; the elapsed time
            // of that stop is then logged.
            mPlayerEventDispatcher.notifyPlayerStopBegin();
            long time = System.currentTimeMillis();
            mMTMVPlayer.stop();
            EditorLog.logInfo(TAG, "stop time=" + (System.currentTimeMillis() - time));
        } else {
            EditorLog.logInfo(TAG, "mMTMVPlayer is null");
        }
    }

    /**
     * Stops the player without sending the stop-begin event that stop sends.
     */
    private void stopSave() {
        EditorLog.logInfo(TAG, "stopSave");
        if (mMTMVPlayer != null) {
            mMTMVPlayer.stop();
        } else {
            EditorLog.logInfo(TAG, "mMTMVPlayer is null");
        }
    }

    public void pause() {
        EditorLog.logInfo(TAG, "pause");
        if (mMTMVPlayer != null) {
            mMTMVPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mMTMVPlayer != null && mMTMVPlayer.isPlaying();
    }

    /**
     * Posts r to each binder interface mAndroidApplication implements. If it implements both, r is
     * posted twice; if it implements neither, or is null, r is not run.
     */
    public void runOnPlayViewThread(Runnable r) {
        if (mAndroidApplication != null) {
            if (mAndroidApplication instanceof EditorBinder) {
                ((EditorBinder) mAndroidApplication).postRunnable(r);
            }
            if (mAndroidApplication instanceof FragmentBinder) {
                ((FragmentBinder) mAndroidApplication).postRunnable(r);
            }
        }
    }

    /**
     * Only stored here. doSave passes a positive value to MTMVConfig at the next export.
     */
    public void setVideoOutputBitrate(int outputBitrate) {
        mMVSaveInfo.setBitrate(outputBitrate);
    }

    public int getState() {
        return mMTMVPlayer == null ? -1 : mMTMVPlayer.getState();
    }

    public void seekTo(long msec) {
        if (mMTMVPlayer != null) {
            // seekTo passes false as the second argument and seekToForce passes true, which is the
            // same value prepare uses.
            mMTMVPlayer.seekTo(msec, false);
        }
    }

    public void seekToForce(long msec) {
        if (mMTMVPlayer != null) {
            mMTMVPlayer.seekTo(msec, true);
        }
    }

    public void save(final String savePath) {
        EditorLog.logInfo(TAG, "save savePath:" + savePath);
        // Nothing is done while an export is already running.
        if (isSaveMode()) {
            EditorLog.logInfo(TAG, "is saving, do nothing");
            return;
        }
        // Playback is paused before the frame is captured, so the captured image matches the frame
        // on screen.
        pause();
        // Without a controller, or when the controller cannot save directly, the current frame is
        // captured asynchronously. It is shown if it is non-null, and doSave runs 64 ms later.
        // Otherwise doSave runs right away.
        if (mPlayerViewController == null || !mPlayerViewController.canSaveDirectly()) {
            getCurrentFrame(new BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    EditorLog.logInfo(TAG, "onGetFrame return in save() with bitmap=" + bitmap);
                    if (mPlayerViewController != null) {
                        if (bitmap != null) {
                            mPlayerViewController.showSaveFrame(bitmap);
                        }
                    }
                    // give the view time to show the frame before saving starts
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doSave(savePath);
                        }
                    }, DELAY_TIME_SHOW_SAVE_FRAME);
                }
            });
        } else {
            doSave(savePath);
        }
    }

    private void doSave(String savePath) {
        EditorLog.logInfo(TAG, "doSave");
        // Does nothing without a timeline and a player. stop() here also sends the stop-begin
        // event. prepareAsync only prepares; the export itself starts in onSaveBegan2.
        if (mMTMVTimeLine != null && mMTMVPlayer != null) {
            stop();
            // Cleared for each new export, so a cancel reports only errors raised during this
            // save.
            mLastSaveFailCode = -1;
            mMTMVPlayer.setSaveMode(true);
            mMTMVPlayer.setVideSavePath(savePath);
            mMTMVPlayer.setTimeLine(mMTMVTimeLine);
            int outputBitrate = mMVSaveInfo.getBitrate();
            if(outputBitrate > 0){
                EditorLog.logInfo(TAG,"set outputBitrate:" + outputBitrate);
                MTMVConfig.setVideoOutputBitrate(outputBitrate);
            }
            // On API 18 and above, hardware mode follows the save info's isAutoRotate flag, which
            // setHardWardSave writes.
            if (SystemUtils.sdkAtLeast18) {
                final boolean isHardWardSave = mMVSaveInfo.isAutoRotate();
                EditorLog.logInfo(TAG, "isHardWardSave:" + isHardWardSave);
                mMTMVPlayer.setHardwareMode(isHardWardSave);
            }
            mMTMVPlayer.prepareAsync();
        }
    }


    /**
     * Cancels the progress timer and drops the first-frame buffer before clearing the player.
     * After this, public methods see a null player and return their defaults.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void release() {
        EditorLog.logInfo(TAG, "release");
        releaseProgressTimer();
        releaseFirstFrameSaveBuffer();
        if (mMTMVPlayer != null) {
            // Clearing the field under the lock waits for any SeekBarTask run in progress.
            synchronized (mReleasePlayerLock) {
                mMTMVPlayer = null;
            }
        } else {
            EditorLog.logInfo(TAG, "release mMTMVPlayer is null");
        }
        mMTMVTimeLine = null;
        mMTMVPlayer = null;
        EditorLog.logInfo(TAG, "release success");
    }

    public void setVolume(float leftVolume) {
        if (mMTMVPlayer != null) {
            mMTMVPlayer.setVolume(leftVolume);
        }
    }

    public void setLooping(boolean isLooping) {
        EditorLog.logInfo(TAG, "setLooping:" + isLooping);
        // The flag is stored with setEnabled, which initPlayer reads, even when no player is
        // present.
        mPlayerStrategyInfo.setEnabled(isLooping);
        if (mMTMVPlayer != null) {
            mMTMVPlayer.setLooping(isLooping);
        } else {
            EditorLog.logInfo(TAG, "mMTMVPlayer is null");
        }
    }

    public PlayInfoListener mOnPlayInfoListener;

    /**
     * The listener is stored only while a player exists, whatever tagNotifyRenderUpdate returns; a
     * true result is only logged. notifyRenderUpdate calls it from the info listener.
     */
    public void setTagNotifyRenderUpdate(PlayInfoListener playInfoListener) {
        if (mMTMVPlayer != null) {
            boolean tagNotifyRenderUpdate = mMTMVPlayer.tagNotifyRenderUpdate();
            mOnPlayInfoListener = playInfoListener;
            if (tagNotifyRenderUpdate) {
                EditorLog.logDebug(TAG, "setTagNotifyRenderUpdate fail");
            }
        } else {
            EditorLog.logInfo(TAG, "mMTMVPlayer is null");
        }
    }

    public void setHardWardSave(boolean isHardWardSave) {
        EditorLog.logInfo(TAG, "setHardWardSave:" + isHardWardSave);
        // Written as the save info's auto-rotate flag, which initPlayer and doSave read as
        // hardware mode, and also applied to the current player right away.
        mMVSaveInfo.setAutoRotate(isHardWardSave);
        if (mMTMVPlayer != null) {
            mMTMVPlayer.setHardwareMode(isHardWardSave);
        } else {
            EditorLog.logInfo(TAG, "mMTMVPlayer is null");
        }
    }

    public boolean isLooping() {
        return mMTMVPlayer != null && mMTMVPlayer.isLooping();
    }

    public boolean isSaveMode() {
        // Reports false after release, which also lets save proceed.
        if (mMTMVPlayer == null) {
            EditorLog.logInfo(TAG, "isSaveMode, mMTMVPlayer is null ");
            return false;
        }
        return mMTMVPlayer.getSaveMode();
    }

    public long getDuration() {
        return mMTMVPlayer == null ? -1 : mMTMVPlayer.getDuration();
    }

    public long getRawDuration() {
        if (mMTMVPlayer != null) {
            long duration = mMTMVPlayer.getDuration();
            // mTimeConverter must be non-null here; getRawDuration(0, duration) converts the span
            // from time 0.
            return mTimeConverter.getRawDuration(0, duration);
        }
        return -1;
    }

    public long getCurrentPosition() {
        long position = 0;
        if (mMTMVPlayer != null) {
            position = mMTMVPlayer.getCurrentPosition();
            long duration = mMTMVPlayer.getDuration();
            // Clamped to the duration, e.g. position 10,250 with duration 10,000 returns 10,000.
            // Returns -1 without a player.
            if (position > duration) {
                position = duration;
            }
        } else {
            position = -1;
        }
        return position;
    }

    public long getRawCurrentPosition() {
        if (mMTMVPlayer != null) {
            long position = mMTMVPlayer.getCurrentPosition();
            return mTimeConverter.getRawTime(position);
        }
        return -1;
    }

    /**
     * progress is a fraction of the duration, e.g. 0.25 of 8,000 ms seeks to 2,000. Without a
     * player the -1 duration reaches seekTo, which then does nothing.
     */
    public void touchSeekTo(float progress) {
        long duration = getDuration();
        seekTo((long) (progress * duration));
    }

    /**
     * Multiplying before dividing keeps integer precision, e.g. 30 of 100 over 8,000 ms gives
     * 240,000 / 100 = 2,400. A max of 0 throws ArithmeticException.
     */
    public void touchSeekTo(int progress, int max) {
        long duration = getDuration();
        seekTo(duration * progress / max);
    }

    /**
     * Pauses only when playback was running, so touchSeekEnd knows whether to resume.
     */
    public void touchSeekBegin() {
        EditorLog.logInfo(TAG, "touchSeekBegin");
        storePlayState();
        if (mOldPlayState && mMTMVPlayer != null) {
            EditorLog.logInfo(TAG, "pause");
            mMTMVPlayer.pause();
        }
    }

    public void touchSeekEnd() {
        EditorLog.logInfo(TAG, "touchSeekEnd");
        restorePlayState();
    }

    /**
     * A null listener is ignored. Without mAndroidApplication the callback runs at once, on the
     * caller's thread, with null. If the object implements neither binder, the callback is never
     * called.
     */
    public void getCurrentFrame(final BitmapCallback listener) {
        if (listener != null) {
            if (mAndroidApplication == null) {
                listener.onBitmap(null);
                return;
            }
            // The frame is read on the play view thread, and the callback is then posted through
            // ThreadUtils.runOnMainThread.
            runOnPlayViewThread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = getCurrentFrameInternal();
                    ThreadUtils.runOnMainThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    listener.onBitmap(bitmap);
                                }
                            }
                    );
                }
            });
        }
    }

    /**
     * Allocates a new direct buffer on each call and reads the frame at the save info size,
     * rounded up to even values.
     */
    private Bitmap getCurrentFrameInternal() {
        if (mMTMVPlayer == null) {
            return null;
        }
        int bitmapWidth = mMVSaveInfo.getWidth();
        int bitmapHeight = mMVSaveInfo.getHeight();
        // the frame buffer uses even dimensions
        if (bitmapWidth % 2 != 0) {
            bitmapWidth++;
        }
        if (bitmapHeight % 2 != 0) {
            bitmapHeight++;
        }
        Bitmap bitmap = null;
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmapWidth * bitmapHeight * 4)
                .order(ByteOrder.LITTLE_ENDIAN);
        mMTMVPlayer.getCurrentFrame(buffer);
        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer reads from the buffer's current position, so the buffer is rewound
        // to copy from the first byte.
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        buffer.clear();
        return bitmap;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void addOnSaveListener(SaveListener saveListener) {
        mPlayerEventDispatcher.addSaveListener(saveListener);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void addOnPlayerPlayListener(PlayListener onPlayerPlayListener) {
        mPlayerEventDispatcher.addPlayListener(onPlayerPlayListener);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void addOnPlayerEventListener(StopBeginListener stopBeginListener) {
        mPlayerEventDispatcher.addPlayerEventListener(stopBeginListener);
    }

    /**
     * Returns 0 without an application object or render info. If both binders match, the
     * FragmentBinder graphics are used.
     */
    public int getFramesPerSecond() {
        if (mAndroidApplication == null) {
            return 0;
        }
        RenderInfo renderInfo = null;
        if (mAndroidApplication instanceof EditorBinder) {
            renderInfo = (RenderInfo) ((EditorBinder) mAndroidApplication).getGraphics();
        }
        if (mAndroidApplication instanceof FragmentBinder) {
            renderInfo = (RenderInfo) ((FragmentBinder) mAndroidApplication).getGraphics();
        }
        return renderInfo == null ? 0 : renderInfo.getFramesPerSecond();
    }

    private ByteBuffer getFirstFrameByteBuffer() {
        return mFirstFrameByteBuffer;
    }

    /**
     * Builds a new bitmap on each call at the save info size. Unlike getCurrentFrameInternal, the
     * size is not rounded to even values. Returns null when no buffer exists or when creating or
     * copying throws, e.g. when the buffer is smaller than width*height*4.
     */
    public Bitmap getFirstFrameClone() {
        EditorLog.logInfo(TAG, "getFirstFrameCopy");
        ByteBuffer firstFrameByteBuffer = getFirstFrameByteBuffer();
        Bitmap clone = null;
        if (firstFrameByteBuffer != null) {
            try {
                clone = Bitmap.createBitmap(mMVSaveInfo.getWidth(), mMVSaveInfo.getHeight(),
                        Bitmap.Config.ARGB_8888);
                firstFrameByteBuffer.rewind();
                clone.copyPixelsFromBuffer(firstFrameByteBuffer);
                EditorLog.logInfo(TAG, "bitmap create success");
            } catch (Exception e) {
                clone = null;
                EditorLog.logError(TAG, e);
            }
        }
        return clone;
    }


    /**
     * Called only from the constructor. The frame rate is always passed to MTMVConfig, but the
     * bitrate only when it is positive, so a zero bitrate leaves the MTMVConfig setting unchanged.
     */
    private void initPlayer() {
        scheduleProgressTimer();
        setLooping(mPlayerStrategyInfo.isEnabled());
        initNativeListener();
        if (SystemUtils.sdkAtLeast18) {
            final boolean isHardWardSave = mMVSaveInfo.isAutoRotate();
            EditorLog.logInfo(TAG, "isHardWardSave:" + isHardWardSave);
            mMTMVPlayer.setHardwareMode(isHardWardSave);
        }
        int outputBitrate = mMVSaveInfo.getBitrate();
        if(outputBitrate > 0){
            EditorLog.logInfo(TAG,"set outputBitrate:" + outputBitrate);
            MTMVConfig.setVideoOutputBitrate(outputBitrate);
        }
        MTMVConfig.setVideoOutputFrameRate(mMVSaveInfo.getFps());
    }


    /**
     * Registers the prepared, completion, error, info, save and seek callbacks. Each one forwards
     * to the notify methods below, which report to the dispatcher.
     */
    private void initNativeListener() {
        mMTMVPlayer.setOnPreparedListener(new MTMVPlayer.PreparedListener() {
            @Override
            public void onPrepared(MTMVPlayer mtmvPlayer) {
                EditorLog.logInfo(TAG, "MTMVPlayer.onPrepared");
                notifyPlayerPrepared();
            }
        });
        mMTMVPlayer.setOnCompletionListener(new MTMVPlayer.CompletionListener() {
            @Override
            public void onCompletion(MTMVPlayer mtmvPlayer) {
                EditorLog.logInfo(TAG, "MTMVPlayer.onCompletion");
                // In save mode completion sends no play-end event; the end of an export is
                // reported through onSaveEnded2.
                if (!mtmvPlayer.getSaveMode()) {
                    notifyPlayEnd();
                }

            }
        });
        mMTMVPlayer.setOnErrorListener(new MTMVPlayer.ErrorListener() {
            @Override
            public boolean onError(MTMVPlayer mtmvPlayer, int what, int extra) {
                EditorLog.logDebug(TAG, "MTMVPlayerManager.onError what:" + what
                        + " extra:" + extra);
                // Only 65537 and 65538 are reported as handled; every other code returns false.
                boolean handled = true;
                switch (what) {
                    case 65537:
                        // hardware save failed
                        EditorLog.logInfo(TAG, "MEDIA_SAVE_ERROR_HARDWARE_FAIL, try soft mode save");
                        // Stored so that a later onSaveCanceled2 passes this code to the
                        // save-failed listeners.
                        mLastSaveFailCode = 65537;
                        break;
                    case 65538:
                        // handled without further action
                        break;
                    default:
                        handled = false;
                        EditorLog.logInfo(TAG, "not handled!");
                }
                return handled;
            }
        });
        mMTMVPlayer.setOnInfoListener(new MTMVPlayer.InfoListener() {
            @Override
            public boolean onInfo(MTMVPlayer mtmvPlayer, int what, int extra) {
                EditorLog.logDebug(TAG, "mMTMVPlayer.onInfo what:" + what + " extra:"
                        + extra);
                // Returns false for every code, including the ones handled here.
                switch (what) {
                    case 4:
                        // playback state changed, extra carries the new state
                        onStateChanged(extra);
                        break;
                    case 704:
                        notifyRenderUpdate();
                        break;
                    case 3:
                        // first frame rendered
                        boolean isSaveMode = mtmvPlayer.getSaveMode();
                        // The auto-start choice comes from the strategy's isLowLatency, not from
                        // the isAutoPlay passed to prepare.
                        boolean isAutoPlay = mPlayerStrategyInfo.isLowLatency();
                        EditorLog.logInfo(TAG, "isSaveMode : " + isSaveMode + " mIsAutoPlay:" + isAutoPlay);
                        // During an export the first frame triggers neither auto start nor the
                        // render-ready notification.
                        if (!isSaveMode) {
                            boolean isActivityPaused = isActivityPaused();
                            EditorLog.logInfo(TAG, "prepared isActivityPaused:" + isActivityPaused);
                            if (isAutoPlay && !isActivityPaused) {
                                start();
                            }
                            notifyPlayerViewRenderReady();
                        }
                    default:
                        break;
                }
                return false;
            }
        });
        mMTMVPlayer.setOnSaveInfoListener(new MTMVPlayer.SaveInfoListener() {
            @Override
            public void onSaveBegan2(MTMVPlayer mtmvPlayer) {
                EditorLog.logInfo(TAG, "MTMVPlayerManager.onSaveBegan");
                notifyPlayerSaveStart();
                // The export starts here, once the player calls back after the prepareAsync in
                // doSave.
                mtmvPlayer.start();
            }

            @Override
            public void onSaveEnded2(MTMVPlayer mtmvPlayer) {
                EditorLog.logInfo(TAG, "MTMVPlayerManager.onSaveEnded");
                // The strategy's isMuted flag decides whether preview is prepared again from 0.
                // The completion event is sent after that call.
                final boolean isSavedAutoPrepared = mPlayerStrategyInfo.isMuted();
                EditorLog.logInfo(TAG, "isSavedAutoPrepared:" + isSavedAutoPrepared);
                if (isSavedAutoPrepared) {
                    boolean isAutoPlay = mPlayerStrategyInfo.isLowLatency();
                    prepare(isAutoPlay);
                }
                notifySaveComplete();
            }

            @Override
            public void onSaveCanceled2(MTMVPlayer mtmvPlayer) {
                EditorLog.logInfo(TAG, "MTMVPlayerManager.onSaveCanceled");
                // Sends -1 when no save error was recorded since doSave.
                notifySaveFailed(mLastSaveFailCode);
            }
        });
        mMTMVPlayer.setOnSeekCompleteListener(new MTMVPlayer.SeekCompleteListener() {
            @Override
            public void onSeekComplete(MTMVPlayer mtmvPlayer) {
                notifyOnSeekCompleted();
            }
        });
    }

    /**
     * Only states 4 and 5 produce events; any other state is ignored.
     */
    private void onStateChanged(int newState) {
        switch (newState) {
            case 4:
                notifyPlayStart();
                break;
            case 5:
                notifyPlayPause();
                break;
        }
    }

    /**
     * Cancels any earlier timer, then runs SeekBarTask at once and every getIntervalMs ms.
     * Progress events are therefore sent from the Timer's background thread.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void scheduleProgressTimer() {
        EditorLog.logInfo(TAG, "scheduleProgressTimer");
        releaseProgressTimer();
        mTimerTask = new SeekBarTask();
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 0, mPlayerStrategyInfo.getIntervalMs());
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void releaseProgressTimer() {
        EditorLog.logInfo(TAG, "releaseProgressTimer");
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Allocates width*height*4 bytes after dropping the old buffer. If allocation throws, the
     * field stays null and the player receives no buffer.
     */
    private void refreshFirstFrameSaveBuffer(int width, int height) {
        EditorLog.logInfo(TAG, "refreshFirstFrameSaveBuffer width:" + width + " height:"
                + height);
        releaseFirstFrameSaveBuffer();
        int firstFrameBufferSize = width * height * 4;
        try {
            mFirstFrameByteBuffer = ByteBuffer.allocateDirect(
                    firstFrameBufferSize).order(ByteOrder.LITTLE_ENDIAN);
        } catch (Exception e) {
            EditorLog.logError(TAG, e);
        }
        EditorLog.logInfo(TAG, "mFirstFrameByteBuffer allocateDirect:"
                + mFirstFrameByteBuffer);
        if (mFirstFrameByteBuffer != null) {
            mMTMVPlayer.setFirstFrameSaveBuffer(mFirstFrameByteBuffer);
        }
    }

    /**
     * Only this class's reference is cleared; the buffer was already given to the player through
     * setFirstFrameSaveBuffer.
     */
    private void releaseFirstFrameSaveBuffer() {
        EditorLog.logInfo(TAG, "releaseFirstFrameSaveBuffer");
        if (mFirstFrameByteBuffer != null) {
            mFirstFrameByteBuffer.clear();
            mFirstFrameByteBuffer = null;
        }
    }

    private boolean isActivityPaused() {
        return mIsActivityPaused;
    }

    private void storePlayState() {
        mOldPlayState = isPlaying();
    }

    private void restorePlayState() {
        EditorLog.logInfo(TAG, "restorePlayState");
        if (mMTMVPlayer == null) {
            EditorLog.logInfo(TAG, "mMTMVPlayer is null");
        } else if (mOldPlayState) {
            mMTMVPlayer.start();
        } else {
            mMTMVPlayer.pause();
        }
    }

    private void notifyPlayerPrepared() {
        mPlayerEventDispatcher.notifyPlayPrepared();
    }

    private void notifyPlayStart() {
        mPlayerEventDispatcher.notifyPlayStart();
    }

    private void notifyPlayPause() {
        mPlayerEventDispatcher.notifyPlayPause();
    }

    private void notifyPlayEnd() {
        mPlayerEventDispatcher.notifyPlayEnd();
    }

    private void notifyRenderUpdate() {
        if (mOnPlayInfoListener != null) {
            mOnPlayInfoListener.onRenderUpdate();
        }
    }

    private void notifyPlayerSaveStart() {
        mPlayerEventDispatcher.notifyPlayerSaveStart();
        // The flag is reset after the start event, so SeekBarTask sends progress again for the new
        // export.
        mIsSaveNotifyCompleted.set(false);
    }

    private void notifySaveComplete() {
        // The flag is set before the complete event is sent, so a timer run at the same time skips
        // further save progress.
        mIsSaveNotifyCompleted.set(true);
        mPlayerEventDispatcher.notifyPlayerSaveComplete();
    }

    private void notifySaveFailed(int errorCode) {
        mPlayerEventDispatcher.notifyPlayerSaveFailed(errorCode);
    }

    private void notifyPlayerProgressUpdate(long position, long duration) {
        mPlayerEventDispatcher.notifyPlayProgress(position, duration);
    }

    private void notifyOnSaveProgressUpdate(long saveTime, long duration) {
        mPlayerEventDispatcher.notifyPlayerSaveProgress(saveTime, duration);
    }

    private void notifyPlayerViewRenderReady() {
        EditorLog.logInfo(TAG, "notifyPlayerViewRenderReady");
        mPlayerEventDispatcher.notifyPlayerViewRenderReady();
        if (mPlayerViewController != null) {
            mPlayerViewController.onRenderReady();
        }
    }

    private void notifyOnSeekCompleted() {
        EditorLog.logInfo(TAG, "notifyOnSeekCompleted");
        mPlayerEventDispatcher.notifySeekComplete();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setTimeConverter(TimeConverter timeConverter) {
        mTimeConverter = timeConverter;
    }

    /**
     * Each run holds mReleasePlayerLock. It skips when there is no player, the duration is 0, or
     * playback is not running. Otherwise it sends the clamped position as save progress until
     * completion, or as play progress.
     */
    class SeekBarTask extends TimerTask {
        private SeekBarTask() {
        }

        @Override
        public void run() {
            synchronized (mReleasePlayerLock) {
                if (mMTMVPlayer == null) {
                    EditorLog.logDebug(TAG, "SeekBarTask.run mMTMVPlayer == null");
                    return;
                }
                long duration = mMTMVPlayer.getDuration();
                if (duration == 0) {
                    EditorLog
                            .logDebug(TAG, "SeekBarTask.run duration == 0! native is destroy?");
                    return;
                }
                if (!isPlaying()) {
                    return;
                }
                // getCurrentPosition clamps the value to the duration read above.
                long timeMs = getCurrentPosition();
                if (mMTMVPlayer.getSaveMode()) {
                    if (!mIsSaveNotifyCompleted.get()) {
                        notifyOnSaveProgressUpdate(timeMs, duration);
                    }
                } else {
                    notifyPlayerProgressUpdate(timeMs, duration);
                }
            }

        }
    }
}
