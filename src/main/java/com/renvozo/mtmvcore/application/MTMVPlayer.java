package com.renvozo.mtmvcore.application;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renvozo.media.mtmvcore.MTMVConfig;
import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.utils.system.SystemUtils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import unnamed.Preconditions;

/**
 * MTMVPlayer接口<br>
 * mediaplayer状态机：<br>
 * <img src="http://developer.android.com/images/mediaplayer_state_diagram.gif" /><br>
 *
 */
public class MTMVPlayer {

    /**
     * Fully qualified class name, used as the log tag by the static EventHandler.
     */
    private static final String TAG = MTMVPlayer.class.getName();

    // mediaplayer状态：见类doc描述

    /** @category initialized */
    public static final int MP_STATE_IDLE = 0;

    public static final int MP_STATE_INITIALIZED = 1;

    /** @category prepared */
    public static final int MP_STATE_ASYNC_PREPARING = 2;

    public static final int MP_STATE_PREPARED = 3;

    /** @category runing */
    public static final int MP_STATE_STARTED = 4;

    public static final int MP_STATE_PAUSED = 5;

    public static final int MP_STATE_COMPLETED = 6;

    public static final int MP_STATE_STOPPING = 7;

    public static final int MP_STATE_STOPPED = 8;

    /** @category ended */
    public static final int MP_STATE_ERROR = 9;

    public static final int MP_STATE_END = 10;

    /**
     * 上层应用context
     */
    private final MTMVCoreApplication application;

    /**
     * 监听事件
     *
     */
    private EventHandler mEventHandler;

    /**
     * Not read or written anywhere in this class.
     */
    private float mInternal;

    // 播放状态监听
    private PreparedListener mOnPreparedListener;
    @Deprecated
    private BufferingUpdateListener mOnBufferingUpdateListener;
    private CompletionListener mOnCompletionListener;
    private SeekCompleteListener mOnSeekCompleteListener;
    @Deprecated
    private VideoSizeChangedListener mOnVideoSizeChangedListener;
    /**
     * Package-private rather than private, so other classes in this package can read it directly.
     */
    ErrorListener mOnErrorListener;
    private InfoListener mOnInfoListener;
    /**
     * Listener for callers outside the package. It gets began, ended and canceled events, but
     * never per-frame events.
     */
    private SaveInfoListener mOnSaveInfoListener;// public listener
    /**
     * Package-internal listener. It is the only one that receives MEDIA_SAVE_FRAME_AVAILABLE, and
     * it must be set when hardware mode is on (see notifyOnSave).
     */
    private SaveListener mOnSaveListenerInternal;// inside notify

    // 内部实现使用

    interface PlayerActionListener {
        // 动作状态执行
        void onPaused();
    }

    /**
     * Called synchronously from pause(), after the native pause call returns.
     */
    private PlayerActionListener mOnPlayerActionListener;

    /**
     * Message "what" codes posted from native. They must match the native sender; EventHandler
     * switches on them.
     */
    private static final int MEDIA_NOP = 0; // interface test message

    private static final int MEDIA_PREPARED = 1;

    private static final int MEDIA_PLAYBACK_COMPLETE = 2;

    private static final int MEDIA_BUFFERING_UPDATE = 3;

    private static final int MEDIA_SEEK_COMPLETE = 4;

    private static final int MEDIA_SET_VIDEO_SIZE = 5;

    private static final int MEDIA_TIMED_TEXT = 99;

    /**
     * Package-private so other classes in the package can post errors through postEvent.
     */
    static final int MEDIA_ERROR = 100;

    private static final int MEDIA_INFO = 200;

    private static final int MEDIA_SAVE = 300;

    /**
     * Accepted by EventHandler but ignored.
     */
    protected static final int MEDIA_SET_VIDEO_SAR = 10001;

    public static final int DEBUG_HARDWARE_SAVE_NONE = 0;

    /**
     * Value stored through setDebugHardwareSaveMode. Nothing in this class reads it besides the
     * getter.
     */
    public static final int DEBUG_HARDWARE_SAVE_ERROR = 131073;

    // 异常信息
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    public static final int MEDIA_ERROR_SERVER_DIED = 100;

    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    public static final int MEDIA_ERROR_IO = -1004;

    public static final int MEDIA_ERROR_MALFORMED = -1007;

    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;

    public static final int MEDIA_ERROR_TIMED_OUT = -110;

    /**
     * Info codes delivered as arg1 of MEDIA_INFO. MEDIA_INFO_STARTED_AS_NEXT also triggers an
     * automatic start() in postEventFromNative.
     */
    public static final int MEDIA_INFO_UNKNOWN = 1;

    // 状态
    public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;

    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    public static final int MEDIA_INFO_STATE_CHANGED = 4;

    public static final int MEDIA_INFO_BUFFERING_START = 701;

    public static final int MEDIA_INFO_BUFFERING_END = 702;

    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;

    public static final int MEDIA_INFO_METADATA_UPDATE = 802;

    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;

    /**
     * Sub-codes carried in arg1 of a MEDIA_SAVE message and dispatched by notifyOnSave.
     * FRAME_AVAILABLE is the only message allowed through execEventFromNative.
     */
    private static final int MEDIA_SAVE_BEGAN = 1;

    private static final int MEDIA_SAVE_FRAME_AVAILABLE = 2;

    private static final int MEDIA_SAVE_ENDED = 3;

    private static final int MEDIA_SAVE_CANCELED = 4;

    public static final int MEDIA_INFO_RENDER_UPDATE = 704;

    public static final int MEDIA_SAVE_ERROR_HARDWARE_FAIL = 65537;

    public static final int MEDIA_SAVE_EGL_INITIALIZE_FAIL_ERROR = 65538;

    /** @promise : 必须先调用buffer.position(0); */
    public void getCurrentFrame(ByteBuffer buffer) {
        if (buffer != null) {
            Preconditions.check(buffer.isDirect());
            _getCurrentFrame(application.mNativeApplication, buffer);
        }
    }

    /**
     * Public save callbacks. These fire after the internal SaveListener's matching callback for
     * the same event.
     */
    public interface SaveInfoListener {
        public void onSaveBegan2(MTMVPlayer mp);

        public void onSaveEnded2(MTMVPlayer mp);

        public void onSaveCanceled2(MTMVPlayer mp);
    }

    /**
     * Internal save callbacks. onSaveFrameAvailable may run synchronously on the native thread, so
     * it must return quickly.
     */
    interface SaveListener {
        public void onSaveBegan(MTMVPlayer mp);

        public void onSaveFrameAvailable(MTMVPlayer mp, int frameId);

        public void onSaveEnded(MTMVPlayer mp);

        public void onSaveCanceled(MTMVPlayer mp);
    }

	/*
     * @Promise: Called when the player is ready to play.
	 */
    public interface PreparedListener {
        void onPrepared(MTMVPlayer mp);
    }

	/*
	 * Called when the end of a media source has been reached during playback.
	 */
    public interface CompletionListener {
        void onCompletion(MTMVPlayer mp);
    }

	/*
	 * Called to indicate the video quality based on the buffered data before
	 * playback can continue. An app may want to pause or resume playback to
	 * allow buffering to take place more quickly. In addition, if the mediaplay
	 * player accidentally runs out of data during playback, this can be used to
	 * indicate when it is safe to start playback again.
	 */
    @Deprecated
    interface BufferingUpdateListener {
        void onBufferingUpdate(MTMVPlayer mp, int percent);
    }

	/*
	 * Called when a seek operation has been completed.
	 */
    public interface SeekCompleteListener {
        void onSeekComplete(MTMVPlayer mp);
    }

	/*
	 * Interface definition of a callback to be invoked when the video size is
	 * first known or updated
	 */
    @Deprecated
    interface VideoSizeChangedListener {
        void onVideoSizeChanged(MTMVPlayer mp, int width, int height,
                int sarNum, int sarDen);
    }

    /**
     * Cached only on the Java side so the getter can return it. The native side gets the value
     * through setIFrameInterval.
     */
    private int videoIFrameInterval = DEFAULT_I_FRAME_INTERVAL;

    public static final int DEFAULT_I_FRAME_INTERVAL = 3;

    /*
     * Interface definition of a callback to be invoked to communicate some
     * info and/or warning about the media or its playback.
     */
    public interface InfoListener {
        boolean onInfo(MTMVPlayer mp, int what, int extra);
    }

    /*
     * Interface definition of a callback to be invoked to communicate an error
     * during playback.
     */
    public interface ErrorListener {
        boolean onError(MTMVPlayer mp, int what, int extra);
    }

	/*-- CreateInit --*/

    /**
     * 创建MTMVPlayer
     *
     * @param application
     *            上层应用context
     */
    MTMVPlayer(MTMVCoreApplication application) {
        // Must be assigned before initPlayer(), which reads application.mNativeApplication.
        this.application = application;

        initPlayer();
    }

    /* enableHardWareEncode */

    private int debugHardwareSaveMode = DEBUG_HARDWARE_SAVE_NONE;

    public int getDebugHardwareSaveMode() {
        return debugHardwareSaveMode;
    }

    public void setDebugHardwareSaveMode(int debugHardwareSaveMode) {
        this.debugHardwareSaveMode = debugHardwareSaveMode;
    }

    @Deprecated
    public void setVideoOutputBitrate(long VideoOutputBitrate) {
        MTMVConfig.setVideoOutputBitrate(VideoOutputBitrate);
    }

    @Deprecated
    public long getVideoOutputBitrate() {
        return MTMVConfig.getVideoOutputBitrate();
    }

    @Deprecated
    public void setVideoOutputCRF(float VideoOutputCRF) {
        MTMVConfig.setVideoCRF(VideoOutputCRF);
    }

    @Deprecated
    public float getVideoOutputCRF() {
        return MTMVConfig.getVideoCRF();
    }

    /**
     * Stores the value locally and pushes it to native. The int is widened to float for the native
     * call.
     */
    public void setIFrameInterval(int seconds) {
        this.videoIFrameInterval = seconds;
        _setIFrameInternal(seconds);
    }

    public int getVideoIFrameInterval() {
        return videoIFrameInterval;
    }

    private void initPlayer() {
        // Events are delivered on the creating thread's looper when it has one, otherwise on the
        // main looper. Listener callbacks therefore run on that thread. With no looper at all,
        // posted events are dropped.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        // Native code keeps only a weak reference as its cookie. Native callbacks will not keep
        // this player alive, and they return early once it has been collected.
        native_setup(application.mNativeApplication, new WeakReference<MTMVPlayer>(
                this));
    }

    /*-- 预备 --*/

    /**
     * 设置时间轴<br>
     * 通常在调用prepare之前设置是个好习惯
     * 
     * @param timeLine
     *            时间轴，不能为null
     */
    public void setTimeLine(MTMVTimeLine timeLine) {
        // Only the timeline's native context is passed on, so the timeline object itself must stay
        // valid on the native side.
        Preconditions.check(timeLine != null);

        _setTimeLine(application.mNativeApplication, timeLine.getNativeContext());
    }

    @Deprecated
    public void setSaveFPS(int fps) {
        MTMVConfig.setVideoOutputFrameRate(fps);
    }

    @Deprecated
    public int getVideoOutputFrameRate() {
        return MTMVConfig.getVideoOutputFrameRate();
    }

    public void setSaveMode(boolean saveMode) {
        _setSaveMode(application.mNativeApplication, saveMode);
    }

    public boolean getSaveMode() {
        return _getSaveMode(application.mNativeApplication);
    }

    public void setHardwareMode(boolean opened) {
        // Only enabling hardware mode is gated by the API level check. Disabling it is always
        // passed through.
        if (opened) {
            Preconditions.check(SystemUtils.sdkAtLeast18,
                    "Hardware encode mode just can open Android API 18 or later");
        }

        _setHardwareMode(application.mNativeApplication, opened);
    }

    public boolean getHardwareMode() {
        return _getHardwareMode(application.mNativeApplication);
    }

    /**
     * 最新帧贴图渲染到ui线程
     * 
     * @return 渲染返回true
     */
    public boolean tagNotifyRenderUpdate() {
        return _tagNotifyRenderUpdate(application.mNativeApplication);
    }

    private String mVideoSavePath;

    public void setVideSavePath(String videoSavePath) {
        Preconditions.check(videoSavePath != null);

        // The path is cached for getVideoSavePath before being forwarded to native. A null path
        // fails the check before either happens.
        mVideoSavePath = videoSavePath;
        _setVideSavePath(application.mNativeApplication, videoSavePath);
    }

    /**
     * 只在开始保存前设置
     * 
     * @param buffer
     *            普通直接buffer
     */
    public void setFirstFrameSaveBuffer(ByteBuffer buffer) {
        // Null is ignored. A buffer that is not direct fails the precondition.
        if (buffer != null) {
            Preconditions.check(buffer.isDirect());
            _setFirstFrameSaveBuffer(application.mNativeApplication, buffer);
        }
    }

    public String getVideoSavePath() {
        return mVideoSavePath;
    }

    /*-- 非阻塞型准备，准备完毕后通过PreparedCallback回调通知 --*/

    /**
     * 异步执行（非阻塞型准备，准备完毕后通过PreparedListener回调通知）
     */
    public void prepareAsync() {
        // All bits set, which is -1 as a signed long. This is the value native receives when no
        // seek time is given.
        _prepareAsync(application.mNativeApplication, 0xFFFFFFFFFFFFFFFFL);
    }

    /**
     * 异步执行（非阻塞型准备，准备完毕后通过PreparedListener回调通知）
     * 
     * @param seekTime
     *            预先跳转到的时间
     */
    public void prepareAsync(long seekTime) {
        _prepareAsync(application.mNativeApplication, seekTime);
    }

    /*-- Start --*/

    /**
     * 调用后播放器状态：Started
     */
    public void start() {
        _start(application.mNativeApplication);
    }

    /*-- Stop & Release --*/

    /**
     * 调用后播放器状态：Stopped|Released/Idle<br>
     * 停止成功后释放gl，具体逻辑见mtmvcoreapplication#releaseGL_stop
     */
    public void stop() {
        stopAndRelease(true);
    }

    void stopAndRelease(boolean release) {
        // GL resources are released only when native stop returns 0 and the caller asked for
        // release. A failed stop leaves GL intact.
        if (0 == _stop(application.mNativeApplication) && release) {
        	application.releaseGL_stop();
        }
    }

    /**
     * 调用后播放器状态：Paused
     */
    public void pause() {
        // The action listener is notified after the native pause, whatever the native call did.
        _pause(application.mNativeApplication);
        if (mOnPlayerActionListener != null) {
            mOnPlayerActionListener.onPaused();
        }
    }

    /**
     * 判断是不是在播放
     * 
     * @return true，如果是在播放
     */
    public boolean isPlaying() {
        return _isPlaying(application.mNativeApplication);
    }

    public boolean isPaused() {
        return _isPaused(application.mNativeApplication);
    }

    /*-- Seek --*/

    /**
     * 跳转到指定时间
     * 
     * @param msec
     *            跳转到的时间
     * @param needForceSeek
     *            是否强制重渲染
     */
    public void seekTo(long msec, boolean needForceSeek) {
        _seekTo(application.mNativeApplication, msec, needForceSeek);
    }

    // 一次Touch seek Begin
    public void touchSeekBegin() {
        _touchSeekBegin(application.mNativeApplication);
    }

    // 一次Touch seek 过程中seek
    public void touchSeekTo(long timeStampInUs) {
        _touchSeekTo(application.mNativeApplication, timeStampInUs);
    }

    /**
     * 一次Touch seek 过程中已经结束
     * 
     * @param timeStampInUs
     *            时间戳(us)
     */
    public void touchSeekEnd(long timeStampInUs) {
        _touchSeekEnd(application.mNativeApplication, timeStampInUs);
    }

    /*-- Infomation --*/

    /**
     * @return 当前播放的位置
     */
    public long getCurrentPosition() {
        return _getCurrentPosition(application.mNativeApplication);
    }

    /**
     * 获得音视频的时长
     * 
     * @return 时长
     */
    public long getDuration() {
        return _getDuration(application.mNativeApplication);
    }

    /**
     * 获取状态
     * 
     * @return int 返回见MP_STATE_*状态
     */
    public int getState() {
        return _getState(application.mNativeApplication);
    }

    /*-- Looping --*/

    public void setLooping(boolean looping) {
        _setLooping(application.mNativeApplication, looping);
    }

    public boolean isLooping() {
        return _isLooping(application.mNativeApplication);
    }

    /**
     * 设置音量
     * 
     * @param volume
     *            音量
     */
    public void setVolume(float volume) {
        _setVolume(application.mNativeApplication, volume);
    }

    /**
     * 清除监听并释放播放器
     */
    public void release() {
        // Listeners are cleared before the native release, so no event handled afterwards reaches
        // the old callbacks. Save listeners and the action listener are not cleared here.
        resetListeners();
        _release(application.mNativeApplication);
    }

    /**
     * 重置播放器并清除未处理的消息
     */
    public void reset() {
        // Pending messages are dropped after the native reset, so callbacks queued before the
        // reset are never delivered.
        _reset(application.mNativeApplication);
        mEventHandler.removeCallbacksAndMessages(null);
    }

    /*-- Notify | Callback --*/

    /**
     * Register a callback to be invoked when the media source is ready for
     * playback.
     * 
     * @param listener
     *            the callback that will be run
     */
    public final void setOnPreparedListener(PreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * Register a callback to be invoked when the end of a media source has
     * been reached during playback.
     * 
     * @param listener
     *            the callback that will be run
     */
    public final void setOnCompletionListener(CompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Register a callback to be invoked when the status of a network stream's
     * buffer has changed.
     * 
     * @param listener
     *            the callback that will be run.
     */
    @Deprecated
    public final void setOnBufferingUpdateListener(BufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    /**
     * Register a callback to be invoked when a seek operation has been
     * completed.
     * 
     * @param listener
     *            the callback that will be run
     */
    public final void setOnSeekCompleteListener(SeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /**
     * Register a callback to be invoked when the video size is known or
     * updated.
     * 
     * @param listener
     *            the callback that will be run
     */
    @Deprecated
    public final void setOnVideoSizeChangedListener(
            VideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    /**
     * Register a callback to be invoked when an error has happened during an
     * asynchronous operation.
     * 
     * @param listener
     *            the callback that will be run
     */
    public final void setOnErrorListener(ErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Register a callback to be invoked when an info/warning is available.
     * 
     * @param listener
     *            the callback that will be run
     */
    public final void setOnInfoListener(InfoListener listener) {
        mOnInfoListener = listener;
    }

    final void setOnSaveListenerInternal(SaveListener listener) {
        this.mOnSaveListenerInternal = listener;
    }

    /**
     * 
     * @param listener
     *            外部调用者需要重写该函数
     */
    public final void setOnSaveInfoListener(SaveInfoListener listener) {
        this.mOnSaveInfoListener = listener;
    }

    /**
     * Register a callback to be invoked when the player is paused.
     * 
     * @param listener
     *            the callback that will be run
     */
    final void setOnPlayerActionListener(PlayerActionListener listener) {
        mOnPlayerActionListener = listener;
    }

    /**
     * Clears only the playback listeners. The save listeners and the player action listener are
     * kept.
     */
    public final void resetListeners() {
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    /**
     * Copies this player's playback listeners onto another player. A null listener is copied as
     * null, which clears the target's listener. Save listeners are not copied.
     */
    public void attachListeners(MTMVPlayer player) {
        player.setOnPreparedListener(mOnPreparedListener);
        player.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        player.setOnCompletionListener(mOnCompletionListener);
        player.setOnSeekCompleteListener(mOnSeekCompleteListener);
        player.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        player.setOnErrorListener(mOnErrorListener);
        player.setOnInfoListener(mOnInfoListener);
    }

    /**
     * Called from native code when an interesting event happens. This method
     * just uses the EventHandler system to post the event back to the main app
     * thread. We use a weak reference to the original MTMVPlayer object so that
     * the native code is safe from the object disappearing from underneath it.
     * (This is the cookie passed to native_setup().)
     */
    @SuppressWarnings("unchecked")
    private static void postEventFromNative(Object mediaplayer_ref, int what,
            int arg1, int arg2, Object obj) {
        // Runs on a native thread. The native cookie may be null, or its player may already be
        // collected; either way the event is dropped.
        if (mediaplayer_ref == null) {
            return;
        }
        // @sync : weak reference
        MTMVPlayer player = ((WeakReference<MTMVPlayer>) mediaplayer_ref).get();
        if (player == null) {
            return;
        }
        // auto Start
        if (MEDIA_INFO == what
                && MEDIA_INFO_STARTED_AS_NEXT == arg1) {
            player.start();
        }

        // With no handler, the event is dropped after any auto start.
        if (player.mEventHandler != null) {
            Message m = player.mEventHandler
                    .obtainMessage(what, arg1, arg2, obj);
            player.mEventHandler.sendMessage(m);
        }
    }

    /**
     * 执行同步操作回调，这里会阻塞native操作，因此该函数的执行时间应尽量短
     * 
     * @param mediaplayer_ref
     * @param what
     * @param arg1
     * @param arg2
     * @param obj
     */
    @SuppressWarnings("unchecked")
    private static void execEventFromNative(Object mediaplayer_ref, int what,
            int arg1, int arg2, Object obj) {
        // Runs the handler on the calling native thread and blocks it until the listeners return.
        if (mediaplayer_ref == null) {
            return;
        }

        // @sync : weak reference
        MTMVPlayer mp = (MTMVPlayer) ((WeakReference<MTMVPlayer>) mediaplayer_ref)
                .get();
        if (mp == null) {
            return;
        }

        if (mp.mEventHandler != null) {
            Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            // Only save-frame-available messages may take this blocking path. Any other message
            // throws back into the caller.
            if (m.what != MEDIA_SAVE || m.arg1 != MEDIA_SAVE_FRAME_AVAILABLE) {
                throw new RuntimeException(
                        "sync message support SAVE_FRAME_AVAILABLE only at present");
            }
            // handleMessage is called directly instead of sendMessage, so the listener runs before
            // native continues.
            mp.mEventHandler.handleMessage(m);
        }
    }

    protected final void notifyOnPrepared() {
        if (mOnPreparedListener != null)
            mOnPreparedListener.onPrepared(this);
    }

    protected final void notifyOnCompletion() {
        if (mOnCompletionListener != null)
            mOnCompletionListener.onCompletion(this);
    }

    protected final void notifyOnBufferingUpdate(int percent) {
        if (mOnBufferingUpdateListener != null)
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
    }

    protected final void notifyOnSeekComplete() {
        if (mOnSeekCompleteListener != null)
            mOnSeekCompleteListener.onSeekComplete(this);
    }

    protected final void notifyOnVideoSizeChanged(int width, int height, int sar_num,
            int sar_den) {
        if (mOnVideoSizeChangedListener != null)
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height,
                    sar_num, sar_den);
    }

    /**
     * Returns whether a listener claimed the error. Returns false when no listener is set, which
     * makes EventHandler fall back to a completion callback.
     */
    protected final boolean notifyOnError(int what, int extra) {
        boolean error_was_handled = false;
        if (mOnErrorListener != null) {
            error_was_handled = mOnErrorListener.onError(this, what, extra);
        }
        return error_was_handled;
    }

    protected final boolean notifyOnInfo(int what, int extra) {
        // The listener's return value is passed back, but EventHandler ignores it.
        boolean error_was_handled = false;
        if (mOnInfoListener != null) {
            error_was_handled = mOnInfoListener.onInfo(this, what, extra);
        }
        return error_was_handled;
    }

    /**
     * In hardware mode the internal save listener is required. Without it the precondition fails
     * before any dispatch. An unrecognized op is silently ignored.
     */
    private void notifyOnSave(int op, int frame_cnt) {
        if (getHardwareMode()) {
            Preconditions.check(mOnSaveListenerInternal != null);
        }

        if (MEDIA_SAVE_BEGAN == op) {
            if (mOnSaveListenerInternal != null)
                mOnSaveListenerInternal.onSaveBegan(this);
            if (mOnSaveInfoListener != null)
                mOnSaveInfoListener.onSaveBegan2(this);
        } else if (MEDIA_SAVE_ENDED == op) {
            if (mOnSaveListenerInternal != null)
                mOnSaveListenerInternal.onSaveEnded(this);
            if (mOnSaveInfoListener != null)
                mOnSaveInfoListener.onSaveEnded2(this);
        } else if (MEDIA_SAVE_FRAME_AVAILABLE == op) {
            if (mOnSaveListenerInternal != null)
                mOnSaveListenerInternal.onSaveFrameAvailable(this, frame_cnt);
        } else if (MEDIA_SAVE_CANCELED == op) {
            if (mOnSaveListenerInternal != null)
                mOnSaveListenerInternal.onSaveCanceled(this);
            if (mOnSaveInfoListener != null)
                mOnSaveInfoListener.onSaveCanceled2(this);
        }
    }

    /**
     * This method can just use in asynchronize operation
     * 
     * @param what
     * @param arg1
     * @param arg2
     * @param obj
     */
    void postEvent(int what, int arg1, int arg2, Object obj) {
        // Queued asynchronously. It is dropped when no handler exists.
        if (mEventHandler != null) {
            Message m = mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mEventHandler.sendMessage(m);
        }
    }

    /**
     * Static and holding the player weakly, so queued messages do not keep the player alive.
     */
    static class EventHandler extends Handler {

        private WeakReference<MTMVPlayer> playerRef;

        public EventHandler(MTMVPlayer mp, Looper looper) {
            super(looper);
            playerRef = new WeakReference<MTMVPlayer>(mp);
        }

        @Override
        public void handleMessage(Message msg) {
            MTMVPlayer mp = playerRef.get();
            // Events arriving after the player is collected, or after the native application
            // handle is 0, are discarded rather than dispatched.
            if (mp == null || mp.application.mNativeApplication == 0) {
                Log.w(TAG, "MTMVPlayer went away with unhandled events");
                return;
            }

            switch (msg.what) {
            case MEDIA_PREPARED:
                mp.notifyOnPrepared();
                return;

            case MEDIA_PLAYBACK_COMPLETE:
                mp.notifyOnCompletion();
                return;

            case MEDIA_BUFFERING_UPDATE:
                // Buffering percent is read from arg2, not arg1.
                mp.notifyOnBufferingUpdate(msg.arg2);
                return;

            case MEDIA_SEEK_COMPLETE:
                mp.notifyOnSeekComplete();
                return;

            case MEDIA_SET_VIDEO_SIZE:
                break;

            case MEDIA_ERROR:
                Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                // An unhandled error is reported to the completion listener as well, so callers
                // learn that playback has ended.
                if (!mp.notifyOnError(msg.arg1, msg.arg2)) {
                    mp.notifyOnCompletion();
                }
                return;

            case MEDIA_INFO:
                // Track-lagging infos are not logged, but they are still passed to the listener.
                if (msg.arg1 != MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                    Log.i(TAG, "Info (" + msg.arg1 + "," + msg.arg2 + ")");
                }
                mp.notifyOnInfo(msg.arg1, msg.arg2);
                // No real default action so far.
                return;
            case MEDIA_SAVE:
                // arg1 is the save sub-code and arg2 the frame count.
                mp.notifyOnSave(msg.arg1, msg.arg2);
                break;
            case MEDIA_NOP: // interface test message - ignore
                break;

            case MEDIA_TIMED_TEXT:
                break;
            case MEDIA_SET_VIDEO_SAR:
                break;
            default:
                Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

	/*- JNI接口 -----------------------------------------------------------*/

    /**
     * Setup when perform initialization
     * 
     * @param nativeApp
     *            mtmvcore application context
     * @param weakInstance
     *            WeakReference of MTMVPlayer
     */
    private native final void native_setup(long nativeApp, Object weakInstance);

    private native void _setTimeLine(long nativeApp, long timeLineContext);

    private native void _setIFrameInternal(float interval);

    @Deprecated
    private native void _setVideoOutputBitrate(long bps);

    @Deprecated
    private native long _getVideoOutputBitrate();

    @Deprecated
    private native void _setVideoOutputCRF(float crf);

    @Deprecated
    private native float _getVideoOutputCRF();

    private native void _setSaveMode(long nativeApp, boolean saveMode);

    private native boolean _getSaveMode(long nativeApp);

    private native void _setHardwareMode(long nativeApp, boolean open_flag);

    private native boolean _getHardwareMode(long nativeApp);

    private native boolean _tagNotifyRenderUpdate(long nativeApp);

    private native void _setVideSavePath(long nativeApp, String videoSavePath);

    private native void _setFirstFrameSaveBuffer(long nativeApp, ByteBuffer buffer);

    private native void _getCurrentFrame(long nativeApp, ByteBuffer buffer);

    private native void _prepareAsync(long nativeApp, long seek_time);

    private native void _start(long nativeApp);

    /**
     * Returns 0 on success. stopAndRelease releases GL only on 0.
     */
    private native int /* MTMVError */_stop(long nativeApp);

    private native void _pause(long nativeApp);

    private native boolean _isPlaying(long nativeApp);

    private native boolean _isPaused(long nativeApp);

    private native void _seekTo(long nativeApp, long msec, boolean needForce);

    private native void _touchSeekBegin(long nativeApp);

    private native void _touchSeekTo(long nativeApp, long timestamp);

    private native void _touchSeekEnd(long nativeApp, long timestamp);

    private native long _getCurrentPosition(long nativeApp);

    private native long _getDuration(long nativeApp);

    private native int _getState(long nativeApp);

    private native void _setLooping(long nativeApp, boolean looping);

    private native boolean _isLooping(long nativeApp);

    private native void _setVolume(long nativeApp, float volume);

    private native void _release(long nativeApp);

    private native void _reset(long nativeApp);

}
